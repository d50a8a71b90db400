package com.renmevia.shangcheng;

import android.content.Context;

import com.huawei.hms.support.api.push.PushReceiver;
import com.renmevia.shangcheng.utils.Utils;

/**
 * Huawei push receiver: the token becomes the app's push id and is reported to the server.
 */
public class MyHWPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        MyApplication.getInstance().pushID = token;
        Utils.updatePushID(context, "huawei", token);
    }
}
