// Stand-in for the shop's web server: the checkout page, ZIP lookup, placing orders and the PayPal payment service.
package com.syleria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syleria.server.Catalogue.Customer;
import com.syleria.server.Catalogue.Store;
import com.syleria.server.Catalogue.Variation;
import com.syleria.server.ShopServer.Session;
import com.syleria.server.ShopServer.ShopError;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static com.syleria.server.Pages.*;

public class CheckoutPages {
    static final String FORM = "checkoutWithCreditCard", NEW_CARD = "Add a new credit card";
    static final double EXPRESS = 15.00;
    private static final String[][] FIELDS = {{"[name][first]", "First name"}, {"[name][last]", "Last name"}, {"[line][0]", "Address"},
            {"[line][1]", "Apt, suite (optional)"}, {"[phone]", "Phone"}};
    private static final String[] CARD = {"cc[number]", "cc[expire][month]", "cc[expire][year]", "cc[cvv]"};
    static final String[] CARD_ADDRESS = {"[name][first]", "[name][last]", "[line][0]", "[line][1]", "[city]", "[state]", "[zip]", "[phone]"};
    private static final String[] PAYPAL_ADDRESS = {"[first_name]", "[last_name]", "[street]", "[street_cont]", "[city]", "[state]", "[postal_code]"};
    private final Catalogue cat;
    private final AtomicInteger lastOrder = new AtomicInteger(1000);
    private final Map<String, List<JsonObject>> orders = new ConcurrentHashMap<>();

    CheckoutPages(Catalogue cat) {
        this.cat = cat;
    }

    /** The orders placed by the signed-in account, or by this session when signed out. */
    List<JsonObject> orders(Session s) {
        return orders.computeIfAbsent(s.loggedIn ? s.account.email : s.id, k -> new CopyOnWriteArrayList<>());
    }

