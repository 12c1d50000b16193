/*
 * Builds a bar from JSON "items", creating each item through the activity. Items whose type
 * contains "Select" are wrapped in a closed BBSelector drawer. Its handle shows the title, or
 * "QTY" plus the current value; other items are added directly with their top and bottom margins
 * swapped. An optional background color is applied to the stickybar_bg view. setSize reuses the
 * maximumVisibleItems value computed last.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.components.BBSelector;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StickyBar extends WidgetHandler {
    
    /**
     * Set from the bar's JSON while select items are built, and read later by setSize.
     */
    float maximumVisibleItems = 3.5f;

    /**
     * Both asset names map to the same layout.
     */
    private static final Map<String, Integer> assets;
    
    static {
        Map<String , Integer> map  = new HashMap<String, Integer>();
        map.put("StickyBarTop", R.layout.bbmeat_stickybar_widget);
        map.put("StickyBarBottom", R.layout.bbmeat_stickybar_widget);
        assets = Collections.unmodifiableMap(map);
    }

    
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent,
            JsonObject json) throws Exception {
        
        String assetName = json.has("asset") ? json.get("asset").getAsString() : "StickyBarTop";
        Integer asset = assets.get(assetName);

        ViewGroup stickyBarContainer = (ViewGroup)(meat_activity.getLayoutInflater().inflate(asset, parent, false));
        
        ViewGroup stickyBarWidget = (ViewGroup) stickyBarContainer.findViewById(R.id.stickybar);
        View stickybarBg = stickyBarContainer.findViewById(R.id.stickybar_bg);

        if (json.has("items")) {
            JsonArray items = json.getAsJsonArray("items");
            for (JsonElement je : items) {

                JsonObject item = je.getAsJsonObject();
                
                View widget = meat_activity.handleWidget(meat_activity, stickyBarWidget, item);
                
                // contains("Select") also matches types such as "SelectList" or "SelectItem", so
                // those are wrapped in a drawer too.
                if (item.has("type") && item.get("type").getAsString().contains("Select") ) {

                    int selectitem_h = meat_activity.getResources().getInteger(R.integer.bbmeat_selectitem_height);
                    int selectitem_w = meat_activity.getResources().getInteger(R.integer.bbmeat_selectitem_width);

                    int dimen[] = new int[]{selectitem_w, selectitem_h};
                    if (item.has("size")) {
                        dimen = calculateSize(meat_activity, item.getAsJsonObject("size"));
                    }

                    View handle = meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_select_handle, parent, false);
                    handle.setLayoutParams(new ViewGroup.MarginLayoutParams(dimen[0], dimen[1]));
                    TextView selectWidgetTitle = (TextView) handle.findViewById(R.id.handle_title);
                    // Handle text is the title if present, else "QTY" and the current value on a
                    // new line (current 2 gives "QTY\n2"), else empty.
                    selectWidgetTitle.setText(item.has("title") ? item.get("title").getAsString() : item.has("current") ? "QTY\n" + item.get("current").getAsInt() : "");



                    BBSelector selectorDrawer = new BBSelector(meat_activity);
                    // Read from the bar's JSON, not the item's, so every drawer uses the same
                    // value; a whole number such as 3 becomes 3.5.
                    maximumVisibleItems = json.has("maximumVisibleItems") ? json.get("maximumVisibleItems").getAsFloat() : 3.5f;
                    // a whole number gets an extra half item so the list visibly continues
                    if ( (maximumVisibleItems % 1.0f) == 0.0f) maximumVisibleItems += 0.5f;
                    // With an item height of 44 and 3.5 visible items, the drawer height is 44 *
                    // 4.5 = 198.
                    selectorDrawer.setLayoutParams(new ViewGroup.LayoutParams(dimen[0], (int) (dimen[1]*(1.0+maximumVisibleItems))));
                    selectorDrawer.setHandle(handle);
                    selectorDrawer.setContent(widget);
                    stickyBarWidget.addView(selectorDrawer);

                    // Each drawer starts closed, so only its handle shows at first.
                    selectorDrawer.close();
                    
                } else {
                    // Requires the widget's layout params to be MarginLayoutParams, or the cast
                    // throws ClassCastException; this swaps the top and bottom margins.
                    ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams)widget.getLayoutParams());
                    mlp.setMargins(mlp.leftMargin, mlp.bottomMargin,
                            mlp.rightMargin, mlp.topMargin); 

                    stickyBarWidget.addView(widget);
                }

            }
        }

        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(
                    meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");

            // White is used when "colors" has no "background" entry.
            int backgroundColor = Color.WHITE;
            if (colors.has("background")) {
                backgroundColor = retrieveColor("background", backgroundColor, pageColors,
                        globalColors, colors);
            }

            stickybarBg.setBackgroundColor(backgroundColor);

        }

        return stickyBarContainer;
    }
    
    @Override
    public void setSize(BasePageActivity activity, View view, JsonObject json) {
        if (json.has("size")) {
            int dimen [] = calculateSize(activity, json.get("size").getAsJsonObject());

            view.getLayoutParams().width = dimen[0];
            view.getLayoutParams().height = (int)(dimen[1]*(1.0+maximumVisibleItems));
        }
    }
    
    @Override
    public void setAction(BasePageActivity activity, View view, JsonObject json) {

    }

    @Override
    public void setBackgroundColor(BasePageActivity activity, View view, JsonObject json) {

    }
}
