package net.selvovex.screenpranks.data;

import android.net.Uri;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * One image, colour block, vibration or sound of a prank.
 */
public class ImageItem {

    public int mDrawableRes;
    public Uri mUri;
    /** ms before the item shows; for a vibration, the number of vibrations. */
    public int mDelay;
    public double mAlpha;
    public int mColor;
    public long vibrationDuration;
    public long extraDelay;
    public ImageAnimation mAnimation;
    private final int width;
    private final int height;
    private final int x;
    private final int y;

    ImageItem(JSONObject json) {
        mDrawableRes = json.optInt("drawableRes");
        String uri = json.optString("uri", null);
        mUri = uri == null ? null : Uri.parse(uri);
        mDelay = json.optInt("delay");
        mAlpha = json.optDouble("alpha", 0);
        mColor = json.optInt("color");
        vibrationDuration = json.optLong("vibrationDuration");
        extraDelay = json.optLong("extraDelay");
        JSONObject animation = json.optJSONObject("animation");
        mAnimation = animation == null ? null : new ImageAnimation(animation);
        width = json.optInt("width", LinearLayout.LayoutParams.MATCH_PARENT);
        height = json.optInt("height", LinearLayout.LayoutParams.MATCH_PARENT);
        x = json.optInt("x");
        y = json.optInt("y");
    }

    /**
     * The item's size and place on the overlay in px; the whole screen when its JSON gives none.
     */
    public LinearLayout.LayoutParams getLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(x, y, 0, 0);
        return params;
    }
}
