/*
 * Holds the data for one recommended-app grid cell: an ID, a title, a description, a drawable
 * resource ID and the click listener that the adapter attaches to its row.
 */
package net.selvovex.screenpranks.recommendedapps;

import android.view.View;

public class RecommendedItem {

    public long id;
    public String title;
    public int drawableResID;
    public View.OnClickListener clickListener;
    public String description;

  public RecommendedItem(long id, String title, String description, int drawableResID, View.OnClickListener listener) {
        this.id = id;
        this.title = title;
        this.drawableResID = drawableResID;
        this.clickListener=listener;
        this.description=description;
    }
}
