/*
 * Drives BackgroundService by writing prank JSON to default preferences under IMAGE_META_DATA
 * before each create and start command. The tests check the overlay views added to the window
 * manager (their delayed visibility, alpha, size and animation), vibration counts and sound
 * replays. They also check the three ways a prank ends: the alarm, the notification tap and the
 * fifth screen-on. Main-thread time advances only by idling the main looper, while vibration and
 * image decoding run on other threads and are polled with real sleeps.
 */
package net.selvovex.screenpranks.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.selvovex.screenpranks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void staticImagesShowAfterTheirDelayWithScaledAlpha() throws Exception {
        // Overlay alpha 0.5 times item alpha 0.8 gives 0.4 on the first view. The second gives no
        // alpha and is expected to keep the overlay's 0.5.
        start("{type:0, alpha:0.5, items:[{drawableRes:" + R.drawable.skillz + ", alpha:0.8, delay:100},"
                + " {drawableRes:" + R.drawable.ic_audiorec + ", delay:500, width:40, height:30,"
                + " animation:{kind:'rotate', from:0, to:360, duration:1000, repeatCount:-1}}]}");
        ImageView first = (ImageView) overlay().getChildAt(0);
        ImageView second = (ImageView) overlay().getChildAt(1);
        // Both views start as GONE. The first turns visible at 100 ms of looper time, and the
        // second at 100 + 400 = 500 ms.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(0.4f, first.getAlpha(), 1e-6);
        assertEquals(0.5f, second.getAlpha(), 1e-6);
        // With no width in the JSON the view fills its parent, while width 40 gives 40 px.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, first.getLayoutParams().width);
        assertEquals(40, second.getLayoutParams().width);

        idle(100);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        idle(400);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertTrue(second.getAnimation() instanceof RotateAnimation);
        // The images are decoded off the main thread, so each drawable is awaited separately.
        awaitImage(first);
        awaitImage(second);
    }

    @Test
    public void gifColourAndFileItemsShowOnTheOverlay() throws Exception {
        // Type 1 puts a GifImageView on the overlay. A translate with no from or to still yields a
        // TranslateAnimation.
        start("{type:1, items:[{drawableRes:" + R.drawable.skillz + ", animation:{kind:'translate', repeatCount:-1}}]}");
        // Even a delay of 0 needs one looper pass before the item shows.
        idle(0);
        GifImageView gif = (GifImageView) overlay().getChildAt(0);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertNotNull(gif.getDrawable());
        assertTrue(gif.getAnimation() instanceof TranslateAnimation);

        // -65536 is 0xFFFF0000 as a signed int. Type 2 draws it as a ColorDrawable background.
        start("{type:2, items:[{color:-65536, animation:{kind:'scale', repeatCount:-1}}]}");
        idle(0);
        assertEquals(0xFFFF0000, ((ColorDrawable) overlay().getChildAt(0).getBackground()).getColor());
        assertTrue(overlay().getChildAt(0).getAnimation() instanceof ScaleAnimation);

        // Type 5 loads an image from a file uri, so a resource is copied into the cache dir to
        // give it a real file.
        File file = new File(app.getCacheDir(), "prank.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.ic_crontzi)) {
            Files.copy(in, file.toPath());
        }
        start("{type:5, items:[{uri:'" + Uri.fromFile(file) + "', animation:{kind:'alpha', repeatCount:-1}}]}");
        awaitImage((ImageView) overlay().getChildAt(0));
        assertTrue(overlay().getChildAt(0).getAnimation() instanceof AlphaAnimation);
    }

    @Test
    public void vibrationRunsDelayTimes() throws Exception {
        // For a vibration, delay is the count: three vibrations of 40 ms each, with 60 ms extra
        // between them.
        start("{type:3, items:[{delay:3, vibrationDuration:40, extraDelay:60}]}");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        int vibrations = 0;
        // The vibration loop runs on another thread, so the test polls every 5 ms of real time for
        // up to one second.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (shadowOf(vibrator).isVibrating()) {
                vibrations++;
                assertEquals(40, shadowOf(vibrator).getMilliseconds());
                Thread.sleep(5);
                // Advancing looper time by the vibration length ends the current vibration, so the
                // next poll does not count it twice.
                idle(40);
            }
        }
        assertEquals(3, vibrations);

        // A restart as another prank ends the endless vibration of the first start.
        ServiceController<BackgroundService> controller = start("{type:3, items:[{delay:-1, vibrationDuration:40, extraDelay:60}]}");
        Thread.sleep(20);
        // The second start command reads the new JSON, so the running service switches prank
        // without being recreated.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IMAGE_META_DATA", "{type:2, items:[{color:-1}]}").commit();
        controller.startCommand(0, 2);
        // Real time for the vibration thread to see the change and stop.
        Thread.sleep(300);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void soundPlaysAgainAfterExtraDelay() {
        Uri sound = Uri.parse("file:///sdcard/laugh.mp3");
        // Registers a 1000 ms media length for the uri, so the shadow player can prepare, play and
        // complete it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the service creates, so that replays can be counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ServiceController<BackgroundService> controller = start("{type:4, items:[{uri:'" + sound + "', extraDelay:2000}]}");
        assertTrue(players.get(0).isPlaying());

        // At 1000 ms the sound completes. No new player exists yet, because the replay waits
        // extraDelay, 2000 ms.
        idle(1000);
        assertEquals(1, players.size());
        // At 3000 ms the replay creates a second player.
        idle(2000);
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());

        // A restart stops the playing sound, and one during the pause drops the pending replay.
        controller.startCommand(0, 2);
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        // Start 2 made a third player, which completes at 4000 ms. Start 3, arriving during its
        // pause, drops that pending replay and makes the fourth player. By 6000 ms the count is
        // still 4.
        idle(1000);
        controller.startCommand(0, 3);
        idle(2000);
        assertEquals(4, players.size());
    }

    @Test
    public void noItemListStopsTheService() {
        // With no items list the service is expected to stop itself.
        assertTrue(shadowOf(start("{type:0}").get()).isStoppedBySelf());
    }

    @Test
    public void timerStopsThePrank() throws Exception {
        // timeStamp 60000 runs the prank for one minute, so the stop alarm is set about 60000 ms
        // from now.
        ServiceController<BackgroundService> controller = start("{type:2, timeStamp:60000, items:[{color:-1}]}");
        AlarmManager alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        long in = alarm.triggerAtTime - System.currentTimeMillis();
        // Allows up to one second to pass between the start and this check.
        assertTrue(in > 59000 && in <= 60000);

        // Firing the alarm's broadcast must stop the service, and its destroy must remove the
        // overlay and the notification.
        assertStopsService(alarm.operation, controller);
        assertEquals(0, views().size());
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void notificationShowsWhileThePrankRunsAndItsTapStopsIt() throws Exception {
        ServiceController<BackgroundService> controller = start("{type:2, items:[{color:-1}]}");
        // Exactly one notification is posted for a running prank.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertStopsService(shadowOf(notifications()).getAllNotifications().get(0).contentIntent, controller);
    }

    @Test
    public void fifthScreenOnStopsTheService() {
        // Each ACTION_SCREEN_ON broadcast reaches the service after a looper pass. Four broadcasts
        // leave it running, and the fifth makes it stop itself.
        BackgroundService service = start("{type:2, items:[{color:-1}]}").get();
        for (int i = 1; i <= 5; i++) {
            assertFalse(shadowOf(service).isStoppedBySelf());
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle(0);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Sends the intent the way the system would and runs the receiver on the looper. It then
     * checks that stopService targeted BackgroundService.
     */
    private void assertStopsService(PendingIntent intent, ServiceController<BackgroundService> controller) throws Exception {
        intent.send();
        idle(0);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Recording the stop does not destroy the service, so destroy is called here before the
        // caller checks the cleanup.
        controller.destroy();
    }

    private ServiceController<BackgroundService> start(String json) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IMAGE_META_DATA", json).commit();
        // create runs onCreate, and startCommand(0, 1) delivers start id 1 with no flags. Each
        // call builds a new service instance.
        return Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
    }

    private List<View> views() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Every view added through the window manager, in the order it was added.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The overlay of the most recently started service. */
    private ViewGroup overlay() {
        // The last view added is taken, because a service started earlier in the same test may
        // leave its own view.
        return (ViewGroup) views().get(views().size() - 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock, running every task posted to fall within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Picasso decodes on its own thread and hands the image to the main thread. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // Up to 200 rounds of 10 ms real sleep plus 100 ms of looper time let the decoding thread
        // deliver its result.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(100);
        }
        assertNotNull(view.getDrawable());
    }
}
