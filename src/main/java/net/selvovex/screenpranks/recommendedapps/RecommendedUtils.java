package net.selvovex.screenpranks.recommendedapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RecommendedUtils {

    /**
     * Opens the store page of the given app id.
     */
    public static void showGooglePlayLink(Context context, String id) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
    }
}
