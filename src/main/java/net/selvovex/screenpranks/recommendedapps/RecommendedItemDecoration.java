/*
 * Gives every grid cell an equal inset, which is converted once from screen density.
 */
package net.selvovex.screenpranks.recommendedapps;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of the recommended-apps grid by 8dp on each side.
 */
public class RecommendedItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public RecommendedItemDecoration(Context context) {
        // Converts dp to px. On a density-2.0 screen, 8 * 2 = 16 px, and rounding keeps the value
        // whole.
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same inset on all four sides puts neighbouring cells 2 * space apart.
        outRect.set(space, space, space, space);
    }
}
