/*
 * Reads one animation description from JSON and builds an Android view Animation from it; any kind
 * other than translate, rotate or scale falls back to alpha.
 */
package net.selvovex.screenpranks.data;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.json.JSONObject;

/**
 * The animation an item starts when it shows: translate (x in px), rotate (degrees), scale or
 * alpha, from one value to another.
 */
public class ImageAnimation {

    private final String kind;
    private final float from;
    private final float to;
    private final long duration;
    private final int repeatCount;

    ImageAnimation(JSONObject json) {
        // optString gives "" when kind is absent, so the switch never sees null and takes the
        // alpha branch.
        kind = json.optString("kind");
        from = (float) json.optDouble("from", 0);
        to = (float) json.optDouble("to", 0);
        // An absent duration or repeatCount defaults to 0: a zero-length run that plays once. The
        // tests pass -1 for endless repeat.
        duration = json.optLong("duration");
        repeatCount = json.optInt("repeatCount");
    }

    public Animation toAnimation() {
        Animation animation;
        switch (kind) {
            case "translate":
                // Moves along x only, while y stays 0. For example, from 0 to 100 slides the view
                // 100 px to the right.
                animation = new TranslateAnimation(from, to, 0, 0);
                break;
            case "rotate":
                // The pivot sits at half the view's width and height, so a rotation from 0 to 360
                // spins the view in place.
                animation = new RotateAnimation(from, to,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            case "scale":
                // Uses the same factor on both axes, about the view's centre.
                animation = new ScaleAnimation(from, to, from, to,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            default:
                animation = new AlphaAnimation(from, to);
        }
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        return animation;
    }
}
