/*
 * Builds a plus/minus quantity stepper from JSON and keeps the chosen quantity as an Integer tag
 * on the inflated root view. prepareWidget picks the horizontal or vertical layout and seeds the
 * tag from "current". It then wires both buttons so each click checks the tag against "minimum"
 * and "maximum", sends an analytics event, writes back the new value and refreshes the shown
 * number. setProperties reads the root view and vertical flag that prepareWidget stores, so it
 * must run after prepareWidget on the same instance.
 */
package com.cysavio.meat.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.BBAnalytics;
import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.BBSelector;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QuantitySelect extends WidgetHandler {

    /**
     * Maps the JSON "asset" name to a layout resource; a name not listed makes get return null,
     * and unboxing that into an int throws NullPointerException.
     */
    private static final Map<String, Integer> assets;
    static {
        Map<String, Integer> map = new HashMap<>();
        map.put("QuantitySelect",
                R.layout.bbmeat_quantity_select_widget);

        map.put("QuantitySelectVertical",
                R.layout.bbmeat_quantity_select_vertical_widget);

        assets = Collections.unmodifiableMap(map);
    }

    /**
     * Root of the inflated layout; its widget_data_value tag is the one place both click handlers
     * read and write the current quantity.
     */
    ViewGroup quantitySelectWidget;

    /**
     * Title on the enclosing selector's handle, looked up on the first change in the vertical
     * style and reused afterwards.
     */
    TextView quantityTitle;

    /**
     * Set only when the vertical layout is chosen; it turns on the fixed sizing here, the
     * handle-title update on clicks, and skips size, margin and padding in setProperties.
     */
    private boolean verticalStyle;

    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, JsonObject json)
            throws Exception {
        // determine which template to use
        int asset = assets.get(json.has("asset") ? json.get("asset").getAsString() : "QuantitySelect");

        // With no "asset" key the horizontal layout is used, so only an explicit
        // "QuantitySelectVertical" sets the vertical flag.
        if (asset == R.layout.bbmeat_quantity_select_vertical_widget) {
            verticalStyle = true;
        }

        // inflate the quantity widget view for embedding in a page
        quantitySelectWidget = (ViewGroup) meat_activity.getLayoutInflater()
                .inflate(asset, parent, false);

        if (verticalStyle) {
            // Default dimensions of a single select item
            int selectItemHeight = meat_activity.getResources().getInteger(R.integer.bbmeat_selectitem_height);
            int selectItemWidth = meat_activity.getResources().getInteger(R.integer.bbmeat_selectitem_width);
            int[] dimen = {selectItemWidth, selectItemHeight};

            if (json.has("size")) {
                // Calculate size
                JsonObject size = json.getAsJsonObject("size");
                dimen = calculateSize(meat_activity, size);
            }
            // The vertical widget is one item wide and four items tall: an item size of w by h,
            // from resources or the JSON "size", gives a w by 4h box.
            quantitySelectWidget.setLayoutParams(new ViewGroup.LayoutParams(dimen[0], dimen[1] * 4));
        }
        // Store our current quantity as a data field
        quantitySelectWidget.setTag(R.id.widget_data_value, json.get("current").getAsInt());

        // Determine min and max quantity values
        final int min = json.get("minimum").getAsInt();
        // "current", "minimum" and "maximum" are required; Gson's get returns null for a missing
        // key and the getAsInt call then throws.
        final int max = json.get("maximum").getAsInt();

        // Setup + and - buttons
        final ImageView decrementButton = (ImageView) quantitySelectWidget.findViewById(R.id.bbmeat_decrement_button);
        decrementButton.setTag(Integer.valueOf(R.id.quantity_down_key));
        final ImageView incrementButton = (ImageView) quantitySelectWidget.findViewById(R.id.bbmeat_increment_button);
        incrementButton.setTag(Integer.valueOf(R.id.quantity_up_key));

        // Get images, if any
        final JsonArray dec_json = json.getAsJsonArray("decrementImageSource");
        final JsonArray inc_json = json.getAsJsonArray("incrementImageSource");

        // If we have the image sources defined, use them to update the icons
        // otherwise fall back to the default icons when the layout has none
        if (dec_json != null) {
            // A JSON image source replaces the icon; without one, the bundled minus or plus
            // drawable is used only if the layout left the ImageView empty.
            StandardWidgetsHandler.processImage(meat_activity, dec_json, decrementButton);
        } else if (decrementButton.getDrawable() == null) {
            decrementButton.setImageDrawable(meat_activity.getResources().getDrawable(R.drawable.qty_minus));
        }

        if (inc_json != null) {
            StandardWidgetsHandler.processImage(meat_activity, inc_json, incrementButton);
        } else if (incrementButton.getDrawable() == null) {
            incrementButton.setImageDrawable(meat_activity.getResources().getDrawable(R.drawable.qty_plus));
        }

        // These references will be static over the life of the widget so let's cache them
        final TextView quantity_view = (TextView) quantitySelectWidget.findViewById(R.id.bbmeat_current_quantity);
        if (quantity_view == null) {
            // A missing number view is only logged: clicks still update the tag and send
            // analytics, but skip every display update.
            BBLog.e("Found no 'current_quantity' TextView for QuantitySelectWidget with ID: " + quantitySelectWidget.getTag());
        }

        decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the tag on each click keeps both buttons in step with each other's
                // changes. Example: minimum 1 and current 2, one click stores 1; the next click
                // sees 1 > 1 as false and does nothing, sending no event.
                Integer current = (Integer) quantitySelectWidget.getTag(R.id.widget_data_value);
                // If the current quantity is greater than the minimum, then set the new tag and update the display
                if (current > min) {
                    trackQuantityChange(meat_activity, current, current - 1);
                    current = current - 1;
                    quantitySelectWidget.setTag(R.id.widget_data_value, current);

                    if (quantity_view != null) {
                        quantity_view.setText(current.toString());

                        // The vertical style expects the widget's parent to be a BBSelector whose
                        // handle holds a handle_title TextView by the first click; the title then
                        // shows "QTY" above the number.
                        if (quantityTitle == null && verticalStyle) {
                            BBSelector selector = (BBSelector) quantitySelectWidget.getParent();
                            quantityTitle = (TextView) selector.getHandle().findViewById(R.id.handle_title);
                        }

                        if (quantityTitle != null) {
                            quantityTitle.setText("QTY\n" + current.toString());
                        }
                    }
                }
            }
        });

        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer current = (Integer) quantitySelectWidget.getTag(R.id.widget_data_value);
                // If the current quantity is less than the maximum, then set the new tag and update the display
                if (current < max) {
                    trackQuantityChange(meat_activity, current, current + 1);
                    current = current + 1;
                    quantitySelectWidget.setTag(R.id.widget_data_value, current);
                    if (quantity_view != null) {
                        quantity_view.setText(current.toString());

                        if (quantityTitle == null && verticalStyle) {
                            BBSelector selector = (BBSelector) quantitySelectWidget.getParent();
                            quantityTitle = (TextView) selector.getHandle().findViewById(R.id.handle_title);
                        }

                        if (quantityTitle != null) {
                            quantityTitle.setText("QTY\n" + current.toString());
                        }
                    }
                }
            }
        });

        // colors
        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");

            // Only the background is themed here, with white passed as the fallback colour.
            int bgColor = retrieveColor("background", Color.WHITE, pageColors, globalColors, colors);
            // Apply the background color
            quantitySelectWidget.setBackgroundColor(bgColor);
        }
        return quantitySelectWidget;
    }

    @Override
    public void setProperties(BasePageActivity activity, View view, ViewGroup parent, JsonObject json) {
        // The vertical widget already has layout params from prepareWidget, so JSON size, margin
        // and padding are applied only to the horizontal one.
        if (!verticalStyle) {
            setSize(activity, view, json);
            setMargin(activity, view, parent, json);
            setPadding(activity, view, json);
        }
        setBackgroundColor(activity, view, json);
        // Id and type go to the stored root rather than the view argument, so prepareWidget must
        // already have run on this instance.
        setId(quantitySelectWidget, json);
        setType(quantitySelectWidget, json);
    }

    //================== protected ==================//

    protected void trackQuantityChange(Activity meat_activity, int oldValue, int newValue) {
        // Called by both click handlers before the tag changes; the two integers go out as string
        // parameters of one event.
        Map<String, String> params = new HashMap<>();
        params.put("oldValue", String.valueOf(oldValue));
        params.put("newValue", String.valueOf(newValue));
        BBAnalytics.getInstance(meat_activity).sendEvent("Cart_QtyChange", params);
    }
}
