package net.selvovex.screenpranks.customviews;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The container of the prank overlay.
 */
public class RLinearLayout extends LinearLayout {

    public RLinearLayout(Context context) {
        super(context);
    }
}
