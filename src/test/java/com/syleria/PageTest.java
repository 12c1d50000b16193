/*
 * Checks how pages report things to the user and cope with odd replies: messages and alerts shown
 * as toasts, a question before leaving the root page, a server error that closes the failed page
 * behind a dialog, an HTML reply loaded into a WebView, and an unknown widget type dropped from
 * its section. Most tests open the /nav page from the home page, tap its tagged actions, then read
 * toasts, dialogs or the page that follows.
 */
package com.syleria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.syleria.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * Reads only the page's layout, so toast and dialog texts never appear in these lists.
     */
    private static List<String> texts(Activity page) {
        return AppDriver.texts(((BasePageActivity) page).getPageLayout());
    }

    @Test
    public void pageMessagesAndAlertsShowAsToasts() {
        Activity nav = AppDriver.push(AppDriver.launch(), "/nav");
        AppDriver.tap(nav, "message");
        // The message shows as a toast, and the page stays where it was, still reading Navigation
        // 1.
        assertEquals("Saved. Your bag holds 0 items.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(nav).contains("Navigation 1"));

        AppDriver.tap(nav, "alert");
        Activity alert = AppDriver.follow(nav);
        // The alert's title and message are joined by a newline into one toast, and the alert also
        // opens a page of its own.
        assertEquals("Heads up\nSale prices end on Sunday.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(alert).contains("Alert page"));
    }

    @Test
    public void backFromTheRootPageAsksBeforeLeaving() {
        Activity home = AppDriver.launch();
        home.onBackPressed();
        // idle lets the main looper run queued work, so each dialog step is settled before it is
        // checked.
        AppDriver.idle(300);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage());
        // The negative button closes the dialog and keeps the app open; the positive button below
        // finishes the root page.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(300);
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        AppDriver.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(300);
        assertTrue(home.isFinishing());
    }

    @Test
    public void serverErrorsHtmlRepliesAndUnknownWidgets() {
        Activity nav = AppDriver.push(AppDriver.launch(), "/nav");
        AppDriver.tap(nav, "error");
        Activity failed = AppDriver.follow(nav);
        // The failed page finishes itself only once the error reply is back, so the test waits for
        // that before reading the dialog.
        AppDriver.await(failed::isFinishing);
        assertEquals("The shop could not answer this request. Please try again later.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(nav.isFinishing());

        AppDriver.tap(nav, "html");
        BasePageActivity html = (BasePageActivity) AppDriver.follow(nav);
        ViewGroup content = (ViewGroup) html.getPageLayout().findViewById(R.id.bbmeat_widget_container);
        // The HTML reply is loaded as data with the /html address as base URL, so relative links
        // in it resolve against the server.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data.contains("<h1>Our stores</h1>"));
        assertEquals(ShopServer.BASE + "/html", loaded.baseUrl);

        AppDriver.tap(nav, "unknown");
        BasePageActivity unknown = (BasePageActivity) AppDriver.follow(nav);
        ViewGroup section = (ViewGroup) ((ViewGroup) unknown.getPageLayout().findViewById(R.id.bbmeat_widget_container)).getChildAt(0);
        // Only the two known widgets get views; the unknown one adds nothing to the section, not
        // even a placeholder.
        assertEquals(2, section.getChildCount());
        assertTrue(texts(unknown).contains("Before the unknown widget") && texts(unknown).contains("After the unknown widget"));
    }
}
