/*
 * Hosts a MarsView web page in a lazily loaded fragment and feeds it device data and URL
 * intercepts. The page URL comes from the fragment arguments set by getInstance. loadUrl passes
 * it, with the current user's credentials from MarsConfig, to the subclass's handleUrl and loads
 * the result. initMarsView runs once the view exists: it takes one gyroscope sample into
 * MarsConfig, listens for battery broadcasts, attaches a file chooser, registers the intercepts
 * and routes page callbacks to abstract hooks. Activity results and permission grants are passed
 * on by request code, and a sticky LoginEvent reloads the page with new credentials.
 */
package com.quabevik.libmarsview.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import com.quabevik.libmarsview.MarsConfig;
import com.quabevik.libmarsview.MarsView;
import com.quabevik.libmarsview.R;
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
import com.quabevik.libmarsview.utils.LocationUtil;
import com.quabevik.libmarsview.utils.PermissionCheck;
import com.quabevik.libmarsview.utils.PermissionRequestCode;
import com.quabevik.libmarsview.utils.event.EventManger;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseWebViewFragment extends LazyLoadFragment implements SensorEventListener {

    /**
     * Set in initViews or, if still null, looked up lazily in loadUrl. Most lifecycle methods
     * below dereference it without a null check.
     */
    private MarsView marsView;
    /**
     * The raw URL from the arguments, kept so a later LoginEvent can rebuild the page URL with
     * other credentials.
     */
    private String originUrl;
    private BatteryReceiver batteryReceiver;
    private FileChooseUtils fileChooser;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * These two intercepts are kept in fields, unlike the others, because permission grants and
     * activity results are forwarded to them directly.
     */
    private ContactsIntercept contactsIntercept;
    private EmergentContactIntercept emergentContactIntercept;

    /**
     * Rebuilt by each initMarsView call and then handed item by item to marsView. It is not read
     * again after that.
     */
    private ArrayList<IUrlIntercept> interceptList;

    /**
     * Stores the URL under ARGUMENT_OPEN_URL and returns the same fragment for chaining. loadUrl
     * later reads that key, so a fragment built another way has no URL to load.
     */
    public static <T extends BaseWebViewFragment> T getInstance(String url, T fragment) {
        Bundle bundle = new Bundle();
        bundle.putString(Constant.ARGUMENT_OPEN_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutInflate() {
        return R.layout.fragment_h5;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Unregisters first, so a registration left from an earlier view of this fragment is
        // dropped before the page loads. initData registers again afterwards.
        EventManger.getInstance().unRegisterEvent(this);

        marsView = rootView.findViewById(R.id.mars_content);
        initMarsView();

        loadUrl();

    }

    @Override
    protected void initData() {
        super.initData();
        // The page is loaded a second time here, after initViews has already loaded it once.
        loadUrl();
        // Registered once the page is loaded, so a sticky login reloads originUrl for the new user.
        EventManger.getInstance().registerEvent(this);
    }

    private void loadUrl() {

        // Read from the arguments on every call rather than cached, so originUrl always matches
        // what getInstance stored.
        originUrl = getArguments().getString(Constant.ARGUMENT_OPEN_URL);
        String loadUrl = handleUrl(originUrl, MarsConfig.getInstance().getUserId(), MarsConfig.getInstance().getUserName()
                , MarsConfig.getInstance().getSign(), MarsConfig.getInstance().getToken());

        if (marsView != null) {
            marsView.loadUrl(loadUrl);
        } else {
            // Fallback for when initViews has not set the view. The same layout id is looked up
            // and initialised before loading.
            marsView = (MarsView) getView(R.id.mars_content);
            initMarsView();
            marsView.loadUrl(loadUrl);
        }

    }

    private void initMarsView() {
        // With no attached activity nothing is set up: the sensor, battery receiver, file chooser,
        // intercepts and page callback all stay unset.
        if (getActivity() == null) {
            return;
        }
        interceptList = new ArrayList<>();
        if (MarsConfig.getInstance().isDebug()) {
            marsView.setDebugModel(true);
        }

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // SENSOR_DELAY_FASTEST only speeds up the first reading. onSensorChanged unregisters after
        // one event, so this takes a single sample.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);

        //电池信息
        batteryReceiver = new BatteryReceiver();
        getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        fileChooser = new FileChooseUtils(getActivity());
        marsView.setFileChooser(fileChooser);

        addIntercept();

        // Each page event is passed to the abstract hook of the same name, so subclasses never
        // handle UrlLoadCallBack directly.
        marsView.setUrlCallback(new UrlLoadCallBack() {
            @Override
            public void onReceivedTitle(String title) {
               BaseWebViewFragment.this.onReceivedTitle(title);
            }

            @Override
            public void onPageLoading(WebView view,int progress) {
                BaseWebViewFragment.this.onPageLoading(view,progress);
            }

            @Override
            public void onPageFinish(WebView view) {
                BaseWebViewFragment.this.onPageFinish(view);
            }
        });

    }

    public abstract void onReceivedTitle(String title);

    public abstract void onPageLoading(WebView view,int progress);

    public abstract void onPageFinish(WebView view);

    private void addIntercept() {
        contactsIntercept = new ContactsIntercept();
        interceptList.add(contactsIntercept);
        emergentContactIntercept = new EmergentContactIntercept(getActivity());
        interceptList.add(emergentContactIntercept);
        LoginIntercept loginIntercept = new LoginIntercept();
        interceptList.add(loginIntercept);
        JumpIntercept jumpItp = new JumpIntercept();
        interceptList.add(jumpItp);
        HostUrlIntercept hostUrlIntercept = new HostUrlIntercept();
        interceptList.add(hostUrlIntercept);
        LocationIntercept locationIntercept = new LocationIntercept();
        interceptList.add(locationIntercept);
        // When this intercept reports updated parameters, a fresh gyroscope sample is taken and
        // location is requested again, subject to permissions.
        BaseParamsIntercept intercept = new BaseParamsIntercept().setUpdateListener(new BaseParamsIntercept.OnInterceptParams() {
            @Override
            public void OnUpdateParams() {
                mSensorManager.registerListener(BaseWebViewFragment.this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
                getLocation();
            }
        });
        interceptList.add(intercept);
        AlipayAuthIntercept alipay = new AlipayAuthIntercept();
        interceptList.add(alipay);

        // A null result from the subclass means no extra intercepts. The built-in ones are always
        // added first, so extras follow them in list order.
        List<IUrlIntercept> extraInterceptList = addExtraIntercept();
        if (extraInterceptList != null) {
            interceptList.addAll(extraInterceptList);
        }
        // Intercepts are added to the view in list order. The size check skips the loop when the
        // list is empty.
        if (interceptList != null && interceptList.size() > 0) {
            for (IUrlIntercept urlIntercept : interceptList) {
                marsView.addWidget(urlIntercept);
            }
        }

    }

    public abstract List<IUrlIntercept> addExtraIntercept();

    private void getLocation() {
        // Location is read only when both coarse and fine location are already granted. Otherwise
        // checkLocationPermission asks for the missing one and this call does nothing.
        if (checkLocationPermission(getContext())) {
            LocationUtil.getLngAndLat(getContext());
        }
    }

    private boolean checkLocationPermission(Context context) {
        boolean checkCoarseLocation = PermissionCheck.getInstance().checkPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean checkFineLocation = PermissionCheck.getInstance().checkPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Only one permission is asked for per call, coarse before fine. The coarse grant calls
        // getLocation again, which then asks for fine. Location is read only once both are
        // granted.
        if (!checkCoarseLocation) {
            PermissionCheck.getInstance().askForPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PermissionRequestCode.REQUEST_CODE_COARSE_LOCATION);
        } else if (!checkFineLocation) {
            PermissionCheck.getInstance().askForPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionRequestCode.REQUEST_CODE_FINE_LOCATION);
        }
        // True only when both permissions were already granted before this call. A request made
        // here does not change the result.
        return checkCoarseLocation && checkFineLocation;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResetUserId(LoginEvent event) {
        // A null or empty user id skips the reload, but the sticky event is still removed below
        // either way.
        if (event.getUserId() != null && event.getUserId().length() > 0) {
            // Uses the credentials carried by the event, not MarsConfig. For example, a login with
            // user id "42" reloads originUrl as rewritten by handleUrl for that id.
            String loadUrl = handleUrl(originUrl, event.getUserId(), event.getUserName(), event.getSign(), event.getToken());
            marsView.loadUrl(loadUrl);
            // The web client's clear-history flag is set after the new load is started.
            marsView.getMarsCore().getWebClient().setNeedClearHistory(true);
        }
        // Removing the sticky event means it is handled once. Another subscriber registering later
        // will not receive the same login.
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
    }

    public void cleanHistory() {
        marsView.getMarsCore().getWebClient().setNeedClearHistory(true);
    }

    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {
        // For TYPE_GYROSCOPE, values[0..2] are the angular speeds around the device's x, y and z
        // axes in radians per second.
        final float x = sensorEvent.values[0];
        final float y = sensorEvent.values[1];
        final float z = sensorEvent.values[2];
        MarsConfig.getInstance().setGyroscopeX(x);
        MarsConfig.getInstance().setGyroscopeY(y);
        MarsConfig.getInstance().setGyroscopeZ(z);
        // One reading per registration. initMarsView or the BaseParamsIntercept callback must
        // register again to take a newer sample.
        mSensorManager.unregisterListener(BaseWebViewFragment.this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to both the file chooser and the emergent contact intercept. Both
        // depend on initMarsView having created them.
        fileChooser.handleActivityResult(requestCode, resultCode, data);

        emergentContactIntercept.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUIRequestPermissionsGrantedResult(int requestCode) {
        // Each pair of codes belongs to one component. The location codes come from
        // checkLocationPermission, and the others must match those used by the intercepts and the
        // file chooser.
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
                // Either location grant leads back to getLocation, which asks for the other
                // permission or reads the position once both are held.
                getLocation();
                break;
            case PermissionRequestCode.REQUEST_CODE_FILECHOOSE_CAMERA:
            case PermissionRequestCode.REQUEST_CODE_FILECHOOSE_AUDIO:
            case PermissionRequestCode.REQUEST_CODE_FILECHOOSE_WRITE_STORAGE:
            case PermissionRequestCode.REQUEST_CODE_FILECHOOSE_STATE:
                fileChooser.onUIRequestPermissionsGrantedResult(requestCode);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        marsView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        marsView.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManger.getInstance().unRegisterEvent(this);
        // The web view is destroyed after unregistering from events, so a late LoginEvent cannot
        // reach a destroyed view.
        marsView.destroyWebView();
        // The receiver is unregistered only if initMarsView created it, which it skips when there
        // was no activity.
        if (batteryReceiver != null) {
            getActivity().unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Calls the page function with no parameter and no callback.
     */
    public void callFunction(String functionMethod) {
        marsView.callFunction(functionMethod, null, null);
    }

    public void callFunction(String functionMethod, String param) {
        marsView.callFunction(functionMethod, param, null);
    }

    /**
     * Full form. The other two overloads pass null for whichever parameter or callback they leave
     * out.
     */
    public void callFunction(String functionMethod, String param, JsCallBack callBack) {
        marsView.callFunction(functionMethod, param, callBack);
    }

    /**
     * Builds the URL actually loaded. It is called with MarsConfig's credentials on each loadUrl
     * and with the event's credentials on a LoginEvent.
     */
    public abstract String handleUrl(String loadUrl, String userId, String userName, String sign, String token);
}
