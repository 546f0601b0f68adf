/*
 * Builds a device identifier from a random id generated once and kept in the "sysCacheMap"
 * preferences file. getUuid returns the stored value, or creates a 32-character hexadecimal UUID
 * without dashes, commits it and returns it. getDeviceId puts "a" and "id" in front of that value.
 */
package com.soldario.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 获取设备id
 */
public class DeviceIdUtils {

    private static final String TAG = DeviceIdUtils.class.getSimpleName();

    /**
     * 获取设备Id, 规则: a + id + uuid
     */
    public static String getDeviceId(Context context){

        // The result has the form "aid" followed by the 32 hex characters, and it stays the same
        // across calls until the preferences are cleared.
        StringBuilder deviceId = new StringBuilder();

        deviceId.append("a");
        //id
        try {
            String id = getUuid(context);
            if (!TextUtils.isEmpty(id)) {
                deviceId.append("id").append(id);
                Log.d(TAG, "getDeviceId : " + deviceId.toString());
                return deviceId.toString();
            }
        } catch (Exception e){
            e.printStackTrace();
            // If the first attempt throws, getUuid is called a second time outside the try, so a
            // second failure reaches the caller.
            deviceId.append("id").append(getUuid(context));
        }
        Log.d(TAG, "getDeviceId : " + deviceId.toString());
        return deviceId.toString();
    }

    public static String getUuid(Context context){
        String uuid = "";
        SharedPreferences sp = context.getSharedPreferences("sysCacheMap",Context.MODE_PRIVATE);
        if(sp!=null)
            uuid=sp.getString("uuid", "");
        if(TextUtils.isEmpty(uuid)){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMDDhhmmss");
            dateFormat.format(new Date(System.currentTimeMillis()));
            // Runs only when nothing is stored yet, so later calls return this same value.
            uuid=UUID.randomUUID().toString().replace("-","");
            sp.edit().putString("uuid", uuid).commit();
        }
        Log.d(TAG, "getUUID : " + uuid);
        return uuid;
    }
}
