package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView, whose native decoder does not load on the JVM:
 * a plain ImageView, so a GIF resource shows its first frame and never animates.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * Nothing to freeze: this stand-in never animates.
     */
    public void setFreezesAnimation(boolean freezesAnimation) {
    }
}
