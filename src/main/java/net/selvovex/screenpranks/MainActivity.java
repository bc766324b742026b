/*
 * Wires the two buttons of the main layout. One sends a plain start command to BackgroundService,
 * and the other opens the recommended-apps dialog as a fragment.
 */
package net.selvovex.screenpranks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.selvovex.screenpranks.recommendedapps.RecommendedAppsDialog;
import net.selvovex.screenpranks.services.BackgroundService;

/**
 * Starts the prank stored under IMAGE_META_DATA, or shows the recommended apps.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.start_prank_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, because the tests write the prank to preferences
                // before this start command.
                startService(new Intent(MainActivity.this, BackgroundService.class));
            }
        });
        findViewById(R.id.recommended_apps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown through the support fragment manager under the tag
                // recommended_apps.
                RecommendedAppsDialog.createDialog(MainActivity.this)
                        .show(getSupportFragmentManager(), "recommended_apps");
            }
        });
    }
}
