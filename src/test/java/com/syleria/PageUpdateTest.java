/*
 * Starts pages through AppDriver and watches them change without a new activity. One test scrolls
 * the shop grid to its end and back, checking the item count; the other taps /nav actions that set
 * a field, hide a view and swap one section for another. All checks read counts and texts from the
 * live layout after each step.
 */
package com.syleria;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.cysavio.meat.PageFactory;
import com.cysavio.meat.pagetypes.BasePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pages changed in place: the product grid loading more at its end, and update actions on widgets and sections. */
@RunWith(RobolectricTestRunner.class)
public class PageUpdateTest {

    @Test
    public void productGridLoadsTheNextPagesAtItsEnd() {
        // The shop page for all products is started directly by intent, skipping the home page's
        // taps.
        BasePageActivity shop = (BasePageActivity) AppDriver.start(PageFactory.createRequestPageIntent(AppDriver.launch(), "ShopPage", "/category/all"));
        GridView grid = (GridView) AppDriver.first(shop.getPageLayout(), v -> v instanceof GridView);
        // Four products a page: the grid's end comes into view at once, and each page's BaseTrigger names the next
        AppDriver.await(() -> grid.getCount() == 12);
        // Scrolling to the last item and back must keep 12 items, so reaching the end again loads
        // nothing more and the earlier items stay in the adapter.
        grid.setSelection(11);
        AppDriver.idle(300);
        assertTrue(AppDriver.texts(grid).toString(), AppDriver.texts(grid).contains("Leather Tote"));
        grid.setSelection(0);
        AppDriver.idle(1000);
        assertTrue(AppDriver.texts(grid).contains("Red Wrap Dress"));
        assertEquals(12, grid.getCount());
    }

    @Test
    public void updateActionsChangeWidgetsAndReplaceASection() {
        BasePageActivity nav = (BasePageActivity) AppDriver.push(AppDriver.launch(), "/nav");
        View page = nav.getPageLayout();
        ViewGroup content = page.findViewById(R.id.bbmeat_widget_container);
        // The count is taken before replace to show that the section is swapped, not added.
        int sections = content.getChildCount();
        AppDriver.tap(nav, "fill");
        // fill sets the note field's text and hides the view tagged hideMe in one tap.
        assertEquals("Filled in", ((EditText) page.findViewWithTag("note")).getText().toString());
        assertEquals(View.GONE, page.findViewWithTag("hideMe").getVisibility());

        AppDriver.tap(nav, "replace");
        List<String> texts = AppDriver.texts(page);
        assertTrue(texts.toString(), texts.contains("Section replaced"));
        assertFalse(texts.contains("This section will be replaced"));
        assertEquals(sections, content.getChildCount());
        // Checking the third child ties the new text to a place in the container, not only to the
        // page.
        assertTrue(AppDriver.texts(content.getChildAt(2)).contains("Section replaced"));
    }
}
