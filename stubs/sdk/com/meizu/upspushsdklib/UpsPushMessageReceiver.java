// Stand-in for the Meizu UPS push SDK's receiver: the broadcast's extra "type" picks the callback
// (message, clicked, arrived, deleted, command); "company" (MEIZU or OPPO) fills the command.
package com.meizu.upspushsdklib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class UpsPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra("type"));
        UpsPushMessage message = new UpsPushMessage();
        switch (type) {
            case "message":
                onThroughMessage(context, message);
                break;
            case "clicked":
                onNotificationClicked(context, message);
                break;
            case "arrived":
                onNotificationArrived(context, message);
                break;
            case "deleted":
                onNotificationDeleted(context, message);
                break;
            case "command":
                onUpsCommandResult(context, new UpsCommandMessage(UpsCommandMessage.CompanyType.valueOf(intent.getStringExtra("company"))));
                break;
        }
    }

    public abstract void onThroughMessage(Context context, UpsPushMessage upsPushMessage);

    public abstract void onNotificationClicked(Context context, UpsPushMessage upsPushMessage);

    public abstract void onNotificationArrived(Context context, UpsPushMessage upsPushMessage);

    public abstract void onNotificationDeleted(Context context, UpsPushMessage upsPushMessage);

    public abstract void onUpsCommandResult(Context context, UpsCommandMessage upsCommandMessage);
}
