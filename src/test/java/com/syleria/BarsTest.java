/*
 * Checks the page chrome the framework builds from the app config: the tab bar, the navigation bar
 * and both sliding drawers. Images are compared by colour. shown waits for an image view's bitmap
 * and reads its first pixel, while colour decodes the same server image the way the loader does,
 * so both sides match. Drawer contents are read through AppDriver.texts of the window, and the
 * first drawer test shows they are absent from it while closed.
 */
package com.syleria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.ShopPageActivity;
import com.cysavio.meat.pagetypes.StorePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.syleria.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The page's bars and drawers (tab bar, navigation bar, sliding drawers) and the images they and the home page show. */
@RunWith(RobolectricTestRunner.class)
public class BarsTest {

    /** The colour an image view shows, once its image has loaded. */
    private static int shown(View view) {
        ImageView image = (ImageView) view;
        // Waits until the loader has set a decoded bitmap, since before that the drawable is of
        // another type or null.
        AppDriver.await(() -> image.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** The colour of a server image, decoded as the app's image loader decodes it. */
    private static int colour(String image) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 keeps fewer bits per channel than ARGB_8888, so decoding with the loader's
        // config keeps the two pixels equal.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream in = new URL(ShopServer.BASE + "/img/" + image + "@2x.png").openStream()) {
            return BitmapFactory.decodeStream(in, null, options).getPixel(0, 0);
        }
    }

    @Test
    public void tappingATabOpensItsPageWithTheTabSelected() throws Exception {
        Activity home = AppDriver.launch();
        ViewGroup tabs = home.findViewById(R.id.bbmeat_tabbar);
        // The tab bar sits directly in the page layout, not elsewhere in the window.
        assertSame(((BasePageActivity) home).getPageLayout(), tabs.getParent());
        // Tab 1 is the shop tab, which shows its unselected image on the home page.
        assertEquals(colour("tab-shop"), shown(tabs.getChildAt(1)));

        tabs.getChildAt(1).performClick();
        BasePageActivity shop = (BasePageActivity) AppDriver.follow(home);
        assertEquals(ShopPageActivity.class, shop.getClass());
        assertTrue(AppDriver.texts(shop.getPageLayout()).contains("All products"));
        ViewGroup shopTabs = shop.findViewById(R.id.bbmeat_tabbar);
        // On the shop page the same tab shows its selected image, while home shows its plain one.
        assertEquals(colour("tab-shop-on"), shown(shopTabs.getChildAt(1)));
        assertEquals(colour("tab-home"), shown(shopTabs.getChildAt(0)));
    }

    @Test
    public void tabBarTakesTheHeightTheConfigGives() {
        Activity home = AppDriver.launch();
        // The config's tabBar.size.height is 49
        assertEquals(MeatUtils.dpToPx(49, home), home.findViewById(R.id.bbmeat_tabbar).getLayoutParams().height);
    }

    @Test
    public void navigationBarShowsTitleItemsAndTheConfigColours() throws Exception {
        BasePageActivity help = (BasePageActivity) AppDriver.push(AppDriver.launch(), "/help");
        View bar = help.findViewById(R.id.bbmeat_navigation_bar);
        assertEquals("Help", ((TextView) bar.findViewById(R.id.center_nav_title)).getText().toString());
        // navigationBar.tintColor names the config colour "primary"; its backgroundImage lies over it
        assertEquals(0xFFC8102E, ((ColorDrawable) bar.getBackground()).getColor());
        // The background image view is checked separately from the colour beneath it.
        assertEquals(colour("navbar"), shown(bar.findViewById(R.id.navbar_background)));
        ViewGroup left = bar.findViewById(R.id.left_nav_buttons), right = bar.findViewById(R.id.right_nav_buttons);
        assertEquals(colour("icon-menu"), shown(left.getChildAt(0)));
        assertEquals(colour("icon-account"), shown(right.getChildAt(0)));
        // The right side holds two buttons; only the first, the account icon, is checked by image.
        assertEquals(2, right.getChildCount());
    }

    @Test
    public void drawersToggleShowTheRemoteLeftMenuAndOpenTargets() {
        BasePageActivity home = (BasePageActivity) AppDriver.launch();
        View left = ((ViewGroup) home.findViewById(R.id.left_nav_buttons)).getChildAt(0);
        View right = ((ViewGroup) home.findViewById(R.id.right_nav_buttons)).getChildAt(0);
        View window = home.getWindow().getDecorView();
        List<String> closed = AppDriver.texts(window);
        // Before any toggle, neither drawer's rows are among the window's texts.
        assertFalse(closed.toString(), closed.contains("FIND A STORE") || closed.contains("LOGIN"));

        // Each nav button toggles its drawer: the left one the main menu, the right one the
        // secondary menu.
        left.performClick();
        assertTrue(home.menu.isMenuShowing());
        List<String> texts = AppDriver.texts(window);
        // The left menu mixes fixed rows with category rows loaded from the server.
        assertTrue(texts.toString(), texts.containsAll(List.of("HOME", "Dresses", "Bags", "FIND A STORE", "EMAIL US")));
        left.performClick();
        assertFalse(home.menu.isMenuShowing());
        assertFalse(AppDriver.texts(window).contains("FIND A STORE"));

        right.performClick();
        assertTrue(home.menu.isSecondaryMenuShowing());
        assertTrue(AppDriver.texts(window).contains("LOGIN"));
        right.performClick();
        assertFalse(home.menu.isSecondaryMenuShowing());

        left.performClick();
        // Tapping a drawer row closes the drawer and opens the row's target.
        AppDriver.tapText(home, "FIND A STORE");
        assertFalse(home.menu.isMenuShowing());
        BasePageActivity stores = (BasePageActivity) AppDriver.follow(home);
        assertEquals(StorePageActivity.class, stores.getClass());
        assertTrue(AppDriver.texts(stores.getPageLayout()).contains("Midtown"));
    }

    @Test
    public void homePageShowsItsBannerAndCategoryImages() throws Exception {
        BasePageActivity home = (BasePageActivity) AppDriver.launch();
        // The first ViewPager is the banner carousel, and its first image view is the banner being
        // shown.
        View carousel = AppDriver.first(home.getPageLayout(), v -> v instanceof ViewPager);
        assertEquals(colour("banner-summer"), shown(AppDriver.first(carousel, v -> v instanceof ImageView)));
        // A category's image is the first image view under the same parent as its title text.
        View dresses = AppDriver.first(home.getPageLayout(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Dresses"));
        assertEquals(colour("cat-dresses"), shown(AppDriver.first((View) dresses.getParent(), v -> v instanceof ImageView)));
    }
}
