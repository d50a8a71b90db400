/*
 * Keeps OPPO push settings in mutable static fields and asks the ColorOS PushManager whether this
 * device supports push.
 */
package com.renmevia.shangcheng.oppo;

import android.content.Context;

import com.coloros.mcssdk.PushManager;

public class OppoPush {
    public static String sAppId = "YOUR_OPPO_APP_ID";
    public static String sAppKey = "YOUR_OPPO_APP_KEY";
    public static String sRegId = "";

    public static String brand = "oppo";

    public static boolean isColorOS(Context ctx) {
        return PushManager.isSupportPush(ctx);
    }
}
