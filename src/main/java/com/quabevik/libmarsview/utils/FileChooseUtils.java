/*
 * Drives a WebView file-input request from its accept type to a returned Uri. startChoose stores
 * whichever of the single-Uri or Uri-array callbacks it gets. It then shows a take-or-pick photo
 * dialog or opens a video chooser; any other type is answered with null at once. Each launch path
 * first checks runtime permissions; if one is missing, it requests one group and answers null. The
 * host Activity's results go to handleActivityResult, which matches the request code, delivers a
 * Uri or null to the pending callback and then clears it.
 */
package com.quabevik.libmarsview.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.quabevik.libmarsview.widget.PhotoPickDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooseUtils {
    /**
     * Callback for the single-Uri chooser; whenever both callbacks are set, this one is answered
     * and the array one is left alone.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Callback for the multi-Uri chooser, used only when filePathCallback is null.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private Activity activity;
    /**
     * Output Uri given to the video recorder, kept so a recording that comes back without a data
     * Uri can still be answered.
     */
    private Uri videoFileUri;
    /**
     * Request codes passed to startActivityForResult; handleActivityResult tells the three launch
     * flows apart by them.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x110;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 0x111;
    private static final int REQUEST_CODE_TAKE_VIDEO = 0x114;
    /**
     * Absolute path of the file the camera is told to write, read back in handleActivityResult
     * when the camera returns no data.
     */
    private String photoPath;

    public FileChooseUtils(Activity activity) {
        this.activity = activity;
    }

    public static void initChooser() {
        initVideoPath();
    }

    private static void initVideoPath() {
    }

    /**
     * Nothing happens when both callbacks are null. acceptType must be non-null whenever a
     * callback is given, because startsWith is called on it. For example "image/png" takes the
     * image branch, "video/mp4" the video branch, and "application/pdf" is answered with null at
     * once, preferring uploadFile. Only the two matching branches store the callbacks, since only
     * they answer later.
     */
    public void startChoose(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> filePathCallbacks, String acceptType) {
        if (uploadFile != null || filePathCallbacks != null) {
            if ("image/*".equals(acceptType) || acceptType.startsWith("image/")) {
                this.filePathCallback = uploadFile;
                this.filePathCallbacks = filePathCallbacks;
                showPhotoPick();
            } else if ("video/*".equals(acceptType) || acceptType.startsWith("video/")) {
                this.filePathCallback = uploadFile;
                this.filePathCallbacks = filePathCallbacks;
                goToTakeVideo();
            } else {
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
            }
        }
    }

    /**
     * The take and choose buttons dismiss the dialog after launching their activity, so the answer
     * arrives later through handleActivityResult.
     */
    private void showPhotoPick() {
        PhotoPickDialog dialog = new PhotoPickDialog(activity);
        dialog.setListener(new PhotoPickDialog.IPhotoPickListener() {
            @Override
            public void onTakeClick(Dialog dialog, View v) {
                goToTakePhoto();
                dialog.dismiss();
            }

            @Override
            public void onChooseClick(Dialog dialog, View v) {
                choosePhoto();
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog, View v) {
                // Cancelling still answers the pending callback, with null, and clears both
                // callbacks.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
                filePathCallback = null;
                filePathCallbacks = null;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * On a missing permission the pending callback gets null and is cleared, so after granting,
     * the user must open the file input again.
     */
    private void goToTakePhoto() {
        if (checkPhotoPermission()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The photo goes to the public Pictures directory, named by the current time in
            // milliseconds plus ".jpg".
            File photoFile = new File(path, System.currentTimeMillis() + ".jpg");
            photoPath = photoFile.getAbsolutePath();
            //判断是否是android6.0以上系统，是的话需要将it的值设置为一个FileProvider的scheme的Uri
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // The test is strictly greater than M, so FileProvider Uris are used from API 24
                // up and API 23 still takes a file Uri. The authority is the package name plus
                // ".coreprovider", which must match a provider declared for this app.
                Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".coreprovider", photoFile);
                // Read access on the content Uri is granted to this app's own package.
                activity.grantUriPermission(activity.getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                //否则使用Uri.fromFile(file)方法获取Uri
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            activity.startActivityForResult(Intent.createChooser(intent, "拍照"), REQUEST_CODE_TAKE_PHOTO);

        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            } else {
                filePathCallbacks.onReceiveValue(null);
            }
            filePathCallback = null;
            filePathCallbacks = null;
        }
    }


    private void choosePhoto() {
        if (checkPhotoPermission()) {
            // Opens a gallery picker limited to images; the chosen image comes back as the result
            // intent's data Uri.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            } else {
                filePathCallbacks.onReceiveValue(null);
            }
            filePathCallback = null;
            filePathCallbacks = null;
        }
    }

    private void goToTakeVideo() {
        if (checkVideoPermission()) {
            // The chooser lists existing videos through ACTION_GET_CONTENT and adds camera
            // recording as an extra initial option.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("video/*");

            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 1 asks for high quality, and the duration limit is in seconds, so a
            // recording stops after 4 seconds.
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 4);

            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // The recording goes to the public DCIM directory, named by the current time in
            // milliseconds plus ".mp4".
            File videoFile = new File(dcim, System.currentTimeMillis() + ".mp4");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            	//参数3  共享的文件
                videoFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".coreprovider", videoFile);
                activity.grantUriPermission(activity.getPackageName(), videoFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);
            } else {
                videoFileUri = Uri.fromFile(videoFile);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);
            }

            ArrayList<Intent> intentArrays = new ArrayList<Intent>();
            intentArrays.add(takeVideoIntent);
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArrays.toArray(new Intent[0]));
            // and we're off.
            activity.startActivityForResult(chooser, REQUEST_CODE_TAKE_VIDEO);
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            } else {
                filePathCallbacks.onReceiveValue(null);
            }
            filePathCallback = null;
            filePathCallbacks = null;
        }
    }

    /**
     * Opens the front camera only to read its supported preview sizes, then releases it and
     * returns the size whose height is closest to 720. For heights 480, 1080 and 720 the distances
     * are 240, 360 and 0, so the 720 entry sorts first.
     */
    private Camera.Size initCameraSize() {
        Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> frontSizeList = parameters.getSupportedPreviewSizes();
        Collections.sort(frontSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size, Camera.Size other) {
                // Sizes equally far from 720 keep their list order, since Collections.sort is
                // stable.
                return Math.abs(size.height - 720) - Math.abs(other.height - 720);
            }
        });
        camera.release();
        return frontSizeList.get(0);
    }

    /**
     * Returns the largest preview height the front camera supports, or 0 when the list is empty.
     */
    private int getCameraSize() {
        int max = 0;
        Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> frontSizeList = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : frontSizeList) {
            if (max < size.height) max = size.height;
        }
        camera.release();
        return max;
    }

    /**
     * Returns true only when camera, write storage and read storage are all granted. Otherwise it
     * requests one group per call, camera first and then both storage permissions together, and
     * returns false so the caller answers null.
     */
    private boolean checkPhotoPermission() {
        boolean cameraPermission = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.CAMERA);
        boolean writePermissions = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean readPermission = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (cameraPermission && writePermissions && readPermission) {
            return true;
        } else if (!cameraPermission) {
            PermissionCheck.getInstance().askForPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    PermissionRequestCode.REQUEST_CODE_FILECHOOSE_WRITE_STORAGE);
        } else {
            PermissionCheck.getInstance().askForPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionRequestCode.REQUEST_CODE_FILECHOOSE_STATE);
        }
        return false;
    }

    /**
     * Same pattern over five permissions, requested one group per call in the order phone state,
     * audio, camera, storage; with phone state granted and audio missing, only RECORD_AUDIO is
     * requested.
     */
    private boolean checkVideoPermission() {
        boolean phonePermission = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.READ_PHONE_STATE);
        boolean recordPermission = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.RECORD_AUDIO);
        boolean cameraPermission = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.CAMERA);
        boolean writePermissions = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean readPermission = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (phonePermission && recordPermission && cameraPermission && writePermissions && readPermission) {
            return true;
        } else if (!phonePermission) {
            PermissionCheck.getInstance().askForPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                    PermissionRequestCode.REQUEST_CODE_FILECHOOSE_CAMERA);
        } else if (!recordPermission) {
            PermissionCheck.getInstance().askForPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                    PermissionRequestCode.REQUEST_CODE_FILECHOOSE_AUDIO);
        } else if (!cameraPermission) {
            PermissionCheck.getInstance().askForPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    PermissionRequestCode.REQUEST_CODE_FILECHOOSE_WRITE_STORAGE);
        } else {
            PermissionCheck.getInstance().askForPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionRequestCode.REQUEST_CODE_FILECHOOSE_STATE);

        }
        return false;
    }

    public void onUIRequestPermissionsGrantedResult(int requestCode) {
    }

    /** Hands the chosen Uri to whichever callback is set, and clears it. */
    private void answer(Uri uri) {
        // One of the two callbacks must be set here; the single-Uri one wins, and the array one
        // receives a one-element array.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
            filePathCallback = null;
        } else {
            filePathCallbacks.onReceiveValue(new Uri[]{uri});
            filePathCallbacks = null;
        }
    }

    /**
     * Expects the host Activity's onActivityResult values. Any result code other than RESULT_OK
     * answers null to whichever callback is pending.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                if (filePathCallback != null) {
                    // With EXTRA_OUTPUT the camera usually returns no data; the photo is in photoPath.
                    File file = new File(photoPath);
                    // Preference order: the returned data Uri, then a file Uri for photoPath if
                    // that file exists, else null.
                    answer(data != null && data.getData() != null ? data.getData() : file.exists() ? Uri.fromFile(file) : null);
                } else if (filePathCallbacks != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (data == null) {
                        File file = new File(photoPath);
                        if (file.exists()) {
                            filePathCallbacks.onReceiveValue(new Uri[]{Uri.fromFile(file)});
                            filePathCallbacks = null;
                        } else {
                            filePathCallbacks.onReceiveValue(null);
                            filePathCallbacks = null;
                        }
                    } else {
                        // With a result intent present, parseResult builds the Uri array from it.
                        filePathCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                        filePathCallbacks = null;
                    }
                }
            } else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {
                // A picked clip carries its own Uri; a recording is read from the camera's output.
                answer(data != null && data.getData() != null ? data.getData() : videoFileUri);
            } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                if (data != null) {
                    // The gallery pick carries the chosen image's Uri as the intent data.
                    answer(data.getData());
                }
            }
        } else {
            // Unlike answer, this branch tolerates both callbacks being null.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            } else if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
        }
    }
}
