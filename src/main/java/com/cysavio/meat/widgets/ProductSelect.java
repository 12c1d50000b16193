/*
 * Builds and updates the option lists on a product page. prepareWidget inflates a horizontal or
 * vertical container and fills it with one child per JSON item, each made by the handler
 * registered as "SelectItem". It also stores the preselected index and the on-load flag as view
 * tags. updateWidget takes the value chosen for one selector, writes it into the
 * ProductPageActivity selection maps, and changes each item's state by calling the click listeners
 * kept in the item's tags. It then walks the other selectors by priority, so all shared state
 * lives in view tags and activity fields.
 */
package com.cysavio.meat.widgets;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.components.BBSelector;
import com.cysavio.meat.interfaces.IWidgetHandler;
import com.cysavio.meat.model.Selector;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.ProductPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Widget supporting and generating layout for horizontal and vertical selectors in a product page
 */
public class ProductSelect extends Select {
    /**
     * Mapping from ASSETS field to layout ID
     */
    final private static Map<String, Integer> assets;
    static{
        // The lookup is built once in the static block and wrapped unmodifiable, so every instance
        // reads the same two entries.
        Map<String, Integer> map = new HashMap<String, Integer>();

        // default layout
        map.put("Select", R.layout.bbmeat_select_widget);
        map.put("SelectVertical", R.layout.bbmeat_select_vertical_widget);
        assets = Collections.unmodifiableMap(map);
    }

    /**
     * Whether the widget being prepared uses the vertical asset; set again for each widget.
     */
    public boolean isVertical = false;

