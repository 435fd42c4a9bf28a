package com.quabevik.libmarsview.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纬度: reads the device's last known location and keeps it for the page's requests.
 */
public class LocationUtil {

    private static Location location;

    /**
     * Keeps the newest last known location of the enabled providers; the kept one stays when
     * there is none. The caller has checked the location permissions.
     */
    @SuppressLint("MissingPermission")
    public static Location getLngAndLat(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null) {
            location = newest;
        }
        return location;
    }

    public static Location getLocation() {
        return location;
    }

    /** {"longitude":..,"latitude":..} */
    public static String getJsonStr(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("longitude", location.getLongitude());
            json.put("latitude", location.getLatitude());
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    /** The JSON of the context's location, or "" when there is none. */
    public static String getLocation(Context context) {
        Location current = getLngAndLat(context);
        return current == null ? "" : getJsonStr(current);
    }
}
