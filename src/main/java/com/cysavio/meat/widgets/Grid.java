/*
 * Lays out the "content" array of child widget specs as a grid of equal-width cells, "cellsPerRow"
 * to a row, each "cellHeight" dp tall. Each child is built through HandlerRegistry.handleWidget,
 * wrapped in its own horizontally centred cell and added to the current row. A new row is inflated
 * whenever the running index reaches a multiple of the column count, and blank views pad out the
 * last row.
 */
package com.cysavio.meat.widgets;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Grid extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        LinearLayout grid = (LinearLayout)meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_grid_widget, parent, false);
        JsonArray item_array = json.getAsJsonArray("content");
        int columns =json.get("cellsPerRow").getAsInt();
        final int rowCount = (int) Math.ceil((float)item_array.size()/ columns);
        LinearLayout row = null;
        final int cellHeight = MeatUtils.dpToPx(json.get("cellHeight").getAsInt(),meat_activity);
        int index= 0;
        // Width 0 with weight 1 splits each row evenly among its cells. This one params object is
        // reused for every cell and filler.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, cellHeight, 1.0F);
        for (JsonElement arrayItem: item_array){
            // With 3 columns, new rows start at indices 0, 3 and 6. A column count of 0 makes this
            // modulo throw ArithmeticException as soon as there is an item.
            if(index % columns == 0){
                row = (LinearLayout)meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_grid_row, grid, false);
                grid.addView(row);
            }
            LinearLayout cell = new LinearLayout(meat_activity);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setLayoutParams(lp);
            JsonObject jo = arrayItem.getAsJsonObject();
            // Each child is built against its own cell, which it is then placed in.
            View v = HandlerRegistry.handleWidget(meat_activity,cell, jo);
            cell.addView(v);
            if(row != null){
                row.addView(cell);
            }
            index++;
        }
        // if the last row is interrupted, add View gap filler to make row full
        if (row != null) {
            // With 7 items and 3 columns, index ends at 7, so two fillers are added (7 to 9) and
            // the last row keeps the same cell widths as the others. An empty array leaves row
            // null and returns an empty grid.
            while (index % columns != 0) {
                View v = new View(meat_activity);
                v.setLayoutParams(lp);
                row.addView(v);
                index++;
            }
        }

        return grid;
    }
}
