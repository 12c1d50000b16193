// Stand-in for the shop's web server: builds its page JSON and images from the catalogue; button pictures come from buttons/.
package com.syleria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.syleria.server.Catalogue.Banner;
import com.syleria.server.Catalogue.Category;
import com.syleria.server.Catalogue.Customer;
import com.syleria.server.Catalogue.Product;
import com.syleria.server.Catalogue.Review;
import com.syleria.server.Catalogue.Store;
import com.syleria.server.Catalogue.Variation;
import com.syleria.server.ShopServer.Session;
import com.syleria.server.ShopServer.ShopError;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Pages {
    static final int PAGE_SIZE = 4;
    static final String BUTTONS = "stubs/server/com/syleria/server/buttons";
    static final double SHIPPING = 5.00, FREE_SHIPPING_FROM = 100.00, TAX_RATE = 0.08;
    private final Catalogue cat;

    Pages(Catalogue cat) {
        this.cat = cat;
    }

    JsonObject config() {
        JsonArray tabs = new JsonArray();
        String[][] items = {{"Home", "/", "Page", "home"}, {"Shop", "/category/all", "ShopPage", "shop"},
                {"Bag", "/checkout/cart", "CartPage", "bag"}, {"Help", "/help", "Page", "help"}, {"More", null, null, "more"}};
        for (String[] t : items) {
            tabs.add(o("title", t[0], "url", t[1], "pageType", t[2], "size", size(64, 49),
                    "image", o("imageSource", img("tab-" + t[3])), "selectedImage", o("imageSource", img("tab-" + t[3] + "-on"))));
        }
        JsonObject right = o("sections", a(section(o("type", "LoginRow", "title", "LOGIN"),
                o("type", "AccountRow", "title", "CREATE ACCOUNT"), o("type", "NotificationsRow", "title", "Notifications"))));
        return o("colors", o("primary", rgb("#C8102E"), "background", rgb("#FFFFFF"), "text", rgb("#222222")),
                "navigationBar", o("tintColor", "primary", "backgroundImage", o("imageSource", img("navbar"))),
                "tabBar", o("size", o("height", 49), "items", tabs),
                "drawer", o("left", "/menu/left", "right", right));
    }

    JsonObject leftMenu() {
        JsonArray rows = a(o("type", "MenuRow", "title", "HOME", "action", action("navigation", "push", "target", "/", "pageType", "Page", "clearStack", true)));
        for (Category c : cat.categories) {
            rows.add(categoryWidget(c, "CategoryItem"));
        }
        rows.add(o("type", "Separator", "backgroundColor", rgb("#DDDDDD")));
        rows.add(o("type", "MenuRow", "title", "HELP", "action", push("/help", "Page")));
        rows.add(o("type", "DrawerButton", "title", "FIND A STORE", "action", action("drawer", "open", "target", "/stores", "pageType", "StorePage")));
        rows.add(o("type", "LoginButton", "title", "LOGIN"));
        rows.add(o("type", "EmailMenuRow", "title", "EMAIL US", "email", cat.service.email, "subject", cat.service.subject));
        return o("sections", a(o("rows", rows)));
    }

    JsonObject home(Session s) {
        JsonArray banners = new JsonArray(), categories = new JsonArray();
        for (Banner b : cat.banners) {
            banners.add(o("type", "Image", "size", size(320, 120), "imageSource", img("banner-" + b.id), "action", push("/category/" + b.category, "ShopPage")));
        }
        for (Category c : cat.categories) {
            categories.add(categoryWidget(c, "CategoryItemCell"));
        }
        Banner first = cat.events.get(0);
        JsonArray events = a(text("Events", null), o("type", "EventBanner", "size", size(320, 120),
                "action", push("/category/" + first.category, "ShopPage")));
        for (Banner e : cat.events) {
            events.add(o("type", "EventRow", "title", e.title, "imageSource", img("event-" + e.id), "banner_url", url("event-" + e.id),
                    "action", push("/category/" + e.category, "ShopPage")));
        }
        String free = "FREE SHIPPING on orders over $" + money(FREE_SHIPPING_FROM);
        JsonObject coreText = o("type", "CoreText", "text", free, "alignment", "center", "pointSize", 14, "textColor", rgb("#222222"),
                "attributes", a(o("type", "color", "location", 0, "length", 13, "value", rgb("#C8102E")),
                        o("type", "font", "location", 0, "length", 13, "bold", true)));
        return page("Home", "Page", s, "colors", o("background", "#FFFFFF", "tintColor", "#C8102E"),
                "forms", a(o("id", "searchForm", "action", "/search", "method", "GET", "fields", a(o("id", "q")), "successAction", push(null, "SearchPage"))),
                "anchors", o("top", a(o("type", "SearchField", "id", "q", "submitForm", "searchForm", "placeholder", "Search"))),
                "sections", a(section(o("type", "Carousel", "itemsPerPage", 1, "size", size(320, 120), "items", banners),
                                text("New arrivals", "Fresh picks every week &amp; " + cat.products.size() + " styles in store."), coreText),
                        section(text("Shop by category", null), o("type", "Grid", "cellsPerRow", 2, "cellHeight", 110, "content", categories)),
                        o("rows", events),
                        section(o("type", "Separator", "backgroundColor", rgb("#DDDDDD")))));
    }

    JsonObject category(String id, int page, String sort, Session s) {
        page = Math.max(page, 1);
        String title;
        List<Product> list = new ArrayList<>();
        if (id.equals("all")) {
            title = "All products";
            list.addAll(cat.products);
        } else {
            Category c = cat.category(id);
            if (c == null) throw new ShopError(404, "No category " + id);
            title = c.title;
            for (Product p : cat.products) {
                if (p.category.equals(id)) list.add(p);
            }
        }
        if (sort.equals("price-asc")) list.sort(Comparator.comparingDouble(p -> p.salePrice));
        if (sort.equals("price-desc")) list.sort(Comparator.comparingDouble(p -> -p.salePrice));
        int from = Math.min((page - 1) * PAGE_SIZE, list.size()), to = Math.min(from + PAGE_SIZE, list.size());
        JsonArray items = new JsonArray();
        for (Product p : list.subList(from, to)) {
            items.add(productItem(p));
        }
        String next = to < list.size() ? "/category/" + id + "?sort=" + sort + "&page=" + (page + 1) : null;
        JsonObject grid = o("type", "Collection", "rows", a(o("widgets", items)));
        if (page > 1) {
            return o("title", title, "sections", a(section(grid, next == null ? null : o("type", "BaseTrigger", "action", action("update", "page", "target", next)))));
        }
        put(grid, "asset", "ProductGridCollection", "pagination", next);
        JsonArray sorts = new JsonArray();
        for (String[] so : new String[][]{{"featured", "Featured"}, {"price-asc", "Price: low to high"}, {"price-desc", "Price: high to low"}}) {
            sorts.add(o("type", "SortRow", "title", so[1], "selected", so[0].equals(sort), "action", action("navigation", "reload", "target", "/category/" + id + "?sort=" + so[0])));
        }
        return page(title, "ShopPage", s, "sections", a(o("rows", sorts), section(grid)));
    }

    JsonObject product(String id, Session s) {
        Product p = cat.product(id);
        if (p == null) throw new ShopError(404, "No product " + id);
        JsonArray variations = new JsonArray(), pictures = new JsonArray();
        Set<String> colours = new LinkedHashSet<>();
        for (Variation v : p.variations) {
            String image = "p" + p.id + "-" + slug(v.color);
            JsonObject inputs = o("product_id", p.id, "sku", v.sku());
            JsonObject forms = v.stock > 0 ? o("add_to_cart", o("action", "/cart/add", "inputs", inputs), "add_to_wishlist", o("action", "/wishlist/add", "inputs", inputs)) : o();
            variations.add(o("options", o("color", v.color, "size", v.size), "swatch", url("sw-" + slug(v.color)),
                    "images", a(o("alt", p.title + " in " + v.color, "thumb", url(image), "oneX", url(image), "twoX", url(image + "@2x"))),
                    "image", o("full", url(image + "@2x"), "thumbs", o("large", url(image), "small", url(image))),
                    "availability", o("online", o("id", v.stock > 0 ? "IN_STOCK" : "OUT_OF_STOCK", "value", v.stock > 0 ? "In stock" : "Sold out", "forms", forms))));
            if (colours.add(v.color)) pictures.add(o("type", "Image", "size", size(100, 125), "imageSource", img(image)));
        }
        JsonArray rows = a(o("type", "ProductTopBar", "title", p.title, "listPrice", money(p.listPrice), "salePrice", money(p.salePrice)),
                o("type", "Image", "id", "productImage", "size", size(320, 400), "imageSource", img("p" + p.id)),
                o("type", "PDPCarousel", "items", pictures),
                o("type", "ProductSummary", "title", p.title, "listPrice", "$" + money(p.listPrice), "salePrice", "$" + money(p.salePrice), "productID", "Item " + p.id,
                        "availability", p.variations.stream().anyMatch(v -> v.stock > 0) ? "In stock online" : "Sold out online"),
                o("type", "Select", "id", "colorSelect", "title", "Color"),
                o("type", "Select", "id", "sizeSelect", "title", "Size"),
                o("type", "QuantitySelect", "id", "qty", "current", 1, "minimum", 1, "maximum", 10),
                o("type", "ProductDetailRow", "title", "Details"),
                text(null, p.description));
        JsonArray bar = a(put(button("addToBagButton", submit("add_to_cart")), "enabled", false, "size", size(150, 44)),
                put(button("addToWishlistButton", submit("addToWishlistForm")), "size", size(150, 44)));
        rows.addAll(AccountPages.share(p));
        List<Review> reviews = new ArrayList<>();
        for (Review r : cat.reviews) {
            if (r.product.equals(p.id)) reviews.add(r);
        }
        if (!reviews.isEmpty()) {
            int[] stars = new int[6];
            double sum = 0;
            for (Review r : reviews) {
                stars[r.rating]++;
                sum += r.rating;
            }
            rows.add(o("type", "ReviewSummary", "totalReviews", reviews.size(), "ratings", o("overall", o("value", Math.round(sum / reviews.size() * 10) / 10.0, "max", 5, "min", 1)),
                    "histogram", o("1 Star", stars[1], "2 Stars", stars[2], "3 Stars", stars[3], "4 Stars", stars[4], "5 Stars", stars[5])));
            for (Review r : reviews) {
                rows.add(o("type", "Review", "title", r.title, "description", r.text, "date", r.date, "author", o("name", r.author, "location", r.location),
                        "ratings", o("overall", o("value", r.rating, "max", 5, "min", 1))));
            }
        }
        return page(p.title, "ProductPage", s, "selectors", a(o("name", "color", "priority", 0), o("name", "size", "priority", 1)),
                "variations", variations, "sections", a(o("rows", rows)), "anchors", o("bottom", a(o("type", "StickyBar", "asset", "StickyBarBottom", "items", bar, "colors", o("background", "#FFFFFF")))));
    }

    JsonObject cart(Session s) {
        JsonArray rows = new JsonArray(), forms = new JsonArray(), sections = new JsonArray();
        double subtotal = 0;
        for (Map.Entry<String, Integer> line : s.cart.entrySet()) {
            Variation v = cat.variation(line.getKey());
            Product p = v.product;
            int qty = line.getValue();
            subtotal += p.salePrice * qty;
            String image = "p" + p.id + "-" + slug(v.color);
            JsonObject inputs = o("product_id", p.id, "product_item_id", v.sku());
            rows.add(o("type", "CartItem", "productId", v.sku(), "title", p.title, "qty", String.valueOf(qty), "salePrice", money(p.salePrice),
                    "totalPrice", money(p.salePrice * qty), "options", o("color", v.color, "size", v.size), "allowsEditing", true,
                    "minimumQuantity", 1, "maximumQuantity", Math.min(10, v.stock), "image", img(image), "imageSource", img(image),
                    "updateForm", o("id", "bb_update_" + v.sku(), "method", "POST", "action", "/cart/update", "inputs", inputs),
                    "removeForm", o("id", "bb_remove_" + v.sku(), "method", "POST", "action", "/cart/remove", "inputs", inputs),
                    "action", push("/product/" + p.id, "ProductPage")));
            forms.add(o("id", "move_to_wishlist_" + v.sku(), "method", "POST", "action", "/cart/move-to-wishlist", "inputs", inputs));
            rows.add(put(button("moveToWishlist_" + v.sku(), submit("move_to_wishlist_" + v.sku())), "size", size(150, 30), "imageSource", img("btn-move-to-wishlist")));
        }
        double shipping = subtotal == 0 || subtotal >= FREE_SHIPPING_FROM ? 0 : SHIPPING;
        double tax = Math.round(subtotal * TAX_RATE * 100) / 100.0;
        if (s.cart.isEmpty()) {
            rows.add(text("Your bag is empty", null));
        } else {
            rows.add(o("type", "CartTotal", "subtotal", o("label", "Subtotal", "value", money(subtotal)), "shipping", o("label", "Shipping", "value", money(shipping)),
                    "tax", o("label", "Tax", "value", money(tax)), "total", o("label", "Total", "value", money(subtotal + shipping + tax))));
        }
        sections.add(o("rows", rows));
        if (!s.wishlist.isEmpty()) {
            JsonArray wished = a(text("Wishlist", null));
            for (String sku : s.wishlist) {
                Variation v = cat.variation(sku);
                wished.add(o("type", "TextBlock", "title", v.product.title, "body", v.color + ", " + v.size + ", $" + money(v.product.salePrice),
                        "action", push("/product/" + v.product.id, "ProductPage")));
            }
            sections.add(o("rows", wished));
        }
        return page("SHOPPING CART", "CartPage", s, "_bb_cart_id", "c-" + s.id, "forms", forms, "sections", sections,
                "anchors", o("bottom", a(o("type", "CartBottomBar", "total", money(subtotal + shipping + tax), "cartEmpty", s.cart.isEmpty(),
                        "imageSource", img("btn-checkout"), "action", push("/checkout", "CheckoutPage")))));
    }

    JsonObject changeCart(String path, Map<String, String> p, Session s) {
        String sku = p.containsKey("sku") ? p.get("sku") : p.get("product_item_id");
        Variation v = sku == null ? null : cat.variation(sku);
        if (v == null) throw new ShopError(404, "No such item: " + sku);
        int inCart = s.cart.getOrDefault(sku, 0);
        switch (path) {
            case "/cart/add": setQuantity(s, v, inCart + ShopServer.number(p.get("qty"), 1)); break;
            case "/cart/update": setQuantity(s, v, ShopServer.number(p.get("qty"), inCart)); break;
            case "/cart/remove": s.cart.remove(sku); break;
            case "/cart/move-to-wishlist": s.cart.remove(sku); s.wishlist.add(sku); break;
            default: s.wishlist.add(sku);
        }
        return cart(s);
    }

    private static void setQuantity(Session s, Variation v, int qty) {
        if (qty > v.stock) throw new ShopError(422, v.stock == 0 ? "Sorry, this item is sold out." : "Sorry, only " + v.stock + " left in stock.");
        if (qty <= 0) s.cart.remove(v.sku());
        else s.cart.put(v.sku(), qty);
    }

    JsonObject search(String q, Session s) {
        String needle = q.trim().toLowerCase(Locale.US);
        JsonArray items = new JsonArray();
        for (Product p : cat.products) {
            String text = (p.title + " " + cat.category(p.category).title).toLowerCase(Locale.US);
            boolean all = !needle.isEmpty();
            for (String word : needle.split("\\s+")) all &= text.contains(word);
            if (all) items.add(productItem(p));
        }
        return page("Search", "SearchPage", s, "sections", a(section(text(items.size() + " results for \"" + q + "\"", null)),
                section(o("type", "Collection", "asset", "ProductGridCollection", "rows", a(o("widgets", items))))));
    }

    JsonObject stores(String zip, Session s) {
        List<Store> list = new ArrayList<>(cat.stores);
        Store near = null;
        if (zip != null && !zip.isEmpty()) {
            int z = ShopServer.number(zip, 0);
            list.sort(Comparator.comparingInt(st -> Math.abs(Integer.parseInt(st.zip) - z)));
            Store ref = near = list.get(0);
            list.sort(Comparator.comparingDouble(st -> miles(ref, st)));
        }
        JsonArray rows = new JsonArray();
        for (Store st : list) {
            rows.add(o("type", "Store", "name", st.name, "address", st.address, "distance", near == null ? null : String.format(Locale.US, "%.1f", miles(near, st)),
                    "action", push("/stores/" + st.id, "StorePage")));
        }
        return page("Stores", "StorePage", s, "forms", a(o("id", "storeForm", "action", "/stores", "method", "GET", "fields", a(o("id", "zip", "required", true, "minLength", 5)))),
                "sections", a(section(o("type", "TextField", "id", "zip", "placeholder", "ZIP code", "keyboard", "NumberPad", "returnKey", "Search", "value", zip),
                        button("findStores", submit("storeForm"))), o("rows", rows)));
    }

    JsonObject store(String id, Session s) {
        Store st = cat.store(id);
        if (st == null) throw new ShopError(404, "No store " + id);
        return page(st.name, "StorePage", s, "sections", a(section(o("type", "StoreDetail", "title", st.name, "address", st.address, "phone", st.phone))));
    }

    private static double miles(Store a, Store b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h));
    }

    JsonObject loginPage(Session s) {
        return page("Login", "Page", s, "forms", a(o("id", "loginForm", "method", "POST", "action", "/login",
                        "fields", a(o("id", "logonId", "required", true), o("id", "logonPassword", "required", true)))),
                "sections", a(section(text("Sign in", "Use the email and password of your account."),
                        o("type", "TextField", "id", "logonId", "placeholder", "Email", "keyboard", "EmailAddress", "returnKey", "Next"),
                        o("type", "TextField", "id", "logonPassword", "placeholder", "Password", "secure", true, "returnKey", "Go"),
                        button("loginButton", submit("loginForm")), button("facebookLogin", action("custom", "facebookLogin")))));
    }

    JsonObject help(Session s) {
        Catalogue.Service sv = cat.service;
        JsonArray faq = a(heading("How much is shipping?"), text(null, "Shipping is $" + money(SHIPPING) + ", free on orders over $" + money(FREE_SHIPPING_FROM) + "."),
                heading("Where can I try things on?"), text(null, "In our " + cat.stores.size() + " stores; tap below to find one."));
        return page("Help", "Page", s, "sections", a(
                section(text("How can we help?", "Our team answers every message within a day."),
                        o("type", "CustomerServiceWidget", "title", sv.title, "phone", sv.phone, "email", sv.email),
                        o("type", "EmailButton", "title", "EMAIL US", "email", sv.email, "subject", sv.subject, "size", size(300, 44), "imageSource", img("btn-email"))),
                section(o("type", "Color", "size", size(320, 4), "colors", o("background", "#C8102E")), o("type", "Table", "items", faq), o("type", "FrameLayout")),
                section(o("type", "Image", "size", size(320, 120), "imageSource", img("help-stores"), "action", push("/stores", "StorePage")),
                        o("type", "Widget", "size", size(320, 12), "colors", o("background", "#F2F2F2")))));
    }

    JsonObject navigation(int depth, Session s) {
        s.navLoads++;
        String here = "/nav?depth=" + depth, deeper = "/nav?depth=" + (depth + 1);
        return page("Navigation " + depth, "Page", s, "sections", a(
                section(text("Navigation", "Depth " + depth + ", page loaded " + s.navLoads + " times"),
                        button("push", push(deeper, "Page")),
                        button("pop", action("navigation", "pop")),
                        button("popRoot", action("navigation", "pop-root")),
                        button("reload", action("navigation", "reload", "target", here)),
                        button("modal", action("navigation", "modal", "target", deeper, "pageType", "Page")),
                        button("dismiss", action("navigation", "dismiss")),
                        button("webview", action("navigation", "webview", "target", "/html")),
                        button("message", action("navigation", "reload", "target", "/message")),
                        button("alert", push("/alert", "Page")),
                        button("html", push("/html", "Page")),
                        button("error", push("/error", "Page")),
                        button("unknown", push("/unknown", "Page"))),
                section(o("type", "TextField", "id", "note", "placeholder", "Note"),
                        o("type", "TextBlock", "id", "hideMe", "title", "This text can be hidden"),
                        button("fill", action("update", "widget", "widgets", a(o("id", "note", "value", "Filled in"), o("id", "hideMe", "hidden", true)))),
                        button("replace", action("update", "section", "sectionIndex", 2, "sectionDefinition", section(text("Section replaced", "At depth " + depth))))),
                section(text("This section will be replaced", null))));
    }

    JsonObject message(Session s) {
        int count = 0;
        for (int qty : s.cart.values()) count += qty;
        return o("message", "Saved. Your bag holds " + count + " items.");
    }

    JsonObject alert(Session s) {
        return page("Alert", "Page", s, "alert", o("title", "Heads up", "message", "Sale prices end on Sunday."),
                "sections", a(section(text("Alert page", "An alert shows once this page is built."))));
    }

    JsonObject unknownWidget(Session s) {
        return page("Unknown widget", "Page", s, "sections", a(section(text("Before the unknown widget", null),
                o("type", "Hologram", "title", "A type the app does not know"), text("After the unknown widget", null))));
    }

    String html() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Our stores</title></head><body><h1>Our stores</h1><ul>");
        for (Store st : cat.stores) {
            b.append("<li><b>").append(st.name).append("</b>, ").append(String.join(", ", st.address)).append(", ").append(st.phone).append("</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    byte[] image(String name) throws IOException {
        Path button = Paths.get(BUTTONS, name + ".png");
        if (Files.exists(button)) return Files.readAllBytes(button);
        boolean twice = name.endsWith("@2x");
        String[] part = (twice ? name.substring(0, name.length() - 3) : name).split("-", 2);
        String hex = null;
        int w = 44, h = 44;
        if (part[0].equals("banner") || part[0].equals("event")) {
            for (Banner b : part[0].equals("banner") ? cat.banners : cat.events) {
                if (b.id.equals(part[1])) hex = b.color;
            }
            w = 320;
            h = 120;
        } else if (part[0].equals("cat") && cat.category(part[1]) != null) {
            hex = cat.category(part[1]).color;
        } else if (part[0].equals("sw")) {
            hex = colour(part[1]);
        } else if (part[0].matches("p\\d+") && cat.product(part[0].substring(1)) != null) {
            hex = part.length == 1 ? cat.product(part[0].substring(1)).color : colour(part[1]);
            w = 60;
            h = 80;
        } else if (name.matches("[a-z0-9-]+(@2x)?")) {
            hex = String.format("#%06X", name.replace("@2x", "").hashCode() & 0xFFFFFF | 0x808080);
        }
        if (hex == null) throw new ShopError(404, "No image " + name);
        return Png.solid(Integer.parseInt(hex.substring(1), 16), twice ? w * 2 : w, twice ? h * 2 : h);
    }

    private String colour(String slug) {
        for (Map.Entry<String, String> c : cat.colors.entrySet()) {
            if (slug(c.getKey()).equals(slug)) return c.getValue();
        }
        return null;
    }

    static JsonObject page(String title, String pageType, Session s, Object... kv) {
        int count = 0;
        for (int qty : s.cart.values()) count += qty;
        JsonObject navBar = o("left", o("type", "Button", "size", size(44, 44), "imageSource", img("icon-menu"), "action", action("drawer", "toggle-left")),
                "right", a(o("type", "Button", "size", size(44, 44), "imageSource", img("icon-account"), "action", action("drawer", "toggle-right")),
                        o("type", "CartBadge", "size", size(44, 44), "action", push("/checkout/cart", "CartPage"))));
        return put(o("title", title, "pageType", pageType, "navBarItems", navBar, "pageDidLoadAction", action("custom", "cartUpdate", "value", String.valueOf(count))), kv);
    }

    private JsonObject productItem(Product p) {
        return o("type", "ProductItem", "title", p.title, "listPrice", "$" + money(p.listPrice), "salePrice", "$" + money(p.salePrice),
                "category", cat.category(p.category).title, "imageSource", img("p" + p.id), "action", push("/product/" + p.id, "ProductPage"));
    }

    private static JsonObject categoryWidget(Category c, String asset) {
        return o("type", "Category", "asset", asset, "title", c.title, "icon", img("cat-" + c.id), "iconImageSource", img("cat-" + c.id),
                "action", push("/category/" + c.id, "ShopPage"));
    }

    static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject put(JsonObject json, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) json.add((String) kv[i], el(kv[i + 1]));
        }
        return json;
    }

    static JsonArray a(Object... items) {
        JsonArray json = new JsonArray();
        for (Object item : items) {
            if (item != null) json.add(el(item));
        }
        return json;
    }

    private static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return a(((Collection<?>) v).toArray());
    }

    static String url(String image) {
        return ShopServer.BASE + "/img/" + image + ".png";
    }

    static JsonArray img(String image) {
        return a(o("src", url(image)), o("src", url(image + "@2x")));
    }

    static JsonObject size(int width, int height) {
        return o("width", width, "height", height);
    }

    static JsonObject rgb(String hex) {
        int c = Integer.parseInt(hex.substring(1), 16);
        return o("r", c >> 16 & 255, "g", c >> 8 & 255, "b", c & 255);
    }

    static JsonObject action(String type, String method, Object... kv) {
        return put(o("type", type, "method", method), kv);
    }

    static JsonObject push(String target, String pageType) {
        return action("navigation", "push", "target", target, "pageType", pageType);
    }

    static JsonObject submit(String form) {
        return action("update", "widget", "submitForm", form);
    }

    static JsonObject text(String title, String body) {
        return o("type", "TextBlock", "title", title, "body", body);
    }

    static JsonObject button(String id, JsonObject action) {
        return o("type", "Button", "id", id, "size", size(300, 44), "imageSource", img("btn-" + slug(id)), "action", action);
    }

    static JsonObject heading(String text) {
        return o("type", "CoreText", "text", text, "attributes", a(o("type", "font", "location", 0, "length", text.length(), "bold", true)));
    }

    static JsonObject section(Object... rows) {
        return o("rows", a(rows));
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String slug(String s) {
        return s.replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
    }
}
