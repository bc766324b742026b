package net.selvovex.screenpranks.dialogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.selvovex.screenpranks.services.BackgroundService;

public class RDialogs {

    /**
     * Stops the prank at the given wall-clock time in ms.
     */
    public static void scheduleCancelIntent(Context context, long time) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, time, CancelReceiver.stopIntent(context));
    }

    /**
     * Stops BackgroundService, from the alarm or from a tap on the notification.
     */
    public static class CancelReceiver extends BroadcastReceiver {

        /**
         * The broadcast that reaches this receiver; the alarm and the notification share it.
         */
        public static PendingIntent stopIntent(Context context) {
            return PendingIntent.getBroadcast(context, 0,
                    new Intent(context, CancelReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            context.stopService(new Intent(context, BackgroundService.class));
        }
    }
}
