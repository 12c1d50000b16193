/*
 * Drives the shop app through Robolectric to check page navigation: a category tap that opens a
 * shop page, pushing, popping and returning to the root, reloading a page in place, swapping its
 * content for a web view, and dismissing a chain of modal pages. Each test starts from
 * AppDriver.launch, then alternates taps on tagged or titled views with AppDriver.follow, which
 * hands back the page the last tap opened. The assertions therefore run against whichever page is
 * on top at that step, and the texts helper reads its visible strings.
 */
package com.syleria;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysavio.meat.AppConstants;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.ShopPageActivity;
import com.syleria.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Casting to BasePageActivity keeps the text read to the page's own layout rather than its
     * whole window.
     */
    private static List<String> texts(Activity page) {
        return AppDriver.texts(((BasePageActivity) page).getPageLayout());
    }

    @Test
    public void tappingACategoryOpensItsPageOfWidgets() {
        Activity home = AppDriver.launch();
        AppDriver.tapText(home, "Dresses");
        Activity shop = AppDriver.follow(home);
        assertEquals(ShopPageActivity.class, shop.getClass());
        List<String> texts = texts(shop);
        // The sort label, a product name and its price must all appear; the list itself is the
        // failure message, so a miss shows what was drawn.
        assertTrue(texts.toString(), texts.contains("Price: low to high") && texts.contains("Red Wrap Dress") && texts.contains("$60.00"));
        // A product from outside the Dresses category must not show on its page.
        assertFalse(texts.contains("Silk Blouse"));
    }

    @Test
    public void pushBackPopAndPopToRoot() {
        Activity nav = AppDriver.push(AppDriver.launch(), "/nav");
        AppDriver.tap(nav, "push");
        Activity second = AppDriver.follow(nav);
        assertTrue(texts(second).toString(), texts(second).contains("Navigation 2"));
        // Back on a pushed page finishes it straight away, unlike the root page in PageTest, which
        // asks first.
        second.onBackPressed();
        assertTrue(second.isFinishing());

        // The first page is still there, so it can push again, and pop on the pushed page finishes
        // only that page.
        AppDriver.tap(nav, "push");
        Activity third = AppDriver.follow(nav);
        AppDriver.tap(third, "pop");
        assertTrue(third.isFinishing());
        assertFalse(nav.isFinishing());

        // popRoot starts the home page with new-task and clear-task flags, which empties the back
        // stack instead of finishing pages one by one.
        AppDriver.tap(nav, "popRoot");
        Intent root = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, root.getFlags());
        BasePageActivity home = (BasePageActivity) AppDriver.follow(nav);
        assertTrue(home.isRoot);
        assertTrue(texts(home).contains("New arrivals"));
    }

    @Test
    public void reloadAndWebviewReplaceThePageContent() {
        BasePageActivity nav = (BasePageActivity) AppDriver.push(AppDriver.launch(), "/nav");
        // reload fetches the page again: its counter goes from 1 to 2, and the replaceable section
        // appears once, so the old content was replaced, not appended to.
        AppDriver.tap(nav, "reload");
        List<String> texts = texts(nav);
        assertTrue(texts.toString(), texts.contains("Depth 1, page loaded 2 times"));
        assertEquals(1, Collections.frequency(texts, "This section will be replaced"));

        // webview swaps the widget container's content for a single WebView loading the /html
        // address on the test server.
        AppDriver.tap(nav, "webview");
        ViewGroup content = (ViewGroup) nav.getPageLayout().findViewById(R.id.bbmeat_widget_container);
        assertEquals(1, content.getChildCount());
        assertEquals(ShopServer.BASE + "/html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void dismissClosesTheWholeModalChain() {
        Activity nav = AppDriver.push(AppDriver.launch(), "/nav");
        AppDriver.tap(nav, "modal");
        BasePageActivity modal = (BasePageActivity) AppDriver.follow(nav);
        // A modal page draws no tab bar.
        assertTrue(modal.isModal);
        assertNull(modal.findViewById(R.id.bbmeat_tabbar));
        assertTrue(texts(modal).contains("Navigation 2"));

        // Pages pushed from inside a modal are started for a result with MODAL_RESULT, which is
        // how a dismiss further in reaches back to the modal.
        AppDriver.tap(modal, "push");
        assertEquals(AppConstants.MODAL_RESULT, shadowOf(modal).peekNextStartedActivityForResult().requestCode);
        Activity inner = AppDriver.follow(modal);
        AppDriver.tap(inner, "dismiss");
        assertTrue(inner.isFinishing());
        // deliver hands the inner page's result to the modal, which then finishes too, while the
        // page that opened it stays.
        AppDriver.deliver(modal, inner);
        assertTrue(modal.isFinishing());
        assertFalse(nav.isFinishing());
    }
}
