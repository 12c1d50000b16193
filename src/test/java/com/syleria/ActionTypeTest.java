/*
 * Checks how the framework turns an action JSON into a tap. Each test opens a page built from
 * inline JSON and taps or chooses rows by tag or text. It then reads Robolectric's queue of
 * started activities, where getNextStartedActivity pops one intent at a time or returns null.
 */
package com.syleria;

import android.app.Activity;
import android.content.Intent;

import com.cysavio.meat.AppConstants;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.syleria.pagetypes.NMRProductPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionTypeTest {

    /**
     * Builds a Button row tagged with id, with the action object spliced in raw, so action must
     * already be valid JSON.
     */
    private static String button(String id, String action) {
        return "{\"type\":\"Button\",\"id\":\"" + id + "\",\"imageSource\":[{\"src\":\"/img/" + id + ".png\"}],\"action\":" + action + "}";
    }

    @Test
    public void navigationPushStartsThePageTypeItNamesAndUnknownActionsDoNothing() {
        Activity page = AppDriver.open("Page", "{\"sections\":[{\"rows\":["
                + button("product", "{\"type\":\"navigation\",\"method\":\"push\",\"target\":\"/product/100\",\"pageType\":\"ProductPage\"}") + ","
                + button("inline", "{\"type\":\"navigation\",\"method\":\"push\",\"page\":{\"sections\":[{\"rows\":[{\"type\":\"TextBlock\",\"title\":\"Inline page\"}]}]}}") + ","
                + button("home", "{\"type\":\"navigation\",\"method\":\"push\",\"target\":\"/\",\"clearStack\":true}") + ","
                + button("teleport", "{\"type\":\"teleport\",\"method\":\"push\",\"target\":\"/\"}") + ","
                + button("jump", "{\"type\":\"navigation\",\"method\":\"jump\",\"target\":\"/\"}") + "]}]}");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // An unknown action type binds no click listener at all.
        assertFalse(page.getWindow().getDecorView().findViewWithTag("teleport").hasOnClickListeners());
        // Tapping an action with an unknown method starts no activity.
        AppDriver.tap(page, "jump");
        assertNull(app.getNextStartedActivity());

        AppDriver.tap(page, "product");
        Intent product = app.getNextStartedActivity();
        // pageType ProductPage resolves to the app's own product activity, with target as the page
        // URL.
        assertEquals(NMRProductPageActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("/product/100", product.getStringExtra(AppConstants.PAGE_URL));

        // A page given inline instead of a target opens as a form page showing that JSON.
        AppDriver.tap(page, "inline");
        Activity inline = AppDriver.follow(page);
        assertEquals(FormPageActivity.class, inline.getClass());
        assertTrue(AppDriver.texts(inline.getWindow().getDecorView()).contains("Inline page"));

        AppDriver.tap(page, "home");
        Intent home = app.getNextStartedActivity();
        assertEquals(FormPageActivity.class.getName(), home.getComponent().getClassName());
        // clearStack replaces the task and marks the page as root.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(home.getBooleanExtra(AppConstants.ROOT_PAGE, false));
    }

    @Test
    public void aChosenSelectItemNavigatesOnceAndARowWithAStringActionStillRunsItsOwnTap() {
        Activity page = AppDriver.open("Page", "{\"sections\":[{\"rows\":["
                + "{\"type\":\"Select\",\"id\":\"pick\",\"title\":\"Pick\",\"items\":[{\"type\":\"SelectItem\",\"title\":\"Help\",\"value\":\"help\","
                + "\"didSelectAction\":{\"type\":\"navigation\",\"method\":\"push\",\"target\":\"/help\"}}]},"
                + "{\"type\":\"EventRow\",\"title\":\"Spring event\",\"banner_url\":\"/img/event-spring.png\",\"action\":\"none\"}]}]}");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // Choosing the item runs its didSelectAction; the second poll returning null shows the
        // push happened only once.
        AppDriver.choose(page, "pick", "help");
        assertEquals("/help", app.getNextStartedActivity().getStringExtra(AppConstants.PAGE_URL));
        assertNull(app.getNextStartedActivity());

        // The row's action is a plain string, yet its own tap listener still stores banner_url.
        AppDriver.tapText(page, "Spring event");
        assertEquals("/img/event-spring.png", MainApplication.sBannerUrl);
    }
}
