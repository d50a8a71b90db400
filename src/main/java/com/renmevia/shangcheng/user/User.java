/*
 * Lazy singleton that loads uID, deviceID and rp_close from the private "user" SharedPreferences
 * once, then serves and changes them in memory. Setters do not write through, so saveData must be
 * called to keep changes. Missing keys load as "", so an empty uID means no member is signed in.
 */
package com.renmevia.shangcheng.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The member signed in on this device, kept in SharedPreferences.
 */
public class User {

    private static User instance;
    private final SharedPreferences prefs;
    private String uID;
    private String deviceID;
    private String rp_close;

    private User(Context ctx) {
        // Uses the application context, so the singleton does not keep the first caller's activity
        // alive.
        prefs = ctx.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        uID = prefs.getString("uID", "");
        deviceID = prefs.getString("deviceID", "");
        rp_close = prefs.getString("rp_close", "");
    }

    public static synchronized User getInstance(Context ctx) {
        if (instance == null) {
            instance = new User(ctx);
        }
        return instance;
    }

    public static String getAccountURL(String uID, String deviceID) {
        return "https://www.acmestore.example/app/web/account.php?uid=" + Uri.encode(uID) + "&deviceid=" + Uri.encode(deviceID);
    }

    public String getuID() { return uID; }
    public void setuID(String uID) { this.uID = uID; }
    public String getDeviceID() { return deviceID; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public String getRp_close() { return rp_close; }
    public void setRp_close(String rp_close) { this.rp_close = rp_close; }

    public void saveData() {
        // apply writes in the background; the in-memory values are already current.
        prefs.edit().putString("uID", uID).putString("deviceID", deviceID).putString("rp_close", rp_close).apply();
    }
}
