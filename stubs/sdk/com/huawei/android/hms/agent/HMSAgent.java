// Stand-in for the Huawei HMS agent (not available here): no HMS service exists on this machine,
// so every call answers through its handler with NO_HMS_SERVICE.
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    public static final int NO_HMS_SERVICE = -1000;

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(NO_HMS_SERVICE);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(NO_HMS_SERVICE);
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(NO_HMS_SERVICE);
        }
    }
}
