// Stand-in for the Twitter API under /twitter: OAuth 1.0a (request token, authorize, access token) and statuses/update, checking HMAC-SHA1 signatures with the app's consumer key.
package com.syleria.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.syleria.server.Pages.a;
import static com.syleria.server.Pages.o;

public class TwitterService {
    /** request token: {secret, callback, verifier} */
    private final Map<String, String[]> requests = new ConcurrentHashMap<>();
    private final Map<String, String> access = new ConcurrentHashMap<>();
    final List<String> statuses = new CopyOnWriteArrayList<>();

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>(), oauth = new HashMap<>();
        ShopServer.parse(ex.getRequestURI().getRawQuery(), p);
        ShopServer.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath().substring("/twitter".length()), token = oauth.get("oauth_token");
        String[] request = token == null ? null : requests.get(token);
        String reply = null;
        if (path.equals("/oauth/request_token") && signed(ex, p, oauth, "")) {
            String t = id(), secret = id();
            requests.put(t, new String[]{secret, oauth.get("oauth_callback"), null});
            reply = "oauth_token=" + t + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
        } else if (path.equals("/oauth/authorize") && requests.containsKey(p.getOrDefault("oauth_token", ""))) {
            // The user signs in and allows the app: the browser goes on to the app's callback with a verifier.
            String t = p.get("oauth_token"), verifier = requests.get(t)[2] = id();
            // Twitter shows its own sign-in and consent page at this step, while this stub issues
            // the verifier and redirects to the callback at once, with no user step.
            ex.getResponseHeaders().set("Location", requests.get(t)[1] + "?oauth_token=" + t + "&oauth_verifier=" + verifier);
            send(ex, 302, "");
            return;
        } else if (path.equals("/oauth/access_token") && request != null && signed(ex, p, oauth, request[0]) && oauth.getOrDefault("oauth_verifier", "").equals(request[2])) {
            requests.remove(token);
            String t = id(), secret = id();
            access.put(t, secret);
            // The user_id and screen_name are fixed here, whereas Twitter returns those of the
            // account that authorized the app.
            reply = "oauth_token=" + t + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=shopper";
        } else if (path.equals("/1.1/statuses/update.json") && signed(ex, p, oauth, access.get(String.valueOf(token)))) {
            String text = p.getOrDefault("status", "");
            // This stub refuses empty text with the same over-length error 186 and counts plain
            // Java chars against 140; Twitter reports a missing status separately and measures a
            // weighted length of up to 280.
            if (text.isEmpty() || text.length() > 140) {
                send(ex, 403, new Gson().toJson(o("errors", a(o("message", "Status is over 140 characters.", "code", 186)))));
                return;
            }
            statuses.add(text);
            String now = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC));
            JsonObject user = o("id", 1, "id_str", "1", "name", "Shopper", "screen_name", "shopper", "created_at", now);
            // The tweet id here is just the count of statuses posted so far, and the user fields
            // are fixed, unlike Twitter's unique ids and real account data.
            reply = new Gson().toJson(o("id", statuses.size(), "id_str", String.valueOf(statuses.size()), "text", text, "created_at", now,
                    "source", "web", "truncated", false, "favorited", false, "retweeted", false, "retweet_count", 0, "user", user));
        }
        if (reply == null) send(ex, 401, new Gson().toJson(o("errors", a(o("message", "Could not authenticate you", "code", 32)))));
        else send(ex, 200, reply);
    }

    /** The request's oauth_signature is the HMAC-SHA1 of its base string, keyed by the consumer secret and the token's secret. */
    private static boolean signed(HttpExchange ex, Map<String, String> p, Map<String, String> oauth, String tokenSecret) {
        // Only the consumer key and the signature are checked here; oauth_timestamp and
        // oauth_nonce are ignored, while Twitter rejects stale timestamps.
        if (tokenSecret == null || !AccountPages.setting("twitter_key").equals(oauth.get("oauth_consumer_key"))) return false;
        Map<String, String> all = new TreeMap<>();
        for (Map<String, String> source : List.of(p, oauth)) {
            source.forEach((k, v) -> {
                if (!k.equals("oauth_signature") && !k.equals("realm")) all.put(enc(k), enc(v));
            });
        }
        StringBuilder params = new StringBuilder();
        all.forEach((k, v) -> params.append(params.length() == 0 ? "" : "&").append(k).append('=').append(v));
        String base = ex.getRequestMethod() + "&" + enc("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath()) + "&" + enc(params.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(AccountPages.setting("twitter_secret")) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(oauth.get("oauth_signature"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