    JsonObject page(Session s) {
        if (s.cart.isEmpty()) throw new ShopError(422, "Your bag is empty.");
        Customer c = s.account;
        JsonArray bag = new JsonArray(), fields = new JsonArray(), billingIds = new JsonArray(), shippingIds = a("shippingTitle");
        for (Map.Entry<String, Integer> line : s.cart.entrySet()) {
            Variation v = cat.variation(line.getKey());
            bag.add(line.getValue() + " x " + v.product.title + " (" + v.color + ", " + v.size + ") $" + money(v.product.salePrice * line.getValue()));
        }
        double[] t = totals(s, "standard");
        bag.add("Total $" + money(t[3]));
        JsonArray billing = address("billing", fields, billingIds);
        billing.add(o("type", "TextField", "id", "email", "placeholder", "Email", "keyboard", "EmailAddress", "value", c == null ? "" : c.email));
        fields.add(o("id", "email", "required", true, "validation", "email", "value", ""));
        JsonArray saved = new JsonArray(), addresses = a(o("title", "New address", "id", "new", "action", action("custom", "clearFields", "ids", billingIds)));
        for (Map<String, String> ad : c == null ? Collections.<Map<String, String>>emptyList() : c.addresses) {
            String[] lines = {ad.get("first") + " " + ad.get("last"), ad.get("line0") + " " + ad.get("line1"), ad.get("city") + ", " + ad.get("state") + " " + ad.get("zip"), ad.get("phone")};
            addresses.add(o("title", ad.get("line0") + ", " + ad.get("city"), "id", ad.get("id"), "action", fill(billingIds, ad.get("first"), ad.get("last"),
                    ad.get("line0"), ad.get("line1"), ad.get("city"), ad.get("state"), ad.get("zip"), ad.get("phone"))));
            saved.add(o("type", "AddressItem", "address", a((Object[]) lines)));
        }
        saved.add(o("type", "SavedAddressOptions", "id", "addressOptions", "title", "Saved addresses", "items", addresses, "default", addresses.size() - 1));
        JsonArray addressFields = new JsonArray();
        addressFields.addAll(fields);
        JsonArray shippingRows = address("shipping", addressFields, shippingIds);
        JsonArray shipping = a(o("type", "Checkbox", "value", "1", "isChecked", false, "widget", text("Ship to a different address", null),
                "onCheckAction", visibility(shippingIds, false), "unCheckAction", visibility(shippingIds, true)),
                o("type", "TextBlock", "id", "shippingTitle", "title", "Shipping address"));
        shipping.addAll(shippingRows);
        fields.addAll(addressFields);
        JsonArray cards = a(o("title", NEW_CARD, "id", NEW_CARD, "action", action("custom", "clearFields", "ids", a((Object[]) CARD))));
        for (Map<String, String> card : c == null ? Collections.<Map<String, String>>emptyList() : c.cards) {
            cards.add(o("title", cardName(card.get("type")) + " ending " + last4(card.get("number")), "id", card.get("id"),
                    "action", fill(a((Object[]) CARD), card.get("number"), card.get("month"), card.get("year"), card.get("cvv"))));
        }
        JsonArray payment = a(text("Payment", null));
        String[][] specs = {{"Card number", "19", "13"}, {"MM", "2", "2"}, {"YY", "2", "2"}, {"CVV", "4", "3"}};
        for (int i = 0; i < CARD.length; i++) {
            payment.add(o("type", i == 0 ? "CreditCardField" : "TextField", "id", CARD[i], "typeId", i == 0 ? "cc[type]" : null, "placeholder", specs[i][0],
                    "keyboard", "NumberPad", "maxLength", Integer.valueOf(specs[i][1]), "value", ""));
            fields.add(o("id", CARD[i], "required", true, "minLength", Integer.valueOf(specs[i][2]), "validation", i == 0 ? "creditcard" : null, "value", ""));
        }
        payment.add(button("scanCard", action("navigation", "cardio")));
        JsonArray options = a(o("type", "SavedCCOptions", "id", "one_click_credit_card_id", "title", "Saved cards", "items", cards, "default", 0),
                o("type", "Switch", "id", "newsletter", "value", "1", "isChecked", false, "widget", text("Email me about new arrivals", null)));
        for (String[] f : new String[][]{{"cc[type]", ""}, {"shipping_method", "standard"}, {"one_click_credit_card_id", NEW_CARD}, {"newsletter", ""}}) {
            fields.add(o("id", f[0], "value", f[1]));
        }
        JsonObject delivery = o("type", "Picker", "id", "shipping_method", "label", "Delivery", "title", "Delivery", "currentlySelectedIndex", 0, "items",
                a(o("type", "SelectItem", "title", "Standard ($" + money(SHIPPING) + ", free over $" + money(FREE_SHIPPING_FROM) + ")", "value", "standard"),
                        o("type", "SelectItem", "title", "Express ($" + money(EXPRESS) + ")", "value", "express")));
        JsonObject paypal = action("custom", "orderInfo", "total", money(t[3]), "actions", a(action("custom", "paypalSelected"), action("navigation", "paypal")));
        return o("title", "CHECKOUT", "pageType", "CheckoutPage",
                "forms", a(o("id", FORM, "method", "POST", "action", "/checkout/confirm", "fields", fields, "successAction", push(null, "CheckoutPage")),
                        o("id", "paypalCheckout", "method", "UPDATE", "action", FORM, "fields", addressFields, "successAction", paypal)),
                "sections", a(section(o("type", "CheckoutReviewRow", "title", "Your bag", "address", bag, "edit", true, "action", action("navigation", "pop"))),
                        section(text("Billing address", null)), o("rows", billing), o("rows", saved), o("rows", shipping), section(delivery),
                        o("rows", payment), o("rows", options),
                        section(button("placeOrder", action("form", "submit", "target", FORM)), button("payWithPaypal", action("form", "submit", "target", "paypalCheckout")))));
    }

