/*
 * Central runtime-permission helper shared as one instance. checkPermission decides whether a
 * permission counts as granted. askForPermissions uses it to drop granted entries, then requests
 * the rest from an Activity or Fragment. After the system prompt, onRequestPermissionsResult may
 * offer a dialog leading to the app's settings page, then notifies the caller when the first
 * requested permission was granted.
 */
package com.quabevik.libmarsview.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

import com.quabevik.libmarsview.R;
import com.quabevik.libmarsview.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionCheck {
    /**
     * Of these codes, only STORAGE and ALL lead onRequestPermissionsResult into the
     * settings-dialog check; CONTACT gets no special handling there.
     */
    public static final int REQUEST_CODE_STORAGE = 0xAAA1;
    public static final int REQUEST_CODE_PHONE = 0xAAA2;
    public static final int REQUEST_CODE_SMS = 0xAAA3;
    public static final int REQUEST_CODE_CONTACT = 0xAAA4;
    public static final int REQUEST_CODE_ALL = 0xAAAA;

    private PermissionCheck() {
    }

    public static PermissionCheck getInstance() {
        return PermissionCheckInstance.instance;
    }

    /**
     * The given list is changed in place: granted permissions are removed, and only a non-empty
     * remainder is requested. Asking for camera and audio with camera already granted requests
     * audio alone. Below API 23 the call does nothing, since permissions are granted at install
     * there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void askForPermissions(Activity activity, List<String> permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> delPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (checkPermission(activity, permission)) {
                    delPermissions.add(permission);
                }
            }
            if (permissions.size() > 0) {
                permissions.removeAll(delPermissions);
            }
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
            }
        }
    }

    /**
     * Copies the array into a mutable list because the list overload removes from it; a null or
     * empty array returns early.
     */
    public void askForPermissions(Activity activity, String[] permissions, int requestCode) {
        if (permissions == null || permissions.length <= 0) return;
        List<String> list = new ArrayList<>();
        Collections.addAll(list, permissions);
        askForPermissions(activity, list, requestCode);
    }

    /**
     * Fragment counterpart of the array overload, with the same copying and early return.
     */
    public void askForPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (permissions == null || permissions.length <= 0) return;
        List<String> list = new ArrayList<>();
        Collections.addAll(list, permissions);
        askForPermissions(fragment, list, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void askForPermissions(Fragment fragment, List<String> permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> delPermissions = new ArrayList<>();
            for (String permission : permissions) {
                // A detached fragment gives a null Activity, for which checkPermission returns
                // false, so every permission stays in the request.
                if (checkPermission(fragment.getActivity(), permission)) {
                    delPermissions.add(permission);
                }
            }
            if (delPermissions.size() > 0) {
                permissions.removeAll(delPermissions);
            }
            if (permissions.size() > 0) {
                fragment.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
            }
        }
    }

    /**
     * Returns false for a null context. On API 23 and up, the runtime check applies only when the
     * app targets 23 or higher; with a lower target the result stays true. On MIUI, contacts and
     * phone-state permissions are also checked through AppOps, where any mode other than
     * MODE_ALLOWED counts as denied.
     */
    public boolean checkPermission(Context context, String permission) {
        if (null == context) return false;
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = InfoUtils.getTargetSdkVersion(context);
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                int myPermissionResult = PermissionChecker.checkSelfPermission(context, permission);
                result = myPermissionResult == PermissionChecker.PERMISSION_GRANTED;
            }
            /*MIUI系统需通过AppOps额外判断授权状态*/
            String sysName = InfoUtils.getSystemName();
            if ("sys_miui".equals(sysName)) {
                // The AppOps checks can only turn result to false, never back to true.
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (android.Manifest.permission.READ_CONTACTS.equals(permission)) {
                    // 联系人读取状态码不为0,说明当前APP是无权限的
                    int checkOp = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_CONTACTS, Process.myUid(), context.getPackageName());
                    if (checkOp != AppOpsManager.MODE_ALLOWED) {
                        result = false;
                    }
                }
                if (android.Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    int checkOp = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE, Process.myUid(), context.getPackageName());
                    if (checkOp != AppOpsManager.MODE_ALLOWED) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stops at the first denied permission; an empty array returns true.
     */
    public boolean checkPermission(Context context, String[] permission) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, permission);
        for (String str : list) {
            if (!checkPermission(context, str)) return false;
        }
        return true;
    }

    /**
     * The callback depends only on the first grant result: permissions [camera, audio] with
     * results [granted, denied] still call onUIRequestPermissionsGrantedResult. An empty
     * grantResults, which an interrupted request can produce, calls nothing.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionsResult permissionsResult) {
        switch (requestCode) {
            case REQUEST_CODE_ALL:
            case REQUEST_CODE_PHONE:
            case REQUEST_CODE_SMS:
            case REQUEST_CODE_STORAGE:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
        if (requestCode == REQUEST_CODE_STORAGE || requestCode == REQUEST_CODE_ALL) {
            //当权限申请失败后按照权限名称判断哪个权限失败 用户主动拒绝不在询问时的提示
            needAskAgainForPermissions(activity, permissions, grantResults);
        }
        // 首个申请的权限已授予时回调
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionsResult.onUIRequestPermissionsGrantedResult(requestCode);
        }

    }

    /**
     * 需要再次请求权限
     */
    private boolean needAskAgainForPermissions(final Activity activity, String[] permissions, int[] grantResults) {
        // Stops at the first permission needing the settings dialog, shows it and returns true;
        // permissions outside the switch, such as CAMERA, are skipped. A false rationale after a
        // denial means the system will not prompt again, so only the settings page can grant it.
        for (int i = 0; i < permissions.length; i++) {
            String per = permissions[i];
            switch (per) {
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    //当权限申请失败后按照权限名称判断哪个权限失败 用户主动拒绝不再询问时的提示
                    boolean result = ActivityCompat.shouldShowRequestPermissionRationale(activity, per);
                    /*MIUI系统需通过AppOps额外判断授权状态*/
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String sysName = InfoUtils.getSystemName();
                        if ("sys_miui".equals(sysName)) {
                            AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                            if (android.Manifest.permission.READ_CONTACTS.equals(per)) {
                                // 联系人读取状态码不为0,说明当前APP是无权限的
                                int checkOp = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_CONTACTS, Process.myUid(), activity.getPackageName());
                                // On MIUI, a non-allowed AppOps mode with no rationale shows the
                                // dialog before grantResults is even consulted.
                                if (checkOp != AppOpsManager.MODE_ALLOWED && !result) {
                                    showAskDialog(activity);
                                    return true;
                                }
                            }
                            if (android.Manifest.permission.READ_PHONE_STATE.equals(per)) {
                                int checkOp = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE, Process.myUid(), activity.getPackageName());
                                if (checkOp != AppOpsManager.MODE_ALLOWED && !result) {
                                    showAskDialog(activity);
                                    return true;
                                }
                            }
                        }
                    }
                    // 如果一项权限请求失败，即走本流程。
                    if (grantResults.length > i && grantResults[i] != PackageManager.PERMISSION_GRANTED && !result) {
                        showAskDialog(activity);
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * The negative button only closes the dialog. The positive one opens this app's details page
     * in system settings; a failed launch is only logged.
     */
    private void showAskDialog(final Activity activity) {
        new CustomDialog.Builder(activity).setMessage(R.string.permission_context)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = null;
                        try {
                            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create().show();
    }

    /**
     * Created on the first getInstance call, giving one lazily initialized instance.
     */
    private static class PermissionCheckInstance {
        static PermissionCheck instance = new PermissionCheck();
    }

}
