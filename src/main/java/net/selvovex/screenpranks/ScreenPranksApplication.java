/*
 * Hands the application context to SharedPrefUtils once, when the process starts.
 */
package net.selvovex.screenpranks;

import android.app.Application;

import net.selvovex.screenpranks.util.SharedPrefUtils;

public class ScreenPranksApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefUtils.init(this);
    }
}
