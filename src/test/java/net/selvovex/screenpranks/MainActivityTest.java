/*
 * Robolectric tests of MainActivity's buttons. The start button must start BackgroundService. The
 * recommended-apps dialog must list its apps, open a store link for each cell and close on OK, and
 * it must gain one entry in the Romanian locale.
 */
package net.selvovex.screenpranks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Locale;

import net.selvovex.screenpranks.services.BackgroundService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new test instance per method, so each test gets a fresh activity that
     * setupActivity has already taken through create, start and resume.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * Restores the locale that the Romanian test changes, so the tests after it see the default
     * list.
     */
    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void startButtonStartsThePrankService() {
        activity.findViewById(R.id.start_prank_button).performClick();

        // Pops the recorded startService intent; only its target component is checked.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recommendedAppsDialogListsAppsOpensTheirStorePageAndClosesOnOk() {
        RecyclerView grid = showDialog().findViewById(R.id.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Position 1 is the second cell, which must already be bound after the dialog lays out.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
        assertEquals("Whistle to Find Phone 2", ((TextView) cell.itemView.findViewById(R.id.text_textView)).getText());
        assertEquals("Whistle!", ((TextView) cell.itemView.findViewById(R.id.description_textView)).getText());

        cell.itemView.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store uri carries the app id and a referrer parameter.
        assertEquals(Uri.parse("market://details?id=com.hammerdrill.islik2&referrer=ekransakalari"), market.getData());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.card_view_ok).performClick();
        // The dismissal runs through the main looper, so the looper is idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void romanianLocaleAddsOneApp() {
        // Set before the dialog is built, because the list is expected to follow the default
        // locale at creation.
        Locale.setDefault(new Locale("ro"));
        RecyclerView grid = showDialog().findViewById(R.id.recyclerView);
        assertEquals(5, grid.getAdapter().getItemCount());

        // In this locale the extra app sits at position 3.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Uri.parse("market://details?id=com.hammerdrill.ucanadamsabri&referrer=ekransakalari"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    private Dialog showDialog() {
        activity.findViewById(R.id.recommended_apps_button).performClick();
        // The fragment transaction runs on the main looper, so idling it lets getLatestDialog find
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
