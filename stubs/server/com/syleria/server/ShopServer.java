// Stand-in for the shop's web server: serves page JSON and images on http://localhost:8642, with a cart and login per cookie session.
package com.syleria.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    public static final int PORT = Integer.getInteger("shop.port", 8642);
    public static final String BASE = "http://localhost:" + PORT;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static ShopServer running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Pages pages;
    private final WalletPages wallet;
    private final CheckoutPages checkout;
    private final AccountPages account;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    static class Session {
        final String id;
        final Map<String, Integer> cart = new LinkedHashMap<>();
        final Set<String> wishlist = new LinkedHashSet<>();
        boolean loggedIn;
        Catalogue.Customer account;
        int navLoads;

        Session(String id) {
            this.id = id;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static class ShopError extends RuntimeException {
        final int status;

        ShopError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ShopServer() throws IOException {
        Catalogue cat = Catalogue.load();
        pages = new Pages(cat);
        checkout = new CheckoutPages(cat);
        wallet = new WalletPages(pages, cat, checkout);
        account = new AccountPages(cat, checkout);
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.createContext("/twitter/", new TwitterService()::handle);
        server.start();
    }

    public static synchronized ShopServer start() {
        if (running == null) {
            // A copy of this class in another Robolectric sandbox may hold the port: stop it first.
            Object other = System.getProperties().remove("shop.server.stop");
            if (other instanceof Runnable) ((Runnable) other).run();
            try {
                running = new ShopServer();
            } catch (IOException e) {
                throw new IllegalStateException("Shop server could not start on port " + PORT, e);
            }
            System.getProperties().put("shop.server.stop", (Runnable) running::stop);
        }
        return running;
    }

    public void stop() {
        synchronized (ShopServer.class) {
            if (running == this) running = null;
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        start();
        System.out.println("Shop server on " + BASE);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String method = params.containsKey("_method") ? params.get("_method") : ex.getRequestMethod();
        Session session = session(ex);
        Reply reply;
        try {
            synchronized (session) {
                reply = route(method.toUpperCase(), ex.getRequestURI().getPath(), params, session);
            }
        } catch (ShopError e) {
            reply = error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "The shop server failed: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (!reply.type.startsWith("image/")) ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> p, Session s) throws IOException {
        switch (path) {
            case "/": return json(pages.home(s));
            case "/app/config": return json(pages.config());
            case "/menu/left": return json(pages.leftMenu());
            case "/checkout/cart": return json(wallet.cart(pages.cart(s), s));
            case "/cart/add":
            case "/cart/update":
            case "/cart/remove":
            case "/cart/move-to-wishlist":
            case "/wishlist/add": return json(wallet.cart(pages.changeCart(path, p, s), s));
            case "/session/status": return json(wallet.sessionStatus(s));
            case "/checkout": return json(checkout.page(s));
            case "/checkout/confirm": return json(checkout.confirm(p, s));
            case "/checkout/paypal_confirm": return json(checkout.paypalConfirm(p, s));
            case "/paypal/verify": return json(checkout.paypalVerify(p));
            case "/checkout/cc": return json(method.equals("POST") ? wallet.checkout(path, p, s) : checkout.page(s));
            case "/checkout/google_confirm": return json(wallet.checkout(path, p, s));
            case "/scanURL": return json(wallet.scan(p.get("code")));
            case "/nanigans/mobile.php": return json(wallet.nanigans(p));
            case "/search": return json(pages.search(p.getOrDefault("q", ""), s));
            case "/stores": return json(pages.stores(p.get("zip"), s));
            case "/login": return json(method.equals("POST") ? account.login(p.get("logonId"), p.get("logonPassword"), s) : pages.loginPage(s));
            case "/login/facebook": return json(account.facebook(p, s));
            case "/logout": return json(account.logout(s));
            case "/account": return json(s.loggedIn ? account.page(s) : pages.loginPage(s));
            case "/account/save": return json(account.save(p, s));
            case "/help": return json(pages.help(s));
            case "/nav": return json(pages.navigation(number(p.get("depth"), 1), s));
            case "/message": return json(pages.message(s));
            case "/alert": return json(pages.alert(s));
            case "/unknown": return json(pages.unknownWidget(s));
            case "/html": return new Reply(200, "text/html; charset=utf-8", pages.html().getBytes(StandardCharsets.UTF_8));
            case "/error": return error(500, "The shop could not answer this request. Please try again later.");
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/") && id.endsWith(".png")) return new Reply(200, "image/png", pages.image(id.substring(0, id.length() - 4)));
        if (path.startsWith("/category/")) return json(pages.category(id, number(p.get("page"), 1), p.getOrDefault("sort", "featured"), s));
        if (path.startsWith("/product/")) return json(pages.product(id, s));
        if (path.startsWith("/stores/")) return json(pages.store(id, s));
        if (path.startsWith("/zips/")) return json(checkout.zip(id));
        return error(404, "No page at " + path);
    }

    static int number(String value, int fallback) {
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ShopError(422, "Not a number: " + value);
        }
    }

    private static Reply json(JsonElement page) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(page).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        Reply r = json(Pages.o("error", Pages.o("message", message)));
        return new Reply(status, r.type, r.body);
    }

    private Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("sid") && !kv[1].isEmpty()) {
                        return sessions.computeIfAbsent(kv[1], Session::new);
                    }
                }
            }
        }
        Session s = new Session(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        sessions.put(s.id, s);
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + s.id + "; Path=/");
        return s;
    }

    static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
