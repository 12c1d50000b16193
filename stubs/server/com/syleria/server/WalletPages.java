// Stand-in for the shop's web server: the session check, Google Wallet on the cart page and its order, barcode lookup and Nanigans pings.
package com.syleria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syleria.server.ShopServer.Session;
import com.syleria.server.ShopServer.ShopError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.syleria.server.Pages.a;
import static com.syleria.server.Pages.action;
import static com.syleria.server.Pages.button;
import static com.syleria.server.Pages.o;
import static com.syleria.server.Pages.push;
import static com.syleria.server.Pages.put;
import static com.syleria.server.Pages.section;
import static com.syleria.server.Pages.text;

public class WalletPages {
    /** What the server took in, newest last, for tests to read: orders placed through Google Wallet and Nanigans pings. */
    public static final List<Map<String, String>> orders = new CopyOnWriteArrayList<>(), nanigans = new CopyOnWriteArrayList<>();
    private static final String[] ADDRESS = {"country", "name][first", "name][last", "line][0", "line][1", "city", "state", "zip", "phone"};
    private final Pages pages;
    private final Catalogue cat;
    private final CheckoutPages checkout;
    private final Map<String, Map<String, String>> payments = new ConcurrentHashMap<>();

    WalletPages(Pages pages, Catalogue cat, CheckoutPages checkout) {
        this.pages = pages;
        this.cat = cat;
        this.checkout = checkout;
    }

    JsonObject sessionStatus(Session s) {
        if (!s.loggedIn) throw new ShopError(401, "Please sign in first.");
        return o("status", "signedIn");
    }

    /** A cart page with items gets the Wallet button, the slot for its review, the order JSON the app reads from a view tag, and tagged checkout buttons. */
    JsonObject cart(JsonObject page, Session s) {
        if (s.cart.isEmpty()) return page;
        JsonObject order = order(page);
        JsonObject inputs = o("cart_id", "c-" + s.id, "cc[type]", "", "cc[number]", "", "cc[expire][month]", "", "cc[expire][year]", "", "cc[cvv]", "",
                "selectedAddress[billing]", "", "selectedAddress[shipping]", "", "useBillingAddress", "", "store_this", "");
        for (String kind : new String[]{"billing", "shipping"}) {
            for (String field : ADDRESS) inputs.addProperty("address[" + kind + "][" + field + "]", "");
        }
        JsonArray rows = a(button("begin_checkout_top", push("/checkout", "CheckoutPage")));
        rows.addAll(rows(page));
        page.getAsJsonArray("sections").get(0).getAsJsonObject().add("rows", rows);
        rows.add(o("type", "GoogleWallet", "action", o("actions", a(o("google_wallet_info", order)))));
        rows.add(o("type", "Widget", "id", "google_wallet_review_container"));
        rows.add(o("type", "Widget", "hidden", true, "id", put(order.deepCopy(),
                "forms", o("checkout", o("confirm_order", o("action", "/checkout/cc", "method", "POST", "inputs", inputs))))));
        put(page.getAsJsonObject("anchors").getAsJsonArray("bottom").get(0).getAsJsonObject(), "id", "begin_checkout_bottom");
        return page;
    }

    /** /checkout/cc keeps the Wallet card and addresses for the session; /checkout/google_confirm places the order with them. */
    JsonObject checkout(String path, Map<String, String> p, Session s) {
        if (!s.loggedIn) throw new ShopError(401, "Please sign in first.");
        if (path.endsWith("/cc")) {
            String number = p.getOrDefault("cc[number]", "");
            if (number.length() < 12) throw new ShopError(422, "Please give a card number.");
            payments.put(s.id, p);
            return o("title", "CONFIRM ORDER", "sections", a(section(text("Paying with the card ending " + number.substring(number.length() - 4), null))));
        }
        Map<String, String> pay = payments.remove(s.id);
        if (pay == null || s.cart.isEmpty() || !("c-" + s.id).equals(pay.get("cart_id"))) throw new ShopError(409, "There is no order to confirm.");
        JsonObject order = order(pages.cart(s));
        String card = pay.get("cc[number]");
        String number = checkout.place(s, "standard", s.account.email, CheckoutPages.addr(pay, "address[billing]", CheckoutPages.CARD_ADDRESS),
                CheckoutPages.addr(pay, "address[shipping]", CheckoutPages.CARD_ADDRESS), o("type", "Google Wallet", "number", CheckoutPages.last4(card))).get("orderID").getAsString();
        Map<String, String> record = new HashMap<>(pay);
        record.put("order", number);
        record.put("total", order.get("total").getAsString());
        orders.add(record);
        String to = pay.get("address[shipping][name][first]") + " " + pay.get("address[shipping][name][last]") + ", " + pay.get("address[shipping][line][0]")
                + ", " + pay.get("address[shipping][city]") + ", " + pay.get("address[shipping][state]") + " " + pay.get("address[shipping][zip]");
        JsonObject analytics = action("analytics", "transaction", "orderNumber", number, "total", order.get("total"), "shipping", order.get("shipping"), "tax", order.get("tax"),
                "actions", a(action("custom", "cartUpdate", "value", "0"), action("analytics", "pageview", "pageName", "Order confirmation"),
                        action("analytics", "event", "eventName", "GoogleWallet_Checkout", "orderNumber", number),
                        action("analytics", "engagement", "eventName", "EVENT_ORDER_PLACED"),
                        action("custom", "nanigans", "eventType", "purchase", "eventName", "main", "cartItems", order.get("products"))));
        return o("title", "ORDER PLACED", "pageDidLoadAction", analytics, "sections", a(section(text("Thank you! Order " + number + " is placed.",
                "Total $" + order.get("total").getAsString() + ", paid with the card ending " + card.substring(card.length() - 4) + ". Shipping to " + to + "."))));
    }

    JsonObject scan(String code) {
        String id = code == null ? null : cat.barcodes.get(code);
        if (id == null) throw new ShopError(404, "Sorry, no product has the barcode " + code + ".");
        return o("pageOverrideAction", push("/product/" + id, "ProductPage"));
    }

    JsonObject nanigans(Map<String, String> p) {
        nanigans.add(new HashMap<>(p));
        return o("status", "ok");
    }

    /** The order as the cart page shows it: its lines as Wallet reads them, and the CartTotal values. */
    private static JsonObject order(JsonObject page) {
        JsonArray products = new JsonArray();
        JsonObject order = o("products", products);
        for (JsonElement e : rows(page)) {
            JsonObject row = e.getAsJsonObject();
            String type = row.get("type").getAsString();
            if (type.equals("CartItem")) {
                products.add(o("title", row.get("title"), "quantity", row.get("qty"), "price", o("per_item", row.get("salePrice"), "for_all", row.get("totalPrice"))));
            } else if (type.equals("CartTotal")) {
                for (String key : new String[]{"total", "shipping", "tax"}) order.add(key, row.getAsJsonObject(key).get("value"));
            }
        }
        return order;
    }

    private static JsonArray rows(JsonObject page) {
        return page.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("rows");
    }
}
