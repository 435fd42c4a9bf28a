package com.quabevik.libmarsview.intercept;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.quabevik.libmarsview.constants.UrlConstant;
import com.quabevik.libmarsview.utils.PermissionRequestCode;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;

/**
 * 紧急联系人: mars://quabevikRouter?name=GET_EMERGENCY_CONTACT opens the system contact picker once
 * the phone state and contacts permissions are granted, and answers nativeGetEmergencyContact
 * with the picked contact, {"name":..,"phone":..}.
 */
public class EmergentContactIntercept extends BaseIntercept {

    /** Apart from FileChooseUtils' request codes, as the host hands every result to both. */
    private static final int REQUEST_CODE_PICK_CONTACT = 0x113;

    private final Activity activity;
    private WebView webView;

    public EmergentContactIntercept(Activity activity) {
        super("GET_EMERGENCY_CONTACT");
        this.activity = activity;
    }

    @Override
    public boolean handleProtocol(WebView webView, String url) {
        this.webView = webView;
        pickWhenPermitted();
        return true;
    }

    /** The activity routes REQUEST_CODE_EMERGENT_* grants here, which carries the request on. */
    public void onUIRequestPermissionsGrantedResult(int requestCode) {
        if (webView != null) {
            pickWhenPermitted();
        }
    }

    private void pickWhenPermitted() {
        if (checkContactPermissions(activity, PermissionRequestCode.REQUEST_CODE_EMERGENT_PHONE,
                PermissionRequestCode.REQUEST_CODE_EMERGENT_CONTACT)) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                    REQUEST_CODE_PICK_CONTACT);
        }
    }

    /**
     * Other request codes, a cancel and an empty pick change nothing, nor does a pick that reaches
     * a page rebuilt while the picker was open (its page asked nothing).
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_CONTACT || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || webView == null) {
            return;
        }
        Cursor cursor = activity.getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String contact = ContactsIntercept.contact(cursor).toString();
                callJs(webView, String.format(UrlConstant.JS_EMERGENTCONTACT_FORMATTER, encode(contact)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }
}
