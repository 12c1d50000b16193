/*
 * Builds a paged carousel from JSON. Each entry in "items" is built through HandlerRegistry, and
 * the results are grouped into horizontal pages of itemsPerPage views. The pages go to the
 * ViewPager through DefaultPagerAdapter, and the CirclePageIndicator from the same inflated layout
 * is then bound to that pager. setProperties styles the outer view, while prepareWidget sets the
 * size on the pager itself.
 */
package com.cysavio.meat.widgets;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.components.DefaultPagerAdapter;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class Carousel extends WidgetHandler {

  /**
   * Styles the outer carousel view with margin, padding, background, id and type. Size is not set
   * here because prepareWidget applies it to the ViewPager instead.
   */
  @Override
  public void setProperties(BasePageActivity activity, View view, ViewGroup parent, JsonObject json) {
    setMargin(activity, view, parent, json);

    setPadding(activity, view, json);

    setBackgroundColor(activity, view, json);

    setId(view, json);

    setType(view, json);
  }

  @Override
  public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json)
      throws Exception {
    LinearLayout carouselWidget = (LinearLayout) meat_activity.getLayoutInflater().inflate(
        R.layout.bbmeat_carousel_widget, parent, false);

    ViewPager vp = (ViewPager)carouselWidget.findViewById(R.id.bbmeat_viewpager);


    int itemsPerPage = 1;
    if (json.has("itemsPerPage")) {
      itemsPerPage = json.get("itemsPerPage").getAsInt();
    }

    if (json.has("items")) {
      // Set size of container
      setSize(meat_activity, vp, json);

      JsonArray item_array = json.getAsJsonArray("items");
      ArrayList<View> items = new ArrayList<>();

      LinearLayout page = null;

      for (int x = 0; x < item_array.size(); x++) {
        View v = null;
        try {
          // Children are built with the pager as their parent. If building throws or returns null,
          // the layout-param step throws, the error is logged, and v stays null.
          v = HandlerRegistry.handleWidget(meat_activity, vp, item_array.get(x).getAsJsonObject());

          // Carry the child's own size over into ViewPager layout params, centered.
          ViewPager.LayoutParams layout = new ViewPager.LayoutParams();
          layout.height = v.getLayoutParams().height;
          layout.width = v.getLayoutParams().width;
          layout.gravity = Gravity.CENTER;
          v.setLayoutParams(layout);
        }
        catch (Exception e) {
          BBLog.e("Failed to build 'items' view: " + json.toString() + "\n", e);
        }

        // A new page starts at every multiple of itemsPerPage, and the previous page is pushed
        // first. With 5 items and itemsPerPage 2, pages open at x = 0, 2 and 4, giving pages of 2,
        // 2 and 1 views. A failed item still uses its slot, so its page just holds one view fewer.
        if (x % itemsPerPage == 0) {
          if (page != null) {
            items.add(page);
          }
          page = new LinearLayout(meat_activity);
          page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          page.setOrientation(LinearLayout.HORIZONTAL);
        }

        if (v != null && page != null) {
          page.addView(v);
        }
        else {
          BBLog.e("Widget returned from creation routine was null: " + item_array.get(x).toString());
        }
        // No new page ever follows the last one, so it is pushed here. An empty items array adds
        // no pages and gives the adapter an empty list.
        if (x == item_array.size() - 1 && page != null) {
          items.add(page);
        }
      }

      vp.setAdapter(new DefaultPagerAdapter(items));
    }
    else {
      throw new Exception("Carousel widget is missing 'items' attribute");
    }

    // Add in circle page indicator

    CirclePageIndicator circlePageIndicator = (CirclePageIndicator) carouselWidget.findViewById(
            R.id.bbmeat_circle_page_indicator);
    circlePageIndicator.setFillColor(meat_activity.getResources().getColor(R.color.bbmeat_circleIndicatorFill));
    circlePageIndicator.setPageColor(meat_activity.getResources().getColor(R.color.bbmeat_circleIndicatorPage));
    circlePageIndicator.setRadius(10);
    circlePageIndicator.setCentered(false);
    // CirclePageIndicator rejects a pager that has no adapter, so this call must come after
    // setAdapter.
    circlePageIndicator.setViewPager(vp);

    return carouselWidget;
  }
}
