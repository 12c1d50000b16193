/*
 * Builds one selectable option tile, shown as a swatch image or a text title inside a coloured
 * border, and stores four click listeners on the parent as view tags: disabled, select, reset and
 * error. Other code fetches these tags and invokes them to restyle the tile. Each one also writes
 * the parent's is-disabled tag, so that tag reflects the last action run. Colours start from fixed
 * defaults and are overridden per key from the "colors" object, resolved through the page and
 * global colour tables.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.ProductPageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Option extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, final ViewGroup parent, JsonObject json) throws Exception {
        // Inflate the option widget layout
        final LinearLayout optionWidgetBorder = (LinearLayout)meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_options_widget, parent, false);
        final LinearLayout optionWidgetContainer = (LinearLayout) optionWidgetBorder.findViewById(R.id.content);

        if (json.has("title")) {
            // Stores the title on the returned view so its value can be read back later by tag.
            optionWidgetBorder.setTag(R.id.widget_data_value, json.get("title").getAsString());
        }

        final TextView title = (TextView)optionWidgetBorder.findViewById(R.id.bbmeat_select_item_title);
        BBImageView swatch = (BBImageView)optionWidgetBorder.findViewById(R.id.bbmeat_select_item_swatch);

        // A swatch takes precedence: when both "swatch" and "title" are present, the title view is
        // hidden and its text is never set.
        if ( json.has("swatch") ){
            title.setVisibility( View.GONE );
            swatch.setUrl(json.get("swatch").getAsString(), Request.Priority.HIGH);
        } else if(json.has("title")) {
            title.setText(json.get("title").getAsString());
            swatch.setVisibility( View.GONE );
        }

        int borderColor = Color.BLACK;
        int selectedBorderColor = Color.BLACK;
        int titleColor = Color.BLACK;
        int selectedTitleColor = Color.WHITE;
        int bgColor = Color.WHITE;
        int selectedBgColor = Color.DKGRAY;
        // Each retrieveColor call is given the current default to fall back on, so a partial
        // "colors" object only changes the keys it names.
        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");

            borderColor = retrieveColor("border", borderColor, pageColors, globalColors, colors);
            selectedBorderColor = retrieveColor("selectedBorder", selectedBorderColor, pageColors, globalColors, colors);
            titleColor = retrieveColor("title", titleColor, pageColors, globalColors, colors);
            selectedTitleColor = retrieveColor("selectedTitle", selectedTitleColor, pageColors, globalColors, colors);
            bgColor = retrieveColor("background", bgColor, pageColors, globalColors, colors);
            selectedBgColor = retrieveColor("selectedBackground", selectedBgColor, pageColors, globalColors, colors);
        }

        title.setTextColor(titleColor);
        optionWidgetBorder.setBackgroundColor(borderColor);
        optionWidgetContainer.setBackgroundColor(bgColor);
        // Anonymous listeners can only capture final locals, hence these final copies of the
        // selected colours, taken after any JSON overrides.
        final int finalSelectedBorderColor = selectedBorderColor;
        final int finalSelectedBgColor = selectedBgColor;
        final int finalSelectedTitleColor = selectedTitleColor;

        // lets disabled/enabled option widget display for ordered selection on PDP
        final boolean pdpSelector = (meat_activity instanceof ProductPageActivity);

        // The tags live on the parent rather than on the returned view, so a second Option built
        // into the same parent replaces these listeners.
        parent.setTag(R.id.bbmeat_widget_disabled_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.setTag(R.id.bbmeat_widget_is_disabled, true);
                // In ordered-selection mode the tile is hidden entirely; otherwise it is greyed
                // out on white. isOrderedSelection is read when the listener runs, so its value at
                // click time, not at build time, decides which happens.
                if(pdpSelector && ((ProductPageActivity) meat_activity).isOrderedSelection) {
                    // if requiring ordered selection, lets disable differently
                    optionWidgetBorder.setVisibility(View.GONE);
                } else {
                    optionWidgetBorder.setBackgroundColor(meat_activity.getResources().getColor(R.color.bbmeat_disabled_gray));
                    optionWidgetContainer.setBackgroundColor(Color.WHITE);
                    title.setTextColor(meat_activity.getResources().getColor(R.color.bbmeat_disabled_gray));
                }
                
            }
        });

        parent.setTag(R.id.bbmeat_widget_select_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.setTag(R.id.bbmeat_widget_is_disabled, false);
                // Visibility is restored here and in reset because the disabled and error actions
                // may have set it to GONE.
                optionWidgetBorder.setVisibility(View.VISIBLE);
                optionWidgetBorder.setBackgroundColor(finalSelectedBorderColor);
                optionWidgetContainer.setBackgroundColor(finalSelectedBgColor);
                title.setTextColor(finalSelectedTitleColor);
            }
        });

        final int finalTitleColor = titleColor;
        final int finalBgColor = bgColor;
        final int finalBorderColor = borderColor;
        // Reset returns the tile to its unselected colours, JSON overrides included, and marks it
        // enabled.
        parent.setTag(R.id.bbmeat_widget_reset_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.setTag(R.id.bbmeat_widget_is_disabled, false);
                optionWidgetBorder.setVisibility(View.VISIBLE);
                optionWidgetBorder.setBackgroundColor(finalBorderColor);
                optionWidgetContainer.setBackgroundColor(finalBgColor);
                title.setTextColor(finalTitleColor);
            }
        });

        // The error action marks the tile disabled, as the disabled action does, but outside
        // ordered selection it shows a red border and red title instead of grey.
        parent.setTag(R.id.bbmeat_widget_error_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.setTag(R.id.bbmeat_widget_is_disabled, true);
                if(pdpSelector && ((ProductPageActivity) meat_activity).isOrderedSelection) {
                    // if requiring ordered selection, lets disable differently
                    optionWidgetBorder.setVisibility(View.GONE);
                } else {
                    optionWidgetBorder.setVisibility(View.VISIBLE);
                    optionWidgetBorder.setBackgroundColor(Color.RED);
                    optionWidgetContainer.setBackgroundColor(Color.WHITE);
                    title.setTextColor(Color.RED);
                }
            }
        });

        return optionWidgetBorder;
    }
}
