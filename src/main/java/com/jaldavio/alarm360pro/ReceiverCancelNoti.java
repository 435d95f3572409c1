package com.jaldavio.alarm360pro;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The DESCARTAR action of the snooze notification. Its extra "noti" is the alarm's
 * uniqueIDPosponer, the id of that notification and the request code of the snooze alarm: both
 * are cancelled.
 */
public class ReceiverCancelNoti extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int uniqueIDPosponer = intent.getIntExtra("noti", -1);
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(uniqueIDPosponer);
        new Alarmas().cancelAlarma(context, uniqueIDPosponer);
    }
}
