/*
 * Exercises three toolkit pieces on a bare FragmentActivity: the rate-app dialog, the simple
 * result dialog and BBList. rate shows the dialog, taps its positive button and returns the intent
 * that button started. This lets one test compare the store link before and after a browser can
 * resolve the web page. The other tests check the dialog's result code and the list's binding and
 * tap reporting.
 */
package com.syleria;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cysavio.meat.fragments.RateAppDialogFragment;
import com.cysavio.toolkit.BBList;
import com.cysavio.toolkit.BBListListener;
import com.cysavio.toolkit.BBSimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One example of use of each library piece no screen of the app opens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own activity.
     */
    private final FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private Intent rate() {
        // The idle lets the fragment transaction run and show the dialog before the latest alert
        // is looked up.
        RateAppDialogFragment.newInstance().show(page.getSupportFragmentManager(), RateAppDialogFragment.RATE_APP_TAG);
        AppDriver.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Give Us Feedback", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertFalse(dialog.isShowing());
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebStorePage() {
        // On the first call activity checking is off, so the market link is started even though
        // nothing resolves it. After checkActivities(true), starting an intent that nothing
        // resolves fails. Only the web URL has a resolver, so rate must fall back to it.
        assertEquals("market://details?id=com.syleria", rate().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.syleria";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, rate().getDataString());
    }

    @Test
    public void simpleDialogShowsItsTextsAndAnswersItsButton() {
        BBSimpleDialog.launchDialogForResult(page, "Saved", "Your list is saved.", 0, 0);
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The launch only records the intent, so the dialog activity is built from that intent
        // here.
        BBSimpleDialog dialog = Robolectric.buildActivity(BBSimpleDialog.class, intent).setup().get();
        assertEquals("[Saved, Your list is saved.]", AppDriver.texts(dialog.getWindow().getDecorView()).toString());
        dialog.findViewById(com.cysavio.toolkit.R.id.okButton).performClick();
        assertTrue(dialog.isFinishing());
        // Clicking OK must finish the dialog and set its button result code.
        assertEquals(BBSimpleDialog.BUTTON_RESULT_CODE, shadowOf(dialog).getResultCode());
    }

    @Test
    public void listBindsEachItemThroughItsListenerAndReportsTaps() {
        List<Integer> tapped = new ArrayList<>();
        BBList list = new BBList(page, null);
        // populateView upper-cases each item, so the texts read RED, NAVY, ROSE only if binding
        // goes through this listener.
        list.initialize(Arrays.asList("Red", "Navy", "Rose"), android.R.layout.simple_list_item_1, new BBListListener() {
            @Override
            public <T> void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                tapped.add(pos);
            }

            @Override
            public <T> void populateView(T item, View view) {
                ((TextView) view).setText(item.toString().toUpperCase());
            }
        });
        page.setContentView(list);
        AppDriver.idle(100);
        assertEquals("[RED, NAVY, ROSE]", AppDriver.texts(list).toString());
        // Clicking the child at position 1 must report position 1, and only once.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList(1), tapped);
    }
}
