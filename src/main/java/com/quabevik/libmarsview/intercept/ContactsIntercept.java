package com.quabevik.libmarsview.intercept;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.quabevik.libmarsview.constants.UrlConstant;
import com.quabevik.libmarsview.utils.PermissionRequestCode;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录: mars://quabevikRouter?name=GET_ADDRESS_BOOK answers nativeAddressBook with the device's
 * contacts, [{"name":..,"phone":..}], once the phone state and contacts permissions are granted.
 */
public class ContactsIntercept extends BaseIntercept {

    private WebView webView;

    public ContactsIntercept() {
        super("GET_ADDRESS_BOOK");
    }

    @Override
    public boolean handleProtocol(WebView webView, String url) {
        this.webView = webView;
        answerWhenPermitted();
        return true;
    }

    /** The activity routes REQUEST_CODE_CONTACT_* grants here, which carries the request on. */
    public void onUIRequestPermissionsGrantedResult(int requestCode) {
        if (webView != null) {
            answerWhenPermitted();
        }
    }

    private void answerWhenPermitted() {
        Activity activity = (Activity) webView.getContext();
        if (!checkContactPermissions(activity, PermissionRequestCode.REQUEST_CODE_CONTACT_PHONE,
                PermissionRequestCode.REQUEST_CODE_CONTACT_CONTACT)) {
            return;
        }
        JSONArray contacts = new JSONArray();
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    contacts.put(contact(cursor));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        callJs(webView, String.format(UrlConstant.JS_ADDRESS_BOOK_FORMATTER, encode(contacts.toString())));
    }

    /** The name and phone of the cursor's row, read by the Phone columns. */
    static JSONObject contact(Cursor cursor) throws JSONException {
        JSONObject contact = new JSONObject();
        contact.put("name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        contact.put("phone", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        return contact;
    }
}
