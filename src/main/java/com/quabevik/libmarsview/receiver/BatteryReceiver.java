package com.quabevik.libmarsview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery state of the sticky ACTION_BATTERY_CHANGED broadcast: the level in percent
 * and whether it is charging.
 */
public class BatteryReceiver extends BroadcastReceiver {

    private static int level = -1;
    private static boolean charging;

    @Override
    public void onReceive(Context context, Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale : -1;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static int getLevel() {
        return level;
    }

    public static boolean isCharging() {
        return charging;
    }
}
