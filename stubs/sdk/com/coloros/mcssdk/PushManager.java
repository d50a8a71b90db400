// Stand-in for the OPPO push SDK's manager: no OPPO push service exists here, so push is never
// supported.
package com.coloros.mcssdk;

import android.content.Context;

public class PushManager {
    public static boolean isSupportPush(Context context) {
        return false;
    }
}