    /**
     * Returns null when the activity is not a ProductPageActivity, so the widget is only built on
     * product pages and callers must accept a null view.
     */
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {

        ViewGroup productSelectWidget = null;
        if(!(meat_activity instanceof ProductPageActivity)) {
            return productSelectWidget;
        }
        // The cast is safe here because of the instanceof check above.
        ProductPageActivity activity = (ProductPageActivity) meat_activity;

        // retrieve the layout ID from "assets" using the key specified by the JSON ASSETS field
        final int asset = assets.get(json.has("asset") ? json.get("asset").getAsString() : "Select");

        // determine if the widget is vertical
        isVertical = ( asset == R.layout.bbmeat_select_vertical_widget );

        // inflate
        productSelectWidget = (ViewGroup) meat_activity.getLayoutInflater().inflate(asset, parent, false);
        // Items created below are added to this container, and updateWidget later finds them again
        // through the same ID.
        ViewGroup itemLayout = (ViewGroup) productSelectWidget.findViewById(R.id.select_item_container);
        // A whole value from JSON gets half an item added: 4 becomes 4.5, while 2.5 stays as it
        // is. The default of 3 is never bumped, because the bump happens only inside the JSON
        // branch.
        float maximumVisibleItems = 3;

        // get maximum number of visible items
        if ( json.has("maximumVisibleItems") ) {
            maximumVisibleItems = json.get("maximumVisibleItems").getAsFloat();
            // A float modulo 1 is zero only for whole numbers.
            if (maximumVisibleItems % 1 == 0) {
                maximumVisibleItems += 0.5f;
            }
        }

        // setup layout transforms if the widget is vertical
        if ( isVertical ) {
            // retrieve the other layout dimensions of the page from values
            int selectItemHeight = meat_activity.getResources().getInteger(R.integer.bbmeat_selectitem_height);
            int selectItemWidth = meat_activity.getResources().getInteger(R.integer.bbmeat_selectitem_width);
            int actualSelectItemWidth;
            int actualSelectItemHeight;
            // calculateSize replaces this pair when "size" is given. Index 0 is read as the width
            // and index 1 as the height.
            int[] dimen = {selectItemWidth, selectItemHeight};

            if ( json.has("size") ) {
                dimen = calculateSize(meat_activity, json.getAsJsonObject("size"));
                actualSelectItemWidth = dimen[0];
                actualSelectItemHeight = dimen[1];
            }else{
                actualSelectItemWidth = selectItemWidth;
                actualSelectItemHeight = selectItemHeight;
            }
            // Widget height is one item height times (1 + maximumVisibleItems), where the extra
            // row is the title. With an item height of 50 and the default 3, the widget is 50 × 4
            // = 200. With 4 from JSON it is 50 × 5.5 = 275.
            int baseWidgetHeight = actualSelectItemHeight;

            // calculate the height/width of the widget based on the number informed in maximum
            // visible items - based on the width/height of a selectItem + select title
            productSelectWidget.setLayoutParams(new ViewGroup.LayoutParams(actualSelectItemWidth,
                    (int)(baseWidgetHeight * ( 1 + maximumVisibleItems ))));
            // The item container is given the same width as the widget.
            itemLayout.getLayoutParams().width = actualSelectItemWidth;

            // To smooth out the transition between the reveal of the selectItem widgets,
            // add a layout transform to visible and gone (see inherited functions)
            if ( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && productSelectWidget != null) {
                // LayoutTransition animates children as their visibility changes; it is applied
                // only from API 11 up.
                productSelectWidget.setLayoutTransition(new LayoutTransition());
            }
        }

        // The layout may lack a title view, so every later use is null-checked.
        TextView selectWidgetTitle = (TextView) productSelectWidget.findViewById(R.id.bbmeat_select_title);

        // The shared WidgetHandler property processing runs on the inflated view before the type
        // tag and title are set.
        WidgetHandler.processProperties(meat_activity, productSelectWidget, parent, json);
        productSelectWidget.setTag(R.id.bbmeat_widget_type, "Select");
        // The title is shown only when both the view and a "title" field exist; a title view
        // without a "title" field is hidden.
        if ((selectWidgetTitle != null) && json.has("title")) {
            selectWidgetTitle.setVisibility(View.VISIBLE);
            selectWidgetTitle.setText(json.get("title").getAsString());
        }
        else {
            if (selectWidgetTitle != null)
                selectWidgetTitle.setVisibility(View.GONE);
        }

        // Without "items", the method returns only the inflated layout: no index or on-load tags,
        // no colours and no on-load event.
        JsonElement items = json.get("items");

        if (items != null) {
            // -1 never equals a loop index, which starts at 0, so it means that no item is
            // preselected.
            int currentlySelectedIndex = -1;
            if (json.has("currentlySelectedIndex")) {
                currentlySelectedIndex = json.get("currentlySelectedIndex").getAsInt();
            }
            productSelectWidget.setTag(R.id.bbmeat_selected_index, currentlySelectedIndex);


            // The on-load select defaults to true when the JSON omits the flag.
            boolean selectOnLoad = true;
            if (json.has("shouldTriggerDidSelectOnLoad")){
                selectOnLoad = json.get("shouldTriggerDidSelectOnLoad").getAsBoolean();
            }
            productSelectWidget.setTag(R.id.bbmeat_trigger_onload, selectOnLoad);

            // index counts every JSON element, including ones whose handler fails, so it tracks
            // JSON positions rather than child positions.
            int index = 0;

            View selected_item = null;
            for(JsonElement je : items.getAsJsonArray()) {
                JsonObject selectitem_json = je.getAsJsonObject();

                ViewGroup si_widget = null;
                try {
                    // The handler is looked up again for each item, and itemLayout is passed in as
                    // the parent for its layout.
                    IWidgetHandler si_handler = HandlerRegistry.getWidgetHandler("SelectItem");
                    si_widget = (ViewGroup) si_handler.handleWidget(meat_activity, itemLayout, selectitem_json);
                }
                catch (Exception e) {
                    // An item whose handler fails is skipped; index still counts it, so the
                    // selected index keeps pointing at the same item.
                    BBLog.e("SHOULD NEVER HAPPEN, missing handler for widget: Option", e);
                    index++;
                    continue;
                }

                // Save this title to the widget directly
                si_widget.setTag(R.id.bbmeat_selectitem_title, si_widget.getTag(R.id.widget_data_label));

                // Items are appended in JSON order, so child positions equal JSON positions only
                // while no item has been skipped.
                itemLayout.addView(si_widget);
                // The item is remembered only when on-load selection is on. An index that points
                // past the array, or at a skipped item, leaves selected_item null.
                if (selectOnLoad && (currentlySelectedIndex == index))
                    selected_item = si_widget;

                index++;
            }

            // The background colour is resolved by retrieveColor from the "background" key using
            // the page and global colour maps, with white as the default.
            if (json.has("colors")) {
                Map<String, JsonElement> pageColors = meat_activity.getPageColors();
                Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
                JsonObject colors = json.getAsJsonObject("colors");

                int bgColor = retrieveColor("background", Color.WHITE, pageColors, globalColors, colors);
                productSelectWidget.setBackgroundColor(bgColor);
            }

            // Make sure options listed as disabled relative to the defaulted selected item
            // list appropriately
            if (selected_item != null) {
                // The chosen item is handed to the activity to be processed once the page is
                // built, not during this method.
                meat_activity.addOnPageBuiltEvent(selected_item);
            }
        }

        return productSelectWidget;
    }

