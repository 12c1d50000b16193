/*
 * Fills an inflated cart row from one cart item's JSON. It sets text for the title, availability,
 * prices, item number, quantity, options and promo code, sizes the image to a fifth of the screen
 * width, and applies optional colors. When editing is allowed, the edit button opens a
 * CartEditDialogFragment. Its callbacks register an update or remove form on the FormPageActivity
 * and submit it at once, and the update path checks the new quantity against the min and max read
 * from the JSON. setAction binds the item's action to two child views instead of the whole row.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.BBAnalytics;
import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.fragments.CartEditDialogFragment;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.cysavio.toolkit.util.BBToastUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class CartItem extends WidgetHandler {
  @Override
  public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, final JsonObject json)
      throws Exception {
    LinearLayout cartItemWidget = (LinearLayout) meat_activity.getLayoutInflater().inflate(
        R.layout.bbmeat_cart_item_widget, parent, false);

    TextView title = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_title);
    // Title and availability are HTML-unescaped, so entities such as &amp; show as their
    // characters. Availability is made visible only when its key is present.
    if (json.has("title")) {
      title.setText(StringEscapeUtils.unescapeHtml4(json.get("title").getAsString()));
    }

    TextView availability = (TextView) cartItemWidget.findViewById(R.id.bbmeat_cartitem_availability);
    if (json.has("availability")) {
      availability.setText(StringEscapeUtils.unescapeHtml4(json.get("availability").getAsString()));
      availability.setVisibility(View.VISIBLE);
    }

    TextView salePrice = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_saleprice);
    if (json.has("salePrice")) {
      salePrice.setText(MeatUtils.prependDollarSymbol(json.get("salePrice").getAsString()));
    }

    TextView totalPrice = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_totalprice);
    if (json.has("totalPrice")) {
      totalPrice.setText(MeatUtils.prependDollarSymbol(json.get("totalPrice").getAsString()));
    }

    // itemNumber wins over productId when both are present. Only itemNumber gets the prefix
    // string, and both write to the same TextView.
    if (json.has("itemNumber")) {
      TextView itemNumber = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_itemnumber);
      itemNumber.setText(meat_activity.getString(R.string.bbmeat_itemPrefix)+json.get("itemNumber").getAsString());
    }
    else if (json.has("productId")) {
      TextView itemNumber = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_itemnumber);
      itemNumber.setText(json.get("productId").getAsString());
    }

    if (json.has("qty")) {
      TextView cartitem_qty = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_qty);
      String qty = json.get("qty").getAsString();

      // An empty qty shows as 0. Any other non-numeric text makes parseInt throw out of
      // prepareWidget.
      Integer quantity = TextUtils.isEmpty(qty) ? 0 : Integer.parseInt(qty);
      cartitem_qty.setText(meat_activity.getString(R.string.bbmeat_qtyPrefix)+quantity);
    }

    // With no limits in the JSON, the allowed range is 1 to Integer.MAX_VALUE. Both bounds are
    // final so the dialog callback can read them.
    final Integer max_qty = json.has("maximumQuantity") ?
                      json.get("maximumQuantity").getAsInt() : Integer.MAX_VALUE;

    final Integer min_qty = json.has("minimumQuantity") ?
                            json.get("minimumQuantity").getAsInt() : 1;

    if (json.has("options")) {
      JsonObject options = json.getAsJsonObject("options");

      if (options.has("size")) {
        TextView size = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_size);
        size.setText(options.get("size").getAsString());
      }

      if (options.has("color")) {
        TextView color = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_color);
        color.setText(options.get("color").getAsString());
      }
    }

    if (json.has("qtyFormField")) {
      // The quantity form field is not handled here.
    }

    if (json.has("promoCode")) {
      JsonObject promoCode = json.getAsJsonObject("promoCode");

      if (promoCode.has("codeText")) {
        TextView codeText = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_promotext);
        codeText.setText(promoCode.get("codeText").getAsString());
      }

      if (promoCode.has("codeValue")) {
        TextView codeValue = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_promovalue);
        codeValue.setText(promoCode.get("codeValue").getAsString());
      }

      if (promoCode.has("codeSubText")) {
        TextView subText = (TextView)cartItemWidget.findViewById(R.id.bbmeat_cartitem_promosubtext);
        subText.setText(promoCode.get("codeSubText").getAsString());
      }
    }

    if (json.has("image")) {
      // The width set below is truncated to an int, so on a 1080-pixel-wide screen the image is
      // 216 pixels wide.
      BBImageView cartImage = (BBImageView) cartItemWidget.findViewById(R.id.bbmeat_cartitem_image);
      // Take 1/5th of the width as the width of the image...
      cartImage.getLayoutParams().width = (int) (meat_activity.getResources().getDisplayMetrics().widthPixels / 5.0);
      Request.Priority priority = MeatUtils.priorityFromJson(json);
      // When the JSON gives no priority, the image loads at LOW.
      if (priority == null) {
        priority = Request.Priority.LOW;
      }
      cartImage.setUrl(json, priority);
    }

    // Text colors change only when a colors object is present; otherwise the layout's own colors
    // stay. Black, red and black are passed to retrieveColor as the defaults for title, sale price
    // and total price.
    if (json.has("colors")) {
      Map<String, JsonElement> pageColors = meat_activity.getPageColors();
      Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
      JsonObject colors = json.getAsJsonObject("colors");
      // Default color attributes
      int titleColor = retrieveColor("title", Color.BLACK, pageColors, globalColors, colors);
      int salePriceColor = retrieveColor("salePrice", Color.RED, pageColors, globalColors, colors);
      int totalPriceColor = retrieveColor("totalPrice", Color.BLACK, pageColors, globalColors, colors);

      title.setTextColor(titleColor);
      salePrice.setTextColor(salePriceColor);
      totalPrice.setTextColor(totalPriceColor);
    }

    // The edit button shows only when allowsEditing is present and true. Otherwise it is set to
    // GONE and takes no space.
    Button edit_link = (Button) cartItemWidget.findViewById(R.id.bbmeat_cartitem_edit);

    // Check for "allowsEditing" key being present, and then contains a true value.
    if (json.has("allowsEditing") && json.get("allowsEditing").getAsBoolean()) {
      edit_link.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          BBAnalytics.getInstance(meat_activity).sendEvent("Action_Cart_Edit");

          // The dialog gets the current qty string, or an empty string when qty is absent. It
          // calls back into update or remove.
          CartEditDialogFragment df = new CartEditDialogFragment(new CartEditDialogFragment.CartEditListener() {
            @Override
            public void update(String quantity) {
              // Generate form bundle...
              Bundle formBundle = new Bundle();
              formBundle.putString("qty", quantity);

              // Check bounds on quantity, and send to meat or put up warning...
              int quantity_number = Integer.parseInt(quantity);
              // Bounds are inclusive, so with min 1 and max 10, a value of 10 is submitted while 0
              // or 11 shows the toast. A non-numeric entry makes parseInt throw before this check.
              // The form is registered under a key built from productId and then submitted under
              // that same key. This path therefore needs the activity to be a FormPageActivity and
              // the JSON to hold productId and updateForm.
              if (quantity_number >= min_qty && quantity_number <= max_qty) {
                // Update quantity
                ((FormPageActivity)meat_activity).addFormToMap("bb_cartitem_update_form_"+json.get("productId").getAsString(), meat_activity.getFormFromJson(json.get("updateForm")));
                ((FormPageActivity)meat_activity).handleFormSubmit("bb_cartitem_update_form_"+json.get("productId").getAsString(), formBundle);
              }
              else {
                // Display error
                BBToastUtil.showLongToast(
                    meat_activity,
                    "Please enter a quantity between " + String.valueOf(min_qty) + " and " + String.valueOf(max_qty)
                );
              }
            }

            @Override
            public void remove() {
              // Removal has no bounds check. It registers removeForm under its own productId key
              // and submits it with an empty bundle, with the same FormPageActivity and productId
              // needs as update.
              BBAnalytics.getInstance(meat_activity).sendEvent("Action_Cart_DeleteItem");

              // generate remove product form map + post with product id
              ((FormPageActivity)meat_activity).addFormToMap("bb_cartitem_remove_form_"+json.get("productId").getAsString(), meat_activity.getFormFromJson(json.get("removeForm")));
              ((FormPageActivity)meat_activity).handleFormSubmit("bb_cartitem_remove_form_"+json.get("productId").getAsString(), new Bundle());
            }
          }, json.has("qty") ? json.get("qty").getAsString() : "");
          df.show(meat_activity.getSupportFragmentManager(), df.getTag());
        }
      });
    }
    else {
      edit_link.setVisibility(View.GONE);
    }

    return cartItemWidget;
  }

  /**
   * Binds the item's action to the image and the content region rather than to the row view
   * itself.
   */
  @Override
  public void setAction(BasePageActivity activity, View view, JsonObject json) {
    // Set action to the image...
    StandardWidgetsHandler.processAction(activity, view.findViewById(R.id.bbmeat_cartitem_image), json);

    // and the content region.
    StandardWidgetsHandler.processAction(activity, view.findViewById(R.id.bbmeat_cartitem_content), json);
  }
}
