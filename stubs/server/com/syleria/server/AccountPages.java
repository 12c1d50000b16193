// Stand-in for the shop's web server: the accounts, signing in and out (with a password or Facebook), the account page and its changes, and a product's share buttons.
package com.syleria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syleria.server.Catalogue.Customer;
import com.syleria.server.ShopServer.Session;
import com.syleria.server.ShopServer.ShopError;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.syleria.server.Pages.*;

public class AccountPages {
    private final Map<String, Customer> accounts = new ConcurrentHashMap<>();
    private final CheckoutPages checkout;

    AccountPages(Catalogue cat, CheckoutPages checkout) {
        this.checkout = checkout;
        accounts.put(cat.customer.email.toLowerCase(Locale.US), cat.customer);
    }

    /** A setting of the app (res/values/strings.xml), which the shop shares with it: keys and secrets. */
    static String setting(String name) {
        try {
            Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(Files.readString(Paths.get("src/main/res/values/strings.xml")));
            return m.find() ? m.group(1) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    JsonObject login(String email, String password, Session s) {
        Customer c = email == null ? null : accounts.get(email.trim().toLowerCase(Locale.US));
        if (c == null || c.password == null || !c.password.equals(password)) throw new ShopError(422, "The email or password is not correct.");
        signIn(c, s);
        return page(s);
    }

    private void signIn(Customer c, Session s) {
        s.loggedIn = true;
        s.account = c;
    }

    JsonObject logout(Session s) {
        s.loggedIn = false;
        s.account = null;
        s.cart.clear();
        return Pages.page("Logged out", "Page", s, "pageDidLoadAction", action("custom", "loggedOut"), "sections", a(section(text("You are signed out", null),
                o("type", "MenuRow", "title", "LOG IN", "action", action("drawer", "open", "target", "/login")))));
    }

    /** The signed-in account: its details to change, its orders and its store credit. */
    JsonObject page(Session s) {
        Customer c = s.account;
        JsonArray orders = a(text("My orders", checkout.orders(s).isEmpty() ? "No orders yet." : null));
        for (JsonObject order : checkout.orders(s)) {
            orders.add(o("type", "OrderItem", "orderID", order.get("orderID"), "orderDate", order.get("date"), "itemCount", order.get("itemCount"),
                    "subTotal", order.get("subTotal"), "shipping", order.get("shipping"), "credit", "$0.00", "total", order.get("total"), "status", order.get("status")));
        }
        JsonArray credits = a(text("Store credit", c.credits.isEmpty() ? "None." : null));
        for (Map<String, String> cr : c.credits) {
            credits.add(o("type", "CreditItem", "kind", cr.get("kind"), "amount", cr.get("amount"), "state", cr.get("state"), "date", cr.get("date")));
        }
        JsonObject info = o("type", "MyInformation", "name", o("first", o("id", "name[first]", "value", c.firstName), "last", o("id", "name[last]", "value", c.lastName)),
                "email", o("id", "email", "value", c.email), "password", o("id", "password"),
                "updateButton", o("imageSource", img("btn-update")), "resetButton", o("imageSource", img("btn-reset")));
        return Pages.page("My Account", "Page", s, "pageDidLoadAction", action("custom", "loggedIn", "userId", c.email, "firstName", c.firstName, "lastName", c.lastName),
                "sections", a(section(text("Welcome back, " + c.firstName, null), info), o("rows", orders), o("rows", credits),
                        section(o("type", "MenuRow", "title", "LOG OUT", "action", action("drawer", "open", "target", "/logout")))));
    }

    /** MyInformation's update: changes the signed-in account (an empty password keeps the old one). */
    JsonObject save(Map<String, String> p, Session s) {
        Customer c = s.account;
        if (c == null) throw new ShopError(401, "Please sign in first.");
        String first = p.getOrDefault("name[first]", ""), last = p.getOrDefault("name[last]", ""), email = p.getOrDefault("email", "").trim();
        if (first.isEmpty() || last.isEmpty() || !email.contains("@")) throw new ShopError(422, "Please give your first and last name and your email.");
        Customer other = accounts.get(email.toLowerCase(Locale.US));
        if (other != null && other != c) throw new ShopError(422, "Another account uses " + email + ".");
        accounts.remove(c.email.toLowerCase(Locale.US));
        c.firstName = first;
        c.lastName = last;
        c.email = email;
        if (!p.getOrDefault("password", "").isEmpty()) c.password = p.get("password");
        accounts.put(email.toLowerCase(Locale.US), c);
        return o("firstName", first, "lastName", last, "email", email);
    }

    /** The Facebook sign-in: the payload must be the hash of the user's fields and the app secret; a new email gets an account. */
    JsonObject facebook(Map<String, String> p, Session s) {
        String concat = "";
        for (String k : new String[]{"fbuid", "first_name", "last_name", "email", "birthday", "gender"}) concat += p.get(k);
        if (!sha256(concat + setting("fb_login_app_secret")).equals(p.get("payload"))) throw new ShopError(403, "The Facebook sign-in could not be verified.");
        Customer c = accounts.computeIfAbsent(p.get("email").toLowerCase(Locale.US), k -> {
            Customer n = new Customer();
            n.email = p.get("email");
            n.firstName = p.get("first_name");
            n.lastName = p.get("last_name");
            n.addresses = n.cards = n.credits = List.of();
            return n;
        });
        signIn(c, s);
        return o("status", "success");
    }

    /** The product page's share buttons: Pinterest, email, Facebook and Twitter. */
    static JsonArray share(Catalogue.Product p) {
        Object[] item = {"shareText", p.title, "urlSend", ShopServer.BASE + "/product/" + p.id, "shareThumb", url("p" + p.id)};
        JsonArray rows = a(o("type", "PinterestButton", "action", o(item)));
        for (String channel : new String[]{"email", "facebook", "twitter"}) {
            rows.add(button("share-" + channel, put(action("custom", channel + "Invite"), item)));
        }
        return rows;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
