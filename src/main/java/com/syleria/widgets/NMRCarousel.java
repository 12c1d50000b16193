/*
 * Builds a paged carousel. Each JSON item, up to 20, is built by the handler registry, the items
 * are grouped into horizontal rows of itemsPerPage, and the rows become the pages of a ViewPager
 * with an underline indicator. prepareWidget stores the inner pager container, and setProperties
 * later applies margin and padding to it, so setProperties must run after prepareWidget.
 */
package com.syleria.widgets;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.components.DefaultPagerAdapter;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

public class NMRCarousel extends WidgetHandler {

    protected LinearLayout carouselContainer;

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent,
            JsonObject json) throws Exception {
        LinearLayout carouselWidget = (LinearLayout) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_carousel_widget, parent, false);
        ViewPager vp = (ViewPager) carouselWidget.findViewById(R.id.bbmeat_viewpager);
        this.carouselContainer = (LinearLayout) carouselWidget.findViewById(R.id.pager_container);

        // Defaults to one item per page; the JSON value must be at least 1, because the modulo
        // below throws ArithmeticException for zero.
        int itemsPerPage = 1;

        if (json.has("itemsPerPage")) {
            itemsPerPage = json.get("itemsPerPage").getAsInt();
        }

        if (!json.has("items")) {
            throw new Exception("Carousel widget is missing 'items' attribute");
        }

        setSize(meat_activity, vp, json);

        JsonArray item_array = json.getAsJsonArray("items");
        LinearLayout page = null;
        ArrayList<View> items = new ArrayList<View>();

        // Caps the carousel at 20 items; any further entries are ignored.
        int size = item_array.size() >= 20 ? 20 : item_array.size();

        for (int x = 0; x < size; x++) {
            View v = null;
            try {
                // Items are built with the ViewPager as parent, then given ViewPager layout params
                // that copy their own height and width and center them.
                v = HandlerRegistry.handleWidget(meat_activity, vp, item_array.get(x).getAsJsonObject());
                ViewPager.LayoutParams layout = new ViewPager.LayoutParams();
                layout.height = v.getLayoutParams().height;
                layout.width = v.getLayoutParams().width;
                layout.gravity = Gravity.CENTER;
                v.setLayoutParams(layout);
            } catch (Exception e) {
                // A failed build is logged and the loop goes on; if the failure came after v was
                // assigned, v is still added with its own params.
                BBLog.e("Failed to build 'items' view: " + json.toString() + "\n", e);
            }

            // Starts a new page every itemsPerPage items and stores the previous one. With 5 items
            // and itemsPerPage 2, pages start at x = 0, 2 and 4, giving pages [0,1], [2,3] and
            // [4].
            if (x % itemsPerPage == 0) {
                if (page != null) {
                    items.add(page);
                }

                page = new LinearLayout(meat_activity);
                page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                page.setOrientation(LinearLayout.HORIZONTAL);
            }

            if (v != null && page != null) {
                page.addView(v);
            } else {
                BBLog.e("Widget returned from creation routine was null: " + item_array.get(x).toString());
            }

            // Stores the final, possibly partial page; with no items the loop never runs and the
            // adapter gets an empty list.
            if (x == (size - 1) && page != null) {
                items.add(page);
            }
        }

        DefaultPagerAdapter carouselPagerAdapter = new DefaultPagerAdapter(items);
        vp.setAdapter(carouselPagerAdapter);

        UnderlinePageIndicator circlePageIndicator =
                (UnderlinePageIndicator) carouselWidget.findViewById(R.id.bbmeat_circle_page_indicator);
        circlePageIndicator.setFades(false);
        circlePageIndicator.setViewPager(vp);
        return carouselWidget;
    }

    @Override
    public void setProperties(BasePageActivity activity, View view, ViewGroup parent,
            JsonObject json) {
        setMargin(activity, carouselContainer, parent, json);
        setPadding(activity, carouselContainer, json);
        setBackgroundColor(activity, view, json);
        setId(view, json);
        setType(view, json);
    }
}
