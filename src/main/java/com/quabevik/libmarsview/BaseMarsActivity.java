/*
 * Hosts a full-screen MarsView page and lets subclasses rewrite its start URL, observe title and
 * loading events, and add their own URL interceptors. The start URL arrives as an intent extra.
 * onCreate sets things up in a fixed order: status bar tint, gyroscope and battery listeners, the
 * file chooser, the interceptor list and the load callback, then the first load and event
 * registration. Interceptors that open other screens or ask for permissions get their results back
 * through onActivityResult and onUIRequestPermissionsGrantedResult, routed by request code.
 * Gyroscope readings are written to the shared MarsConfig each time the base-params interceptor
 * asks for a refresh.
 */
package com.quabevik.libmarsview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quabevik.libmarsview.callback.IFinishCallback;
import com.quabevik.libmarsview.constants.Constant;
import com.quabevik.libmarsview.event.LoginEvent;
import com.quabevik.libmarsview.intercept.AlipayAuthIntercept;
import com.quabevik.libmarsview.intercept.BaseParamsIntercept;
import com.quabevik.libmarsview.intercept.ContactsIntercept;
import com.quabevik.libmarsview.intercept.EmergentContactIntercept;
import com.quabevik.libmarsview.intercept.HostUrlIntercept;
import com.quabevik.libmarsview.intercept.JumpIntercept;
import com.quabevik.libmarsview.intercept.LocationIntercept;
import com.quabevik.libmarsview.intercept.LoginIntercept;
import com.quabevik.libmarsview.protocol.IUrlIntercept;
import com.quabevik.libmarsview.protocol.JsCallBack;
import com.quabevik.libmarsview.protocol.UrlLoadCallBack;
import com.quabevik.libmarsview.receiver.BatteryReceiver;
import com.quabevik.libmarsview.utils.FileChooseUtils;
import com.quabevik.libmarsview.utils.LoadUrlUtils;
import com.quabevik.libmarsview.utils.LocationUtil;
import com.quabevik.libmarsview.utils.PermissionCheck;
import com.quabevik.libmarsview.utils.PermissionRequestCode;
import com.quabevik.libmarsview.utils.PermissionsResult;
import com.quabevik.libmarsview.utils.event.EventManger;
import com.jaeger.library.StatusBarUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseMarsActivity extends Activity implements View.OnClickListener, PermissionsResult, SensorEventListener {

    /**
     * 显示的mars视图
     */
    private MarsView marsView;
    /**
     * 拦截机制集合
     */
    private ArrayList<IUrlIntercept> interceptList;
    /**
     * 联系人的拦截
     */
    private ContactsIntercept contactsIntercept;
    /**
     * 紧急联系人的拦截
     */
    private EmergentContactIntercept emergentContactIntercept;
    /**
     * 传感器管理类，主要用来管理陀螺仪
     */
    private SensorManager mSensorManager;
    /**
     * 传感器
     */
    private Sensor mSensor;
    /**
     * 文件选择拦截
     */
    private FileChooseUtils fileChooser;
    /**
     * 原始的URL
     */
    private String originUrl;
    /**
     * 电池状态
     */
    private BatteryReceiver batteryReceiver;

    /**
     * Starts the given subclass with the URL in the MARS_START_URL extra. FLAG_ACTIVITY_NEW_TASK
     * lets the caller pass a non-Activity context, such as the application context.
     */
    public static <T extends BaseMarsActivity> void openView(Context context, String url, Class<T> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constant.MARS_START_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mars);
        marsView = findViewById(R.id.mars_content);
        // Both title bar buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.tv_title_bar_close).setOnClickListener(this);
        findViewById(R.id.tv_title_bar_back).setOnClickListener(this);

        //初始化状态栏
        int color = MarsConfig.getInstance().getColor();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23 (M), so older versions only get
        // the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, color, 0);

            //换成状态栏的字体颜色
            if (isLightColor(color)) {
                // Dark status bar icons on a light bar. setSystemUiVisibility replaces all flags,
                // so the else branch resets to defaults and keeps light icons on a dark bar.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else {
            StatusBarUtil.setColor(this, color);
        }

        interceptList = new ArrayList<>();
        // Debug mode can only be switched on here, never off.
        if (MarsConfig.getInstance().isDebug()) {
            marsView.setDebugModel(true);
        }

        //初始化传感器
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); //获取传感器管理服务
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // onSensorChanged unregisters after its first event, so this registration yields a single
        // gyroscope sample.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);

        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        //选择文件的拦截
        fileChooser = new FileChooseUtils(this);
        //添加统一的监听
        marsView.setFileChooser(fileChooser);

        // Runs before the first loadUrl so the interceptors are already on the web view when the
        // start page is requested.
        addIntercept();


        marsView.setUrlCallback(new UrlLoadCallBack() {
            @Override
            public void onReceivedTitle(String title) {
                ((TextView) findViewById(R.id.tv_title_bar_title)).setText(title);
                BaseMarsActivity.this.onReceivedTitle(title);
            }

            @Override
            public void onPageLoading(WebView view, int progress) {
                BaseMarsActivity.this.onPageLoading(view, progress);
            }

            @Override
            public void onPageFinish(WebView view) {
                String title = view.getTitle();
                // An empty final title is skipped so it does not blank the title already shown
                // from onReceivedTitle.
                if (!TextUtils.isEmpty(title)) {
                    ((TextView) findViewById(R.id.tv_title_bar_title)).setText(title);
                }

                BaseMarsActivity.this.onPageFinish(view);
            }
        });
        // Null if the activity was started without the extra.
        originUrl = getIntent().getStringExtra(Constant.MARS_START_URL);
        // Subclasses decide how the user id, name, sign and token from MarsConfig go into the URL;
        // MarsActivity returns originUrl unchanged.
        String loadUrl = handleUrl(originUrl, MarsConfig.getInstance().getUserId(), MarsConfig.getInstance().getUserName(), MarsConfig.getInstance().getSign(), MarsConfig.getInstance().getToken());
        marsView.loadUrl(loadUrl);
        // Registered once the page is set up: a sticky login posted earlier is delivered at once.
        EventManger.getInstance().registerEvent(this);
    }

    /**
     * Return whether the color is light.
     *
     * @param color A color value.
     * @return {@code true}: yes<br>{@code false}: no
     */
    private boolean isLightColor(@ColorInt final int color) {
        // calculateLuminance gives relative luminance from 0 to 1. White is 1.0 and counts as
        // light; mid gray #808080 gives about 0.22 and counts as dark.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Adds the built-in interceptors first, then any the subclass returns, and hands each one to
     * the web view in that order.
     */
    private void addIntercept() {
        //添加一些拦截
        //拦截通讯录和打开通讯录
        contactsIntercept = new ContactsIntercept();
        interceptList.add(contactsIntercept);

        //拦截紧急联系人的获取和选择页面
        emergentContactIntercept = new EmergentContactIntercept(this);
        interceptList.add(emergentContactIntercept);

        //拦截登录的URL并且保存用户的信息
        LoginIntercept loginIntercept = new LoginIntercept();
        interceptList.add(loginIntercept);

        //拦截页面的跳转重复的URL
        JumpIntercept jumpItp = new JumpIntercept();
        interceptList.add(jumpItp);

        //插入请求API
        HostUrlIntercept hostUrlIntercept = new HostUrlIntercept();
        interceptList.add(hostUrlIntercept);

        //获取经纬度的拦截器
        LocationIntercept locationIntercept = new LocationIntercept();
        interceptList.add(locationIntercept);

        //增加基本参数的拦截，包括获取陀螺仪的数据和参数
        BaseParamsIntercept intercept = new BaseParamsIntercept().setUpdateListener(new BaseParamsIntercept.OnInterceptParams() {
            @Override
            public void OnUpdateParams() {
                //陀螺仪需要单次刷新，每进入一次URL就刷新一次数据
                mSensorManager.registerListener(BaseMarsActivity.this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
                //获取经纬度
                getLocation();
            }
        });
        interceptList.add(intercept);

        //增加支付宝的拦截。
        AlipayAuthIntercept alipay = new AlipayAuthIntercept();
        interceptList.add(alipay);

        //添加外部的拦截器
        List<IUrlIntercept> extraInterceptList = addExtraIntercept();
        // A null return means no extras, as MarsActivity returns.
        if (null != extraInterceptList) {
            interceptList.addAll(extraInterceptList);
        }

        if (interceptList != null && interceptList.size() > 0) {
            for (IUrlIntercept urlIntercept : interceptList) {
                marsView.addWidget(urlIntercept);
            }
        }
    }


    /**
     * 获取经纬度
     */
    private void getLocation() {
        // Only fetches when both location permissions are already held. Otherwise
        // checkLocationPermission fires a request, and the grant comes back here through
        // onUIRequestPermissionsGrantedResult.
        if (checkLocationPermission(this)) {
            LocationUtil.getLngAndLat(this);
        }
    }

    /**
     * 检测相关的授权
     *
     * @param context
     * @return true: 已经授权， false：需要去弹出框
     */
    private boolean checkLocationPermission(Context context) {
        boolean isCoarseLaction = PermissionCheck.getInstance().checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isFineLaction = PermissionCheck.getInstance().checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Only one permission is requested per call: coarse first, then fine once coarse is held.
        // The location codes route back to getLocation, so location is retried after each grant
        // until both are held.
        // askForPermissions skips a permission already granted, so with both held nothing is asked
        // and no grant loops back here.
        if (!isCoarseLaction) {
            PermissionCheck.getInstance().askForPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionRequestCode.REQUEST_CODE_COARSE_LOCATION);
        } else {
            PermissionCheck.getInstance().askForPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PermissionRequestCode.REQUEST_CODE_FINE_LOCATION);
        }
        // For example, with coarse granted and fine not yet granted, fine is requested and false
        // is returned.
        return isCoarseLaction && isFineLaction;
    }

    /**
     * 重新登录之后去修改对应的UserId
     *
     * @param event 用于监听重新登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onResetUserId(LoginEvent event) {
        // An event without a user id makes no reload, but it is still removed below.
        if (event.getUserId() != null && event.getUserId().length() > 0) {
            // Rebuilt from originUrl, not the current page, so the reload starts at the start
            // address with the new credentials.
            String loadUrl = handleUrl(originUrl, event.getUserId(), event.getUserName(), event.getSign(), event.getToken());
            marsView.loadUrl(loadUrl);
            marsView.getMarsCore().getWebClient().setNeedClearHistory(true);
        }
        // Removing the sticky event stops EventBus from delivering it again to the next subscriber
        // that registers, such as another page opened later.
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
    }

    /**
     * 当需要控制页面要刷新的时候需要调用这个方法
     */
    public void cleanHistory() {
        // Sets the same history-clear flag that onResetUserId sets after a login.
        marsView.getMarsCore().getWebClient().setNeedClearHistory(true);
    }

    /**
     * 当陀螺仪发生改变了需要获取对应的三个方向的角速度
     *
     * @param sensorEvent
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        //得到三个方向的陀螺仪信息，顺序分别是x y z方向上的角速度，单位是每秒弧度
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        // Stored on the MarsConfig singleton, where the values stay until the next sample
        // overwrites them.
        MarsConfig.getInstance().setGyroscopeX(x);
        MarsConfig.getInstance().setGyroscopeY(y);
        MarsConfig.getInstance().setGyroscopeZ(z);
        // Unregistering here makes each registration produce exactly one reading; addIntercept's
        // refresh listener registers again.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers receive every result regardless of requestCode, so each has to pick out
        // its own codes.
        fileChooser.handleActivityResult(requestCode, resultCode, data);
        emergentContactIntercept.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is passed as the PermissionsResult listener, so grants come back through
        // onUIRequestPermissionsGrantedResult.
        PermissionCheck.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    @Override
    public void onUIRequestPermissionsGrantedResult(int requestCode) {
        // Routes each grant to the code that asked for it. Codes not listed are ignored.
        switch (requestCode) {
            case PermissionRequestCode.REQUEST_CODE_EMERGENT_PHONE:
            case PermissionRequestCode.REQUEST_CODE_EMERGENT_CONTACT:
                emergentContactIntercept.onUIRequestPermissionsGrantedResult(requestCode);
                break;
            case PermissionRequestCode.REQUEST_CODE_CONTACT_PHONE:
            case PermissionRequestCode.REQUEST_CODE_CONTACT_CONTACT:
                contactsIntercept.onUIRequestPermissionsGrantedResult(requestCode);
                break;
            case PermissionRequestCode.REQUEST_CODE_COARSE_LOCATION:
            case PermissionRequestCode.REQUEST_CODE_FINE_LOCATION:
                // Retrying getLocation after a coarse grant makes checkLocationPermission ask for
                // fine next; after a fine grant both are held and the location is fetched.
                getLocation();
                break;
            case PermissionRequestCode.REQUEST_CODE_FILECHOOSE_CAMERA:
            case PermissionRequestCode.REQUEST_CODE_FILECHOOSE_AUDIO:
            case PermissionRequestCode.REQUEST_CODE_FILECHOOSE_WRITE_STORAGE:
            case PermissionRequestCode.REQUEST_CODE_FILECHOOSE_STATE:
                fileChooser.onUIRequestPermissionsGrantedResult(requestCode);
                break;
            default:
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag =false;
        // Back walks the web history first. Only when there is none does the key go to the
        // framework's default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (marsView.getMarsCore().canGoBack()) {
                marsView.getMarsCore().goBack();
                flag = true;
            }
        }
        if (!flag){
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    @Override
    protected void onStop() {
        super.onStop();
        marsView.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        marsView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies the configured callback only if it implements IFinishCallback.
        if (MarsConfig.getInstance().getCallBack() != null && MarsConfig.getInstance().getCallBack() instanceof IFinishCallback) {
            ((IFinishCallback) MarsConfig.getInstance().getCallBack()).onMasClose();
        }
        // Unregistered before the web view is destroyed, so no login event reaches a destroyed
        // view.
        EventManger.getInstance().unRegisterEvent(this);
        marsView.destroyWebView();
        // Matches the registerReceiver call in onCreate.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        LoadUrlUtils.getInstance().cleanUrl();
    }

    /**
     * 处理原始URL，返回一个新的URL,供webview加载
     *
     * @param originUrl 原始的URL
     * @param userId    当前用户ID
     * @param userName  当前用户姓名
     * @param sign      用户签名
     * @param token     用户登录Token
     * @return 加载的URL。
     */
    public abstract String handleUrl(String originUrl, String userId, String userName,String sign ,String token);

    /**
     * 页面加载完成，回调
     *
     * @param view
     */
    public abstract void onPageFinish(WebView view);

    /**
     * 页面加载的进度，回调
     *
     * @param view
     * @param progress
     */
    public abstract void onPageLoading(WebView view, int progress);

    /**
     * Called after the title bar text has already been set from the received title.
     */
    public abstract void onReceivedTitle(String title);

    /**
     * 添加额外的拦截器，由实现类去控制。
     *
     * @return 拦截器
     */
    public abstract List<IUrlIntercept> addExtraIntercept();

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_title_bar_close) {
            finish();
        }
        // Steps back in web history, or finishes when there is none.
        if (marsView.getMarsCore().canGoBack()) {
            marsView.getMarsCore().goBack();
        } else {
            finish();
        }
    }

    /**
     * 调用JS的约定好的方法
     *
     * @param methodName JS中的方法名
     */
    public void callFunction(String methodName) {
        // Each overload passes null for what it omits; MarsView builds and escapes the script.
        marsView.callFunction(methodName, null, null);
    }

    /**
     * 调用JS的约定好的方
     *
     * @param methodName  JS中的方法名
     * @param methodParam JS中的方法需要传的值
     */
    public void callFunction(String methodName, String methodParam) {
        marsView.callFunction(methodName, methodParam, null);
    }

    /**
     * 调用JS的约定好的方
     *
     * @param methodName  JS中的方法名
     * @param methodParam JS中的方法需要传的值
     */
    public void callFunction(String methodName, String methodParam, JsCallBack jsCallBack) {
        marsView.callFunction(methodName, methodParam, jsCallBack);
    }

}
