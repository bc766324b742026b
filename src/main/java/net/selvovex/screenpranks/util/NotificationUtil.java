/*
 * Posts and cancels one ongoing notification under a fixed id. Its content intent is the same
 * broadcast the stop alarm uses, so a tap stops BackgroundService.
 */
package net.selvovex.screenpranks.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import net.selvovex.screenpranks.R;
import net.selvovex.screenpranks.dialogs.RDialogs;

/**
 * The ongoing notification shown while a prank runs; a tap on it stops the prank.
 */
public class NotificationUtil {

    /**
     * A fixed id means a repeated post replaces the notification instead of adding one, and
     * clearing cancels it by the same id.
     */
    private static final int NOTIFICATION_ID = 1;

    public static void showNotificationIfNeeds(Context context) {
        // Uses the channel id prank. setOngoing keeps the user from swiping the notification away,
        // so a tap is the way to stop it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "prank")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.prank_running))
                .setContentIntent(RDialogs.CancelReceiver.stopIntent(context))
                .setOngoing(true);
        getManager(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void clearTheNotification(Context context) {
        getManager(context).cancel(NOTIFICATION_ID);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
