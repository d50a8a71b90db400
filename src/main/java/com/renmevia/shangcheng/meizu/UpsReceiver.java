/*
 * Receives Meizu UPS push callbacks. The callbacks for pass-through messages and for notifications
 * that arrive, are clicked or are deleted only log their own name at verbose level. The
 * command-result callback also maps the reporting company to a lowercase brand name.
 */
package com.renmevia.shangcheng.meizu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.upspushsdklib.UpsCommandMessage;
import com.meizu.upspushsdklib.UpsPushMessage;
import com.meizu.upspushsdklib.UpsPushMessageReceiver;

public class UpsReceiver extends UpsPushMessageReceiver {

    /**
     * Log tag shared by every callback's verbose message.
     */
    public final String TAG = "myapplication";

    @Override
    public void onThroughMessage(Context context, UpsPushMessage upsPushMessage) {
        Log.v(TAG, "onThroughMessage CALLED");
    }

    @Override
    public void onNotificationClicked(Context context, UpsPushMessage upsPushMessage) {
        Log.v(TAG, "onNotificationClicked CALLED");
    }

    @Override
    public void onNotificationArrived(Context context, UpsPushMessage upsPushMessage) {
        Log.v(TAG, "onNotificationArrived CALLED");
    }

    @Override
    public void onNotificationDeleted(Context context, UpsPushMessage upsPushMessage) {
        Log.v(TAG, "onNotificationDeleted CALLED");
    }

    @Override
    public void onUpsCommandResult(Context context, UpsCommandMessage upsCommandMessage) {
        Log.v(TAG, "onUpsCommandResult CALLED");
        String brand = "";
        // Only MEIZU and OPPO set a brand; any other company leaves it as the empty string.
        switch (upsCommandMessage.getCompany()) {
            case MEIZU:
                brand = "meizu";
                break;
            case OPPO:
                brand = "oppo";
                break;
        }
        TextUtils.isEmpty(brand);
    }
}
