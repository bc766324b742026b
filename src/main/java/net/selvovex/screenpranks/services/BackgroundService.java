/*
 * Runs a prank as a started service over a full-screen translucent overlay window. Each start
 * command parses the IMAGE_META_DATA JSON into ImagesMetaData. By its type, it fills the overlay
 * with delayed image, GIF or color views, or starts repeating vibration or sound.
 * BackgroundServiceNotifier's active flag is set in onCreate and cleared in onDestroy, and the
 * sound and vibration loops check it before each repeat. The service stops itself when the
 * metadata has no list, or after five screen-on broadcasts.
 */
package net.selvovex.screenpranks.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.selvovex.screenpranks.BackgroundServiceNotifier;
import net.selvovex.screenpranks.customviews.RLinearLayout;
import net.selvovex.screenpranks.data.ImageItem;
import net.selvovex.screenpranks.data.ImagesMetaData;
import net.selvovex.screenpranks.dialogs.RDialogs;
import net.selvovex.screenpranks.util.NotificationUtil;
import net.selvovex.screenpranks.util.SharedPrefUtils;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class BackgroundService extends Service {

    public static final String PREFERENCE_NAME = "SCREEN_PRANKS";
    /**
     * Built on the thread that constructs the service, so delayed sound restarts run there;
     * onStartCommand and onDestroy remove all of its pending callbacks.
     */
    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private RLinearLayout rLinearLayout;

    /**
     * Static, so it points to the latest vibration thread across instances; each round replaces it
     * with a new thread, and clearVibration interrupts whichever thread is current.
     */
    private static Thread vibrationThread;

    private MediaPlayer mediaPlayer;

    private int width;
    private int height;
    /**
     * Counts the ACTION_SCREEN_ON broadcasts received since onCreate; reaching 5 stops the
     * service.
     */
    private int screenOnCounts;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any playback starts, because playSound and startVibration act only while the
        // flag is true.
        BackgroundServiceNotifier.getInstance().setIsActive(true);
        rLinearLayout = new RLinearLayout(getApplicationContext());
        // rLinearLayout must exist before this call, which adds it to the window manager as the
        // overlay's root view.
        initWindowManager();
        NotificationUtil.showNotificationIfNeeds(this);
        registerReceiver();
    }

    private void loadFromMetaData(ImagesMetaData metaData){
        try {
            // A null metadata or a null list means there is nothing to show, so the notification
            // and vibration are cleared and the service stops itself.
            if (metaData != null && metaData.getList() != null) {
                // 1 = GIF, 0 = static image, 2 = color, 3 = vibration, 4 = sound, 5 = browsed image
                if (metaData.mType == 1) {
                    initTypeGIFImage(metaData);
                } else  if (metaData.mType == 0) {

                    initTypeStaticImage(metaData);
                } else  if (metaData.mType == 2) {
                    initTypeColor(metaData);
                } else if (metaData.mType == 3){
                    initVibrate(metaData);
                } else if (metaData.mType == 4){
                    initSound(metaData);
                } else  if (metaData.mType == 5) {
                    initBrowseImage(metaData);
                }
            } else {
                NotificationUtil.clearTheNotification(this);
                clearVibration();
                stopSelf();
            }
        } catch (Throwable t){
            // On failure, the notification and vibration are cleared but, unlike the empty case,
            // the service keeps running.
            Log.v("Android", "Something went wrong in loadFromMetaData " + t);
            NotificationUtil.clearTheNotification(this);
            clearVibration();
        }
    }

    private void initSound(ImagesMetaData metaData) {
        try{
            // Only the first list item is used: its URI is played, and extraDelay is the pause
            // between repeats.
            ImageItem item = metaData.getList().get(0);
            playSound(item.mUri, item.extraDelay);
        }catch (Throwable t){
            Log.v("Android", "something wrong initVibrate");
        }
    }

    private void playSound(final Uri uri, final long extraDelay) {
        try{
            if (BackgroundServiceNotifier.getInstance().isActive()){
                // A new player is created for every repeat and kept in mediaPlayer, so that
                // clearSound can stop the one currently playing.
                mediaPlayer = MediaPlayer.create(this, uri);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try{
                            // Each player is released as soon as it finishes, and the next play is
                            // posted after extraDelay milliseconds only while the service is
                            // active; for example, extraDelay 2000 gives a two-second gap between
                            // plays.
                            mp.release();
                            if (BackgroundServiceNotifier.getInstance().isActive()){
                               handler.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       playSound(uri, extraDelay);
                                   }
                               }, extraDelay);

                            }
                        }catch (Throwable t){
                            Log.v("Android", "onCompletion media player BackgroudnService: "+ t);
                        }
                    }
                });
                mediaPlayer.start();
            }
        }catch (Throwable t){
            Log.v("Android", "playSound: "+ t);
        }
    }

    private void initVibrate(ImagesMetaData metaData) {
        try{
            Vibrator vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrate == null || !vibrate.hasVibrator()){
                return;
            }
            ImageItem item = metaData.getList().get(0);
            // mDelay acts as a repeat count here. -1 passes -1, which repeats until stopped, and
            // so does 0. Any other value gives mDelay - 1 extra rounds, so mDelay 3 vibrates three
            // times in all.
            startVibration(vibrate, item.vibrationDuration, item.extraDelay, item.mDelay != -1 ? item.mDelay - 1 : -1);
        }catch (Throwable t){
            Log.v("Android", "something wrong initVibrate");
        }

    }

    private void clearSound() {
        try{
            // Stops only the player kept in mediaPlayer; a repeat already posted on the handler is
            // removed by the callers through removeCallbacksAndMessages.
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }catch (Throwable t){
            Log.v("Android", "clearSound: " + t);
        }

    }


    private void clearVibration() {
        try{
            Vibrator vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrate == null || !vibrate.hasVibrator()){
                return;
            }
            // Cancels the current buzz and interrupts the sleeping thread; the interrupt makes
            // Thread.sleep throw, and the catch returns without starting another round.
            vibrate.cancel();
            if (vibrationThread!=null){
                vibrationThread.interrupt();
            }
        }catch (Throwable t){
            Log.v("Android", "clearVibration: "+t.getMessage());
        }
    }

    private void startVibration(final Vibrator vibrator, final long time, final long delay, final int repeat) {
        // Each round runs on a new thread. It vibrates for time ms, then sleeps for time plus
        // delay so the pause begins after the buzz ends, then starts the next round. For example,
        // time 500 and delay 1000 give a half-second buzz every 1.5 seconds. Repeat -1 loops while
        // the service is active, and a positive repeat counts down to 0.
        vibrationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (BackgroundServiceNotifier.getInstance().isActive()){
                    try{
                        vibrator.vibrate(time);
                        Thread.sleep(delay + time);
                    }catch (Throwable t){
                        return;
                    }
                    if (repeat == -1){
                        startVibration(vibrator, time, delay, repeat);
                    } else if (repeat > 0){
                        startVibration(vibrator, time, delay, repeat - 1);
                    }
                }
            }
        });
        vibrationThread.start();
    }


    /**
     * Each view is added hidden and shown after its item's mDelay through the overlay's
     * postDelayed, so items appear in a staggered order.
     */
    private void initTypeStaticImage(ImagesMetaData metaData) {
        double alpha = metaData.mAlpha;
        List<ImageItem> imageItems = metaData.getList();
        for (final ImageItem item : imageItems) {
            final ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(false);
            imageView.setLayoutParams(item.getLayoutParams());
            imageView.setVisibility(View.GONE);
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            Picasso.with(this).load(item.mDrawableRes).into(imageView);
            rLinearLayout.addView(imageView);
            rLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(View.VISIBLE);
                    if (item.mAnimation != null) {
                        // The item's optional animation starts when the view is shown, not when it
                        // is added.
                        imageView.startAnimation(item.mAnimation.toAnimation());
                    }
                }
            }, item.mDelay);

            // An item alpha above 0 scales the metadata alpha, e.g. 0.5 × 0.8 gives 0.4; 0 or less
            // uses the metadata alpha alone.
            if (item.mAlpha > 0) {
                imageView.setAlpha(((float) item.mAlpha * (float) alpha));
            } else {
                imageView.setAlpha((float) alpha);
            }
        }
    }

    /**
     * Works like initTypeStaticImage, except that the image is loaded from the item's URI rather
     * than a drawable resource.
     */
    private void initBrowseImage(ImagesMetaData metaData) {
        double alpha = metaData.mAlpha;
        List<ImageItem> imageItems = metaData.getList();
        for (final ImageItem item : imageItems) {
            final ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(false);
            imageView.setLayoutParams(item.getLayoutParams());
            imageView.setVisibility(View.GONE);
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            Picasso.with(this).load(item.mUri).into(imageView);
            rLinearLayout.addView(imageView);
            rLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(View.VISIBLE);
                    if (item.mAnimation != null) {
                        imageView.startAnimation(item.mAnimation.toAnimation());
                    }
                }
            }, item.mDelay);

            if (item.mAlpha > 0) {
                imageView.setAlpha(((float) item.mAlpha * (float) alpha));
            } else {
                imageView.setAlpha((float) alpha);
            }
        }
    }

    /**
     * Color items are image views with no image, painted only with the item's background color and
     * shown after mDelay like the image types.
     */
    private void initTypeColor(ImagesMetaData metaData) {
        double alpha =  metaData.mAlpha;
        List<ImageItem> imageItems = metaData.getList();
        for (final ImageItem item : imageItems) {
            final ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(item.getLayoutParams());
            imageView.setBackgroundColor(item.mColor);

            if (item.mAlpha > 0) {
                imageView.setAlpha(((float) item.mAlpha * (float) alpha));
            } else {
                imageView.setAlpha((float) alpha);
            }
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            imageView.setVisibility(View.GONE);

            rLinearLayout.addView(imageView);
            rLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(View.VISIBLE);
                    if (item.mAnimation != null) {
                        imageView.startAnimation(item.mAnimation.toAnimation());
                    }
                }
            }, item.mDelay);
        }
    }

    private void initTypeGIFImage(ImagesMetaData metaData) {
        double alpha =  metaData.mAlpha;
        List<ImageItem> imageItems = metaData.getList();
        for (final ImageItem item : imageItems) {
            // GIF items load their resource straight into a GifImageView instead of through
            // Picasso, then follow the same hidden-then-shown order.
            final GifImageView gifImageView = new GifImageView(this);
            gifImageView.setFreezesAnimation(true);
            gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            gifImageView.setAdjustViewBounds(false);
            gifImageView.setLayoutParams(item.getLayoutParams());
            gifImageView.setVisibility(View.GONE);
            gifImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            gifImageView.setImageResource(item.mDrawableRes);
            rLinearLayout.addView(gifImageView);
            rLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gifImageView.setVisibility(View.VISIBLE);
                    if (item.mAnimation != null) {
                        gifImageView.startAnimation(item.mAnimation.toAnimation());
                    }
                }
            }, item.mDelay);

            if (item.mAlpha > 0) {
                gifImageView.setAlpha(((float) item.mAlpha * (float) alpha));
            } else {
                gifImageView.setAlpha((float) alpha);
            }

        }
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A MATCH_PARENT, translucent TYPE_SYSTEM_OVERLAY window with FLAG_LAYOUT_IN_SCREEN and
        // FLAG_LAYOUT_NO_LIMITS, so the overlay spans the whole screen.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(rLinearLayout, params);
    }

    private void initWidthAndHeigh() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // The flag is cleared first, so a pending sound restart or vibration round sees the
            // service as inactive and stops.
            BackgroundServiceNotifier.getInstance().setIsActive(false);
            if (rLinearLayout != null) {
                rLinearLayout.removeAllViews();
                windowManager.removeView(rLinearLayout);
            }
            NotificationUtil.clearTheNotification(this);
            handler.removeCallbacksAndMessages(null);
            unregisterReceiver(mybroadcast);
        } catch (Throwable t){
            Log.v("Android", "Something went wrong in onDestroy in BackgroundService "+t );
        }
        // Vibration and sound are cleared outside the try, so they still run when an earlier step,
        // such as unregistering the receiver, throws.
        clearVibration();
        clearSound();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Clears the views, vibration and sound of a previous start so a restart does not run two
            // pranks at once.
            rLinearLayout.removeAllViews();
            clearVibration();
            clearSound();
            handler.removeCallbacksAndMessages(null);
            // The stored JSON is parsed on every start, so the latest saved prank replaces the one
            // running; a missing or malformed value throws and is only logged.
            ImagesMetaData metaData = ImagesMetaData.fromJSON(new JSONObject(
                       SharedPrefUtils.getStringFromPref( "IMAGE_META_DATA" ) ));
            loadFromMetaData(metaData);
            if (metaData.mTimeStamp > 0){
                // mTimeStamp is used as a duration added to the current time, e.g. 60000 schedules
                // the cancel intent one minute from now.
                RDialogs.scheduleCancelIntent(this, metaData.mTimeStamp+ System.currentTimeMillis());
            }
        }catch (Throwable t){
            Log.v("Android", "Error loadingFroMMetadata "+t);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * On the fifth screen-on event the service stops itself, which runs onDestroy and removes the
     * overlay.
     */
    BroadcastReceiver mybroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            screenOnCounts++;
            if (screenOnCounts >= 5){
                stopSelf();
            }
        }
    };

    private void registerReceiver() {
        // Registered in code because ACTION_SCREEN_ON is delivered only to receivers registered
        // this way; onDestroy unregisters it.
        registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public String getMetaDataFromPrefs(){
       // Reads IMAGE_META_DATA from the default shared preferences and returns null when it is
       // absent; onStartCommand reads the same key through SharedPrefUtils instead.
       return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("IMAGE_META_DATA",null);
    }
}
