/*
 * Builds a list widget of selectable options from JSON. prepareWidget inflates a horizontal or
 * vertical layout and stores the title, the initial index and the on-load trigger flag. It puts
 * the index, the flag and a reset action into view tags, then calls updateWidget to fill the item
 * container with children built by the "SelectItem" handler. Each child gets an extra click action
 * that copies its value and label onto the container, runs the reset, and then runs the child's
 * own select action. It also updates the title and, in vertical style, closes the enclosing
 * BBSelector. updateWidget reads tags that only prepareWidget sets, so prepareWidget must run
 * first.
 */
package com.cysavio.meat.widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.BBSelector;
import com.cysavio.meat.components.MultipleOnClickListener;
import com.cysavio.meat.interfaces.IWidgetHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Select extends WidgetHandler {

    /**
     * Holds the option views; updateWidget clears it and refills it on every call.
     */
    private LinearLayout mItemLayout;
    private LinearLayout mWidgetContainer;
    /**
     * In the horizontal layout this is found during preparation; in vertical style it starts null
     * and is looked up in the BBSelector handle on the first click.
     */
    private TextView mSelectWidgetTitle;

    private boolean mIsVerticalStyle;
    private int mDimensions[];
    /**
     * Boxed so that null means no programmatic override, and the JSON flag then decides.
     */
    private Boolean mShouldTriggerOnLoad;
    /**
     * Kept for resetTitle; it is an empty string when the JSON has no "title".
     */
    private String mSelectTitleValue;
    
    /**
     * Number of item heights shown below the first in vertical style; a fractional part shows a
     * partly visible item.
     */
    private float maximumVisibleItems = 3.5f;

    /**
     * Maps asset names to layouts; a name absent from the map yields null.
     */
    private static final Map<String, Integer> assets;

    static {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("Select", R.layout.bbmeat_select_widget);
        map.put("SelectVertical", R.layout.bbmeat_select_vertical_widget);
        assets = Collections.unmodifiableMap(map);
    }

    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent,
            JsonObject json) throws Exception {

        // If the asset name is not a key in the map, asset is null, and the comparison below
        // unboxes it and throws NullPointerException.
        String assetName = json.has("asset") ? json.get("asset").getAsString() : "Select";
        Integer asset = assets.get(assetName);
        if (asset == R.layout.bbmeat_select_vertical_widget) {
            mIsVerticalStyle = true;
        }

        mWidgetContainer = (LinearLayout)meat_activity.getLayoutInflater().inflate(asset,
                parent, false);

        mItemLayout = (LinearLayout)mWidgetContainer.findViewById(R.id.select_item_container);

        // For example, 4 becomes 4.5, while 2.5 is left as it is.
        if (json.has("maximumVisibleItems")) {
            maximumVisibleItems = json.get("maximumVisibleItems").getAsFloat();
            // a whole number gets an extra half item so the list visibly continues
            if ( (maximumVisibleItems % 1.0f) == 0.0f) maximumVisibleItems += 0.5f;
        }
        if (mIsVerticalStyle) {
            int selectitem_h = meat_activity.getResources().getInteger(R.integer.bbmeat_selectitem_height);
            int selectitem_w = meat_activity.getResources().getInteger(R.integer.bbmeat_selectitem_width);

            int dimen[] = new int[]{selectitem_w, selectitem_h};
            if (json.has("size")) {
                dimen = calculateSize(meat_activity, json.getAsJsonObject("size"));
                mDimensions = dimen;
            }
            // Height is item height times (1 + maximumVisibleItems); with an item height of 44 and
            // 3.5 visible items this gives 44 * 4.5 = 198.
            mWidgetContainer.setLayoutParams(new ViewGroup.LayoutParams(dimen[0], (int) (dimen[1]*(1.0+maximumVisibleItems))));
            mItemLayout.getLayoutParams().width = dimen[0];
            // LayoutTransition needs API 11, and it animates children as they are added or
            // removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mWidgetContainer != null) {
                    mWidgetContainer.setLayoutTransition(new LayoutTransition());
                }
            }
        } else {
            mSelectWidgetTitle = (TextView)mWidgetContainer.findViewById(R.id.bbmeat_select_title);
        }

        
        mSelectTitleValue = json.has("title") ? json.get("title").getAsString() : "";


        // Shared property handling runs before the type tag and the state tags are set.
        WidgetHandler.processProperties(meat_activity, mWidgetContainer, parent, json);

        // add a tag that marks this widget's type
        mWidgetContainer.setTag(R.id.bbmeat_widget_type, "Select");

        if (mSelectWidgetTitle != null && json.has("title")) {
            mSelectWidgetTitle.setVisibility(View.VISIBLE);
            mSelectWidgetTitle.setText(json.get("title").getAsString());
        } else {
            if (mSelectWidgetTitle != null) {
                mSelectWidgetTitle.setVisibility(View.GONE);
            }
        }

        // -1 means nothing is preselected; updateWidget reads this tag back to choose the item to
        // trigger.
        int selected_index = -1;
        if (json.has("currentlySelectedIndex")) {
            selected_index = json.get("currentlySelectedIndex").getAsInt();
        }
        mWidgetContainer.setTag(R.id.bbmeat_selected_index, selected_index);

        // A value from setShouldTriggerOnLoad takes precedence over the JSON; with neither, the
        // flag is false.
        boolean trigger_onload = false;
        if (mShouldTriggerOnLoad != null) {
            // a programmatic value is set, so use it
            trigger_onload = mShouldTriggerOnLoad.booleanValue();
        } else if (json.has("shouldTriggerDidSelectOnLoad")) {
            // default to the json value
            trigger_onload = json.get("shouldTriggerDidSelectOnLoad").getAsBoolean();
        }
        mWidgetContainer.setTag(R.id.bbmeat_trigger_onload, trigger_onload);

        // Calls the reset listener stored on each current child, skipping children that have none;
        // item clicks invoke it through the container's tag before the item's own action.
        MultipleOnClickListener reset_actions = new MultipleOnClickListener();
        final LinearLayout final_select_ll = mItemLayout;
        reset_actions.addOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (int q = 0; q < final_select_ll.getChildCount(); q++) {
                    View select_item = final_select_ll.getChildAt(q);
                    View.OnClickListener reset_click =  (View.OnClickListener) select_item.getTag(R.id.bbmeat_widget_reset_action);
                    if (reset_click != null) {
                        reset_click.onClick(select_item);
                    }
                }
            }
        });
        mWidgetContainer.setTag(R.id.bbmeat_widget_reset_action, reset_actions);

        // Without "items" the container is returned empty, and the "colors" block below is skipped
        // as well.
        JsonElement items = json.get("items");
        if (items == null) {
            // TODO: throw an exception?
            return mWidgetContainer; // just returning the inflated widget container
        }

        updateWidget(meat_activity, mWidgetContainer, items);

        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(
                    meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");

            // White is the fallback passed to retrieveColor when the page or global colors do not
            // supply one.
            int backgroundColor = Color.WHITE;
            backgroundColor = retrieveColor("background", backgroundColor, pageColors, globalColors, colors);
            mWidgetContainer.setBackgroundColor(backgroundColor);
        }

        // this is just for the case of initial loading
        if (selected_index != -1 && selected_index < mItemLayout.getChildCount()) {
        }
        return mWidgetContainer;
    }

    @Override
    public void setProperties(BasePageActivity activity, View view, ViewGroup parent,
            JsonObject json) {
        setMargin(activity, view, parent, json);
        setPadding(activity, view, json);
        setBackgroundColor(activity, view, json);
    }

    /**
     * Replaces all option views from a JSON array and ignores any other JSON type. The casts below
     * require the selected-index and trigger tags that prepareWidget sets.
     */
    @Override
    public void updateWidget(final BasePageActivity meat_activity, final View select_widget,
            JsonElement update_json) {

        if ( !update_json.isJsonArray() ) {
            return;
        }

        mItemLayout.removeAllViews();

        JsonArray items = update_json.getAsJsonArray();

        final int selected_index = ((Integer) select_widget
                .getTag(R.id.bbmeat_selected_index)).intValue();

        final boolean trigger_selected_onload = ((Boolean) select_widget
                .getTag(R.id.bbmeat_trigger_onload)).booleanValue();

        View selected_item = null;

        int index = 0;
        // index counts JSON entries, including entries whose handler fails, so
        // currentlySelectedIndex refers to a position in the JSON array rather than to a child
        // position.
        for (JsonElement je : items) {

            JsonObject selectitem_json = je.getAsJsonObject();
            final ViewGroup si_widget;
            try {
                // On failure the entry is logged and skipped, but index still advances to stay
                // aligned with the JSON.
                IWidgetHandler si_handler = HandlerRegistry.getWidgetHandler("SelectItem");
                si_widget = (ViewGroup) si_handler.handleWidget(meat_activity, mItemLayout,
                        selectitem_json);
            } catch (Exception e) {
                BBLog.e("SHOULD NEVER HAPPEN, missing handler for widget: Option", e);
                index++;
                continue;
            }
            // Copies the label into its own tag, which the click handler reads for the title.
            si_widget.setTag(R.id.bbmeat_selectitem_title, si_widget.getTag(R.id.widget_data_label));
            mItemLayout.addView(si_widget);

            
            // Built once per item and handed to processAction together with the item's
            // didSelectAction.
            MultipleOnClickListener extra_action = new MultipleOnClickListener();
            extra_action.addOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // copy the data tags of the chosen item onto the select widget
                    InputMethodManager imm = (InputMethodManager) meat_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before applying the selection.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    select_widget.setTag(R.id.widget_data_value,
                            si_widget.getTag(R.id.widget_data_value));
                    select_widget.setTag(R.id.widget_data_label,
                            si_widget.getTag(R.id.widget_data_label));

                    // The reset runs over every item before the chosen item's select action, so
                    // the chosen item's action comes last.
                    if (select_widget.getTag(R.id.bbmeat_widget_reset_action) != null) {
                        ((View.OnClickListener) select_widget
                                .getTag(R.id.bbmeat_widget_reset_action)).onClick(select_widget);
                    }

                    if (si_widget.getTag(R.id.bbmeat_widget_select_action) != null) {
                        ((View.OnClickListener) si_widget
                                .getTag(R.id.bbmeat_widget_select_action)).onClick(si_widget);
                    }

                    // Vertical style requires the container's parent to be a BBSelector; the title
                    // view then comes from its handle.
                    if (mSelectWidgetTitle == null && mIsVerticalStyle) {
                        mSelectWidgetTitle = (TextView) ((BBSelector)select_widget.getParent()).getHandle().findViewById(R.id.handle_title);
                    }

                    if (mSelectWidgetTitle != null) {
                        mSelectWidgetTitle.setText((String) si_widget.getTag(R.id.bbmeat_selectitem_title));
                    }

                    // For an image option the handle shows a fresh Drawable made from the option's
                    // constant state, and the handle title is cleared.
                    if (si_widget.getChildAt(0) instanceof ImageView && mIsVerticalStyle) {
                            ImageView handle_img = (ImageView) ((BBSelector)select_widget.getParent()).getHandle().findViewById(R.id.handle_image);
                            handle_img.setImageDrawable(((ImageView)si_widget.getChildAt(0)).getDrawable().getConstantState().newDrawable());
                            ((TextView) ((BBSelector)select_widget.getParent()).getHandle().findViewById(R.id.handle_title)).setText("");
                        
                    }

                    if (mIsVerticalStyle) {
                        if (((BBSelector)select_widget.getParent()).isOpened()) {
                            ((BBSelector)select_widget.getParent()).animateClose();
                        }
                    }
                }
            });

            // process the action, passing in the extra action
            StandardWidgetsHandler.processAction(meat_activity, si_widget,
                    selectitem_json.getAsJsonObject("didSelectAction"), extra_action);
            
            
            // Only records the item when the trigger flag is set and its JSON position matches the
            // preselected index.
            if (trigger_selected_onload && (selected_index == index)) {
                selected_item = si_widget;
            }

            index++;
        }

        // The matching item is passed to the activity's page-built events rather than clicked
        // here.
        if (selected_item != null) {
            meat_activity.addOnPageBuiltEvent(selected_item);
        }

    }

    /**
     * It only takes effect if called before prepareWidget, because that method copies it into the
     * trigger tag.
     */
    public void setShouldTriggerOnLoad(boolean shouldTrigger) {
        mShouldTriggerOnLoad = Boolean.valueOf(shouldTrigger);
    }

    /**
     * Restores the title from preparation; it does nothing while the title view has not been
     * found.
     */
    public void resetTitle() {
        if (mSelectWidgetTitle != null) {
            mSelectWidgetTitle.setText(mSelectTitleValue);
        }
    }


}