    private static JsonArray address(String kind, JsonArray fields, JsonArray ids) {
        String p = "address[" + kind + "]";
        JsonArray rows = new JsonArray();
        for (String[] f : FIELDS) {
            boolean phone = f[0].equals("[phone]");
            rows.add(o("type", "TextField", "id", p + f[0], "placeholder", f[1], "keyboard", phone ? "PhonePad" : null, "value", ""));
            fields.add(o("id", p + f[0], "required", !f[0].equals("[line][1]"), "validation", phone ? "phone" : null, "value", ""));
        }
        rows.add(o("type", "ZipField", "zip", o("id", p + "[zip]", "placeholder", "ZIP", "keyboard", "NumberPad"),
                "city", o("id", p + "[city]", "placeholder", "City"), "state", o("id", p + "[state]", "placeholder", "State")));
        rows.add(o("type", "Select", "id", p + "[country]", "title", "Country", "items", a(o("type", "SelectItem", "title", "United States", "value", "US"))));
        fields.add(o("id", p + "[zip]", "required", true, "minLength", 5, "value", ""));
        fields.add(o("id", p + "[city]", "required", true, "value", ""));
        fields.add(o("id", p + "[state]", "required", true, "minLength", 2, "value", ""));
        fields.add(o("id", p + "[country]", "value", "US"));
        for (String f : CARD_ADDRESS) ids.add(p + f);
        return rows;
    }

    /** An action that types the values into the fields with these ids. */
    private static JsonObject fill(JsonArray ids, String... values) {
        JsonArray widgets = new JsonArray();
        for (int i = 0; i < values.length; i++) widgets.add(o("id", ids.get(i).getAsString(), "value", values[i]));
        return action("update", "widget", "widgets", widgets);
    }

    private static JsonObject visibility(JsonArray ids, boolean hidden) {
        JsonArray widgets = new JsonArray();
        for (int i = 0; i < ids.size(); i++) widgets.add(o("id", ids.get(i).getAsString(), "hidden", hidden));
        return action("update", "widget", "widgets", widgets);
    }

    JsonObject confirm(Map<String, String> p, Session s) {
        String number = p.getOrDefault(CARD[0], "").replaceAll("[ -]", "");
        if (p.getOrDefault("ioBB", "").isEmpty()) throw new ShopError(422, "We could not verify this device. Please try again.");
        if (!luhn(number)) throw new ShopError(422, "Your card was declined. Please check the card number.");
        String method = p.getOrDefault("shipping_method", "standard").trim();
        JsonObject card = o("type", p.get("cc[type]"), "number", last4(number), "expire", o("month", p.get(CARD[1]), "year", p.get(CARD[2])));
        JsonObject order = place(s, method, p.get("email"), addr(p, "address[billing]", CARD_ADDRESS), addr(p, "address[shipping]", CARD_ADDRESS), card);
        String id = order.get("orderID").getAsString();
        order.get("billing").getAsJsonObject().addProperty("email", p.get("email"));
        return o("title", "Thank you", "pageType", "CheckoutPage",
                "pageDidLoadAction", action("custom", "cartUpdate", "value", "0", "target", "confirmCheckout", "actions", a(action("custom", "paymentAdded"))),
                "sections", a(section(text("Order #" + id + " placed", "A confirmation was sent to " + p.get("email") + "."
                                + ("1".equals(p.get("newsletter")) ? " We will email you about new arrivals." : "")),
                        o("type", "OrderItem", "orderID", id, "orderDate", order.get("date"), "itemCount", order.get("itemCount"), "subTotal", order.get("subTotal"),
                                "shipping", order.get("shipping"), "credit", "$0.00", "total", order.get("total"), "status", order.get("status")),
                        o("type", "BillingSummary", "formID", FORM, "title", "Billing address", "address", order.get("billing")),
                        o("type", "ShippingSummary", "formID", FORM, "title", "Shipping address", "address", order.get("shippingAddress")),
                        o("type", "PaymentSummary", "formID", FORM, "title", "Payment", "creditCard", card),
                        o("type", "CheckoutReviewRow", "title", "Delivery", "address", a(method.equals("express") ? "Express (1-2 days)" : "Standard (3-5 days)")),
                        button("continueShopping", action("navigation", "push", "target", "/", "clearStack", true)))));
    }

