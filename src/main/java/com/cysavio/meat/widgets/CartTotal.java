/*
 * Fills a cart-totals layout with up to four rows: subtotal, shipping, tax and total. For each
 * section present, it sets the label, sets the value formatted by formatCurrency, and runs the
 * inherited setProperties on that row's container using the section's own JSON. Sections that are
 * absent leave their row as inflated.
 */
package com.cysavio.meat.widgets;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CartTotal extends WidgetHandler {
  @Override
  public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json)
      throws Exception {
    LinearLayout cartTotalWidget = (LinearLayout) meat_activity.getLayoutInflater().inflate(
        R.layout.bbmeat_cart_total_widget, parent, false);

    // Each section key must hold a JSON object, because getAsJsonObject throws for any other kind
    // of element.
    if (json.has("subtotal")) {
      JsonObject subtotal = json.getAsJsonObject("subtotal");

      if (subtotal.has("label")) {
        TextView label = (TextView)cartTotalWidget.findViewById(R.id.bbmeat_subtotal_label);
        label.setText(subtotal.get("label").getAsString());
      }

      if (subtotal.has("value")) {
        TextView value = (TextView) cartTotalWidget.findViewById(R.id.bbmeat_subtotal_value);
        value.setText(formatCurrency(meat_activity, subtotal.get("value")));
      }

      // Styling is read from the subtotal object, not the outer JSON, so each row is styled from
      // its own section.
      setProperties(meat_activity, cartTotalWidget.findViewById(R.id.bbmeat_subtotal_container),
                    cartTotalWidget, subtotal);
    }

    if (json.has("shipping")) {
      JsonObject shipping = json.getAsJsonObject("shipping");

      if (shipping.has("label")) {
        TextView label = (TextView)cartTotalWidget.findViewById(R.id.bbmeat_shipping_label);
        label.setText(shipping.get("label").getAsString());
      }

      if (shipping.has("value")) {
        TextView value = (TextView) cartTotalWidget.findViewById(R.id.bbmeat_shipping_value);
        value.setText(formatCurrency(meat_activity, shipping.get("value")));
      }

      setProperties(meat_activity, cartTotalWidget.findViewById(R.id.bbmeat_shipping_container),
                    cartTotalWidget, shipping);
    }

    if (json.has("tax")) {
      JsonObject tax = json.getAsJsonObject("tax");

      if (tax.has("label")) {
        TextView label = (TextView)cartTotalWidget.findViewById(R.id.bbmeat_tax_label);
        label.setText(tax.get("label").getAsString());
      }

      if (tax.has("value")) {
        TextView value = (TextView) cartTotalWidget.findViewById(R.id.bbmeat_tax_value);
        value.setText(formatCurrency(meat_activity, tax.get("value")));
      }

      setProperties(meat_activity, cartTotalWidget.findViewById(R.id.bbmeat_tax_container),
                    cartTotalWidget, tax);
    }

    if (json.has("total")) {
      JsonObject total = json.getAsJsonObject("total");

      if (total.has("label")) {
        TextView label = (TextView)cartTotalWidget.findViewById(R.id.bbmeat_total_label);
        label.setText(total.get("label").getAsString());
      }

      if (total.has("value")) {
        TextView value = (TextView) cartTotalWidget.findViewById(R.id.bbmeat_total_value);
        value.setText(formatCurrency(meat_activity, total.get("value")));
      }

      setProperties(meat_activity, cartTotalWidget.findViewById(R.id.bbmeat_total_container),
                    cartTotalWidget, total);
    }

    return cartTotalWidget;
  }

  /**
   * Prepares a price for display using the currency string from resources. The number itself is
   * never rounded or reformatted.
   */
  public static String formatCurrency(Activity activity, JsonElement je) {
    String currency = activity.getString(R.string.bbmeat_currency);
    String value = "";

    // A JSON null, an empty string, and the bare currency string all show as zero. If the currency
    // string were "$", each of these would give "$0.00".
    if (je.isJsonNull()) {
      value = currency + "0.00";
    }
    else {
      value = je.getAsString();
      if (TextUtils.isEmpty(value) || value.equals(currency)) {
        value = currency + "0.00";
      }
      // Only prepend the currency symbol if the value doesn't already start
      // with it.
      else if (!value.startsWith(currency)) {
        // Continuing the "$" example, "12.5" becomes "$12.5", while "$3.00" is left as it is.
        value = currency + value;
      }
    }

    return value;
  }
}
