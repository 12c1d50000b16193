/*
 * Builds a collection widget from a JSON "rows" array. Each object row becomes a horizontal
 * LinearLayout holding the views that the activity's handleWidget returns for the row's "widgets"
 * entries, and each row goes through setProperties before it is added to the inflated container.
 * With "style" set to "Grouped", rows get position-based backgrounds (full, top, center, bottom),
 * and each row after the first overlaps the previous one by a pixel. The container's background is
 * set to white before it is returned, whether or not there were rows.
 */
package com.cysavio.meat.widgets;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Collection extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, final ViewGroup parent, final JsonObject json) throws Exception {
        LinearLayout collectionWidget = (LinearLayout)meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_collection_widget,parent,false);
        
        // Without "rows" the result is an empty white container.
        if (json.has("rows")) {
            // rowNum is the index among drawn rows only, because skipped entries leave the loop
            // before rowNum is incremented at its end.
            int rowNum = 0;
            boolean grouped = false;
            if (json.has("style")) {
                String style = json.get("style").getAsString();
                if (style.equals("Grouped")) {
                    grouped = true;
                    if (json.has("cornerRadius")) {
                        json.get("cornerRadius").getAsFloat();
                    }
                }
            }
            
            final JsonArray rows = json.getAsJsonArray("rows");
            // Only the rows drawn count toward the first, middle and last positions.
            int rowCount = 0;
            // Example: rows [obj, null, obj, 5, obj] give rowCount 3.
            for (JsonElement je : rows) {
                if (!je.isJsonNull() && !je.isJsonPrimitive()) {
                    rowCount++;
                }
            }
            // For the example rows [obj, null, obj, 5, obj], the drawn rows get rowNum 0, 1 and 2,
            // so they take the top, center and bottom backgrounds.
            for (JsonElement je : rows) {
                // Fresh params per row, so the negative top margin set for one row never carries
                // over to another.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                
                if (je.isJsonNull() || je.isJsonPrimitive()) {
                    continue;
                }
                // A nested JSON array in rows is neither null nor primitive, so it reaches this
                // cast and makes getAsJsonObject throw out of prepareWidget.
                JsonObject jo = je.getAsJsonObject();
                
                LinearLayout ll = new LinearLayout(meat_activity);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.BOTTOM);
                                
                if (jo.has("widgets")) {
                    JsonArray widgets = jo.getAsJsonArray("widgets");
                    
                    for (JsonElement jse : widgets) {
                        // Every entry of "widgets" must be an object; a null or primitive here
                        // throws instead of being skipped.
                        JsonObject widget = jse.getAsJsonObject();                        

                        // The row is passed as the parent; a null result adds nothing to the row.
                        View v = meat_activity.handleWidget(meat_activity, ll, widget);
                        
                        // Only in the first drawn row, and only for views whose params carry
                        // margins, a negative bottom margin is reset to 0, keeping the other three
                        // margins.
                        if (rowNum == 0 && v != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                            if (mlp.bottomMargin < 0) {
                                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
                            }
                        }
                        
                        if (v != null) {
                            ll.addView(v);
                        }
                    }
                }
                
                if (grouped) {
                    // The first child's own background is cleared so the row's grouped drawable
                    // shows behind it; later children keep their backgrounds.
                    if (ll.getChildAt(0) != null) {
                        ll.getChildAt(0).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    }
                    
                    // A -1 pixel top margin makes each later row overlap the row above by one
                    // pixel.
                    if (rowNum != 0) {
                        llp.setMargins(llp.leftMargin, -1, llp.rightMargin, llp.bottomMargin);
                    }
                    
                    // The positions compare against the count of drawn rows, so skipped null and
                    // primitive entries do not shift the bottom background.
                    if (rowCount == 1) {
                        // A single drawn row gets the full background; this check comes first, so
                        // rowNum 0 does not pick the top background in that case.
                        ll.setBackgroundResource(R.drawable.collection_bg_full);
                    } else if (rowNum == 0) {
                        ll.setBackgroundResource(R.drawable.collection_bg_top);
                    } else if (rowNum == rowCount - 1) {
                        ll.setBackgroundResource(R.drawable.collection_bg_bottom);
                    } else {
                        ll.setBackgroundResource(R.drawable.collection_bg_center);
                    }
                }
                
                ll.setLayoutParams(llp);
                // setProperties receives the row's own object, so any properties it applies come
                // from the row, not from the collection JSON.
                setProperties(meat_activity, ll, collectionWidget, jo);
                collectionWidget.addView(ll);
                // Reached only for drawn rows, keeping rowNum in step with rowCount.
                rowNum++;
            }
        }
        
        // TODO: Implement colouring.
        collectionWidget.setBackgroundColor(android.graphics.Color.WHITE);
        
        return collectionWidget;
    }
}