    /**
     * Ignores non-object updates and non-product activities. Otherwise it expects string fields
     * "id" and "value", and "id" must be a key of mProductSelectors.
     */
    @Override
    public void updateWidget(BasePageActivity meat_activity, View select_widget, JsonElement update_json) {
        if (!update_json.isJsonObject()) {
            return;
        }
        if(!(meat_activity instanceof ProductPageActivity)) {
            return;
        }

        JsonObject jo = update_json.getAsJsonObject();
        ProductPageActivity productPageActivity = (ProductPageActivity) meat_activity;

        // The ordered flag decides two things: whether a disabled match is still treated as valid,
        // and whether higher selectors are cleared or re-evaluated.
        boolean isOrdered = productPageActivity.isOrderedSelection;
        String selectorID = jo.get("id").getAsString();
        // The id keys mValidSelectionMap, while the selector's name keys mCurrentSelectionMap.
        Selector selector = productPageActivity.mProductSelectors.get(selectorID);
        ViewGroup listItems = (ViewGroup) select_widget.findViewById(R.id.select_item_container);

        // Each child is an item wrapper whose first child carries the value tag. The action
        // listeners are tags on the wrapper and are called with that first child.
        for (int x = 0; x < listItems.getChildCount(); x++) {
            ViewGroup selectItem = (ViewGroup) listItems.getChildAt(x);
            ViewGroup option = (ViewGroup) selectItem.getChildAt(0);

            String value = (String) option.getTag(R.id.widget_data_value);
            boolean isDisabled;
            // A missing disabled tag counts as enabled.
            if(selectItem.getTag(R.id.bbmeat_widget_is_disabled) != null) {
                isDisabled = (Boolean) selectItem.getTag(R.id.bbmeat_widget_is_disabled);
            } else {
                isDisabled = false;
            }

            // Matching ignores case, and every matching item is processed, not just the first.
            if (value.equalsIgnoreCase(jo.get("value").getAsString())) {
                // In ordered mode a match is recorded as valid even when its item is tagged
                // disabled.
                if (isOrdered) {
                    select_widget.setTag(R.id.widget_data_value, value);

                    productPageActivity.mValidSelectionMap.put(selectorID, true);
                    productPageActivity.mCurrentSelectionMap.put(selector.getName(), value);
                    productPageActivity.checkValidSelection();

                    View.OnClickListener selectAction = (View.OnClickListener)selectItem.getTag(R.id.bbmeat_widget_select_action);
                    if (selectAction != null) {
                        selectAction.onClick(option);
                    }
                } else if(isDisabled) {
                    // In unordered mode a disabled match still becomes the stored value, but it is
                    // marked invalid and its error action runs.
                    select_widget.setTag(R.id.widget_data_value, value);

                    productPageActivity.mValidSelectionMap.put(selectorID, false);
                    productPageActivity.mCurrentSelectionMap.put(selector.getName(), value);
                    productPageActivity.checkValidSelection();

                    View.OnClickListener errorAction = (View.OnClickListener)selectItem.getTag(R.id.bbmeat_widget_error_action);
                    if (errorAction != null) {
                        errorAction.onClick(option);
                    }
                } else {
                    // An enabled match is stored, marked valid and given its select action.
                    select_widget.setTag(R.id.widget_data_value, value);

                    productPageActivity.mValidSelectionMap.put(selectorID, true);
                    productPageActivity.mCurrentSelectionMap.put(selector.getName(), value);
                    productPageActivity.checkValidSelection();

                    View.OnClickListener selectAction = (View.OnClickListener)selectItem.getTag(R.id.bbmeat_widget_select_action);
                    if (selectAction != null) {
                        selectAction.onClick(option);
                    }
                }
                // The widget's title is then replaced by the chosen value text.
                TextView selectWidgetTitle;

                // A vertical widget has no title of its own: its title sits on the enclosing
                // BBSelector's handle, so the widget's parent must be a BBSelector.
                if(select_widget.findViewById(R.id.bbmeat_select_title) == null) {
                    selectWidgetTitle = (TextView) ((BBSelector) select_widget.getParent()).getHandle().findViewById(R.id.handle_title);
                }else{
                    selectWidgetTitle = (TextView) select_widget.findViewById(R.id.bbmeat_select_title);
                }
                if(selectWidgetTitle != null && value != null) {
                    selectWidgetTitle.setText(value);
                }
            } else {

                // Items that do not match are shown disabled if tagged so; otherwise they are
                // reset.
                if(isDisabled) {
                    View.OnClickListener disabledAction = (View.OnClickListener)selectItem.getTag(R.id.bbmeat_widget_disabled_action);
                    if (disabledAction != null) {
                        disabledAction.onClick(option);
                    }
                } else {
                    View.OnClickListener resetAction = (View.OnClickListener)selectItem.getTag(R.id.bbmeat_widget_reset_action);
                    if (resetAction != null) {
                        resetAction.onClick(option);
                    }
                }
            }
        }

        // The priority is read through the same id. Lower selectors go down to 0, and higher ones
        // go up to mMaxPriority.
        int priority = productPageActivity.mProductSelectors.get(jo.get("id").getAsString()).getPriority();

        int currentPriority =  priority;
        // Only in unordered mode is each lower selector re-evaluated, counting down: priority 2
        // visits 1 and then 0.
        if(!isOrdered) {
            while(currentPriority > 0) {
                currentPriority--;

                // Each selector's view is found by the tag of its name plus "Select", and that
                // same string keys its mValidSelectionMap entry.
                Selector currentSelector = productPageActivity.getSelector(currentPriority);
                ViewGroup currentSelectorView = (ViewGroup) productPageActivity.pageLayout.findViewWithTag(currentSelector.getName() + "Select");
                String currentSelectorValue = (String) currentSelectorView.getTag(R.id.widget_data_value);
                ViewGroup currentItems = (ViewGroup) currentSelectorView.findViewById(R.id.select_item_container);
                for (int x = 0; x < currentItems.getChildCount(); x++) {

                    ViewGroup selectItem = (ViewGroup) currentItems.getChildAt(x);
                    ViewGroup option = (ViewGroup) selectItem.getChildAt(0);
                    String value = (String) option.getTag(R.id.widget_data_value);

                    // Valid options are fetched per item from the activity, so they reflect the
                    // selection maps as updated above.
                    Set<String> validOptions = productPageActivity.getValidSelectorOptions(currentSelector.getName());

                    // There are four cases. A valid current value is selected, and a valid other
                    // value is reset. An invalid current value gets the error action and marks the
                    // selector invalid, and an invalid other value is disabled.
                    if (validOptions.contains(value)) {
                        if (value.equalsIgnoreCase(currentSelectorValue)) {
                            productPageActivity.mValidSelectionMap.put(currentSelector.getName() + "Select", true);
                            productPageActivity.checkValidSelection();
                            View.OnClickListener selectAction = (View.OnClickListener) selectItem.getTag(R.id.bbmeat_widget_select_action);
                            if (selectAction != null) {
                                selectAction.onClick(option);
                            }
                        } else {
                            View.OnClickListener resetAction = (View.OnClickListener) selectItem.getTag(R.id.bbmeat_widget_reset_action);
                            if (resetAction != null) {
                                resetAction.onClick(option);
                            }
                        }
                    } else {
                        if (value.equalsIgnoreCase(currentSelectorValue)) {
                            productPageActivity.mValidSelectionMap.put(currentSelector.getName() + "Select", false);
                            productPageActivity.checkValidSelection();

                            View.OnClickListener errorAction = (View.OnClickListener) selectItem.getTag(R.id.bbmeat_widget_error_action);
                            if (errorAction != null) {
                                errorAction.onClick(option);
                            }
                        } else {
                            View.OnClickListener disabledAction = (View.OnClickListener) selectItem.getTag(R.id.bbmeat_widget_disabled_action);
                            if (disabledAction != null) {
                                disabledAction.onClick(option);
                            }
                        }
                    }
                }
            }
        }
        // Higher selectors are then visited upward: priority 1 with mMaxPriority 3 visits 2 and
        // then 3.
        currentPriority =  priority;
        while(currentPriority < productPageActivity.mMaxPriority){
            currentPriority++;

            Selector currentSelector = productPageActivity.getSelector(currentPriority);
            ViewGroup currentSelectorView = (ViewGroup) productPageActivity.pageLayout.findViewWithTag(currentSelector.getName() + "Select");

            // In ordered mode each higher selector is cleared. Its title returns to the selector
            // name, its value tag and map entry become null, and it is marked invalid. Its items
            // are then reset or disabled against the valid options.
            if(isOrdered) {
                TextView widgetTitle;
                if(currentSelectorView.findViewById(R.id.bbmeat_select_title) == null) {
                    widgetTitle = (TextView) ((BBSelector) currentSelectorView.getParent()).getHandle().findViewById(R.id.handle_title);
                }else{
                    widgetTitle = (TextView) currentSelectorView.findViewById(R.id.bbmeat_select_title);
                }
                if(widgetTitle != null) {
                    widgetTitle.setText(currentSelector.getName());
                }

                // The map entries are cleared before the valid options for this selector are
                // fetched below.
                currentSelectorView.setTag(R.id.widget_data_value, null);

                productPageActivity.mValidSelectionMap.put(currentSelector.getName() + "Select", false);
                productPageActivity.mCurrentSelectionMap.put(currentSelector.getName(), null);
                productPageActivity.checkValidSelection();

                Set<String> validOptions = productPageActivity.getValidSelectorOptions(currentSelector.getName());

                ViewGroup currentItems = (ViewGroup) currentSelectorView.findViewById(R.id.select_item_container);
                for(int x = 0; x < currentItems.getChildCount(); x++) {
                    ViewGroup selectItem = (ViewGroup) currentItems.getChildAt(x);
                    ViewGroup option = (ViewGroup) selectItem.getChildAt(0);
                    String value = (String) option.getTag(R.id.widget_data_value);

                    if(validOptions.contains(value)) {
                        View.OnClickListener resetAction = (View.OnClickListener)selectItem.getTag(R.id.bbmeat_widget_reset_action);
                        if (resetAction != null) {
                            resetAction.onClick(option);
                        }
                    } else {
                        View.OnClickListener disabledAction = (View.OnClickListener)selectItem.getTag(R.id.bbmeat_widget_disabled_action);
                        if (disabledAction != null) {
                            disabledAction.onClick(option);
                        }
                    }
                }
            } else {
                // In unordered mode higher selectors keep their value and use the same four-case
                // rule as the lower ones. A valid current match also stores its value again.
                Set<String> validOptions = productPageActivity.getValidSelectorOptions(currentSelector.getName());

                ViewGroup currentItems = (ViewGroup) currentSelectorView.findViewById(R.id.select_item_container);

                String currentSelectorValue = (String) currentSelectorView.getTag(R.id.widget_data_value);

                for (int x = 0; x < currentItems.getChildCount(); x++) {

                    ViewGroup selectItem = (ViewGroup) currentItems.getChildAt(x);
                    ViewGroup option = (ViewGroup) selectItem.getChildAt(0);
                    String value = (String) option.getTag(R.id.widget_data_value);

                    if (value.equalsIgnoreCase(currentSelectorValue)) {
                        if (validOptions.contains(value)) {
                            currentSelectorView.setTag(R.id.widget_data_value, value);

                            productPageActivity.mValidSelectionMap.put(currentSelector.getName() + "Select", true);
                            productPageActivity.checkValidSelection();
                            View.OnClickListener selectAction = (View.OnClickListener) selectItem.getTag(R.id.bbmeat_widget_select_action);
                            if (selectAction != null) {
                                selectAction.onClick(option);
                            }
                        } else {
                            productPageActivity.mValidSelectionMap.put(currentSelector.getName() + "Select", false);
                            productPageActivity.checkValidSelection();
                            View.OnClickListener errorAction = (View.OnClickListener) selectItem.getTag(R.id.bbmeat_widget_error_action);
                            if (errorAction != null) {
                                errorAction.onClick(option);
                            }
                        }
                    } else {
                        if (validOptions.contains(value)) {
                            View.OnClickListener resetAction = (View.OnClickListener) selectItem.getTag(R.id.bbmeat_widget_reset_action);
                            if (resetAction != null) {
                                resetAction.onClick(option);
                            }
                        } else {
                            View.OnClickListener disabledAction = (View.OnClickListener) selectItem.getTag(R.id.bbmeat_widget_disabled_action);
                            if (disabledAction != null) {
                                disabledAction.onClick(option);
                            }
                        }

                    }
                }
            }
        }
    }
}