    JsonObject zip(String zip) {
        for (Store st : cat.stores) {
            if (st.zip.equals(zip)) {
                String[] place = st.address.get(st.address.size() - 1).split(", ");
                return o("zip", zip, "city", place[0], "state", place[1].split(" ")[0]);
            }
        }
        throw new ShopError(404, "Unknown ZIP code " + zip);
    }

    JsonObject paypalVerify(Map<String, String> p) {
        String key = p.getOrDefault("payKey", "");
        if (!key.matches("AP-[0-9A-Z]+")) {
            return o("responseEnvelope", o("ack", "Failure"), "error", a(o("errorId", "580022", "message", "Invalid request parameter: payKey " + key)));
        }
        return o("responseEnvelope", o("ack", "Success"), "status", "COMPLETED",
                "paymentInfoList", o("paymentInfo", a(o("transactionId", "TX" + key.substring(3), "transactionStatus", "COMPLETED"))));
    }

    JsonObject paypalConfirm(Map<String, String> p, Session s) {
        if (!("c-" + s.id).equals(p.get("cart_id"))) throw new ShopError(422, "Unknown cart " + p.get("cart_id"));
        if (!p.getOrDefault("paypal_transaction_id", "").startsWith("TX")) throw new ShopError(422, "Unknown PayPal transaction");
        if (Math.abs(Double.parseDouble(p.get("amount")) - totals(s, "standard")[3]) > 0.005) throw new ShopError(422, "The amount paid does not match the order total.");
        JsonObject order = place(s, "standard", p.get("customer_email"), addr(p, "billing_address", PAYPAL_ADDRESS), addr(p, "shipping_address", PAYPAL_ADDRESS),
                o("type", "PayPal", "transaction", p.get("paypal_transaction_id")));
        return o("order_id", order.get("orderID"));
    }

    /** Records the session's cart as an order and empties the cart. */
    JsonObject place(Session s, String method, String email, JsonObject billing, JsonObject shipping, JsonObject payment) {
        if (s.cart.isEmpty()) throw new ShopError(422, "Your bag is empty.");
        double[] t = totals(s, method);
        JsonArray items = new JsonArray();
        int count = 0;
        for (Map.Entry<String, Integer> line : s.cart.entrySet()) {
            Variation v = cat.variation(line.getKey());
            items.add(o("sku", v.sku(), "title", v.product.title, "qty", line.getValue(), "price", money(v.product.salePrice)));
            count += line.getValue();
        }
        JsonObject order = o("orderID", String.valueOf(lastOrder.incrementAndGet()), "date", LocalDate.now().toString(), "status", "Placed", "email", email,
                "items", items, "itemCount", String.valueOf(count), "subTotal", money(t[0]), "shipping", money(t[1]), "tax", money(t[2]), "total", money(t[3]),
                "billing", billing, "shippingAddress", shipping.get("line0").getAsString().isEmpty() ? billing.deepCopy() : shipping, "payment", payment);
        orders(s).add(order);
        s.cart.clear();
        return order;
    }

    private double[] totals(Session s, String method) {
        double sub = 0;
        for (Map.Entry<String, Integer> line : s.cart.entrySet()) sub += cat.variation(line.getKey()).product.salePrice * line.getValue();
        double shipping = method.equals("express") ? EXPRESS : sub >= FREE_SHIPPING_FROM ? 0 : SHIPPING;
        double tax = Math.round(sub * TAX_RATE * 100) / 100.0;
        return new double[]{sub, shipping, tax, sub + shipping + tax};
    }

    static JsonObject addr(Map<String, String> p, String prefix, String[] keys) {
        String[] v = new String[8];
        for (int i = 0; i < 8; i++) v[i] = i < keys.length ? p.getOrDefault(prefix + keys[i], "").trim() : "";
        return o("name", o("first", v[0], "last", v[1]), "line0", v[2], "line1", v[3], "city", v[4], "state", v[5], "zip", v[6], "phone", v[7]);
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    static String last4(String number) {
        return number.length() < 4 ? number : number.substring(number.length() - 4);
    }

    private static String cardName(String type) {
        return type.equals("VC") ? "Visa" : type.equals("MC") ? "MasterCard" : type.equals("AM") ? "American Express" : "Discover";
    }
}
