/*
 * Checks that a session cookie from the local shop server is stored once and sent back by the
 * default CookieHandler. It also checks that a fresh BBCookieStore can read the cookie and that
 * the WebView cookie manager holds it too. fetch fires a request through Projectile and blocks in
 * AppDriver.await until the listener has recorded a response. The test then writes a cookie and
 * expires it through the handler, reading the result each time through a newly built store.
 */
package com.syleria;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.cysavio.meat.network.BBCookieStore;
import com.cysavio.meat.network.Projectile;
import com.syleria.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CookieStoreTest {

    private static NetworkResponse fetch(Application app, String path) {
        // The list is a holder that the callback can fill and the await condition can poll; only
        // the first response is returned.
        List<NetworkResponse> got = new ArrayList<>();
        Projectile.draw(app).aim(ShopServer.BASE + path).fire(new Projectile.Listeners.NetworkResponseListener() {
            @Override
            public void onResponse(NetworkResponse response) {
                got.add(response);
            }

            @Override
            public void onError(VolleyError error) {
                // Throwing from the error callback fails the test at once, rather than leaving
                // await polling for a response that never arrives.
                throw new AssertionError(error);
            }
        });
        AppDriver.await(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void theServersCookieIsKeptSentBackAndSurvivesANewStore() throws Exception {
        ShopServer.start();
        Application app = RuntimeEnvironment.getApplication();
        URI shop = URI.create(ShopServer.BASE + "/");
        CookieHandler handler = CookieHandler.getDefault();

        // The first request lets the server set the cookie. A second response with no Set-Cookie
        // header is what the test expects once the stored sid is sent back.
        fetch(app, "/app/config");
        assertNull(fetch(app, "/app/config").headers.get("Set-Cookie"));
        // Requests the app sends as it starts may still be storing their session cookie: read under the store's lock.
        synchronized (((CookieManager) handler).getCookieStore()) {
            List<HttpCookie> kept = new BBCookieStore(app).get(shop);
            assertEquals(1, kept.size());
            // Builds the exact header value the handler must send, so a stored value abc gives
            // "sid=abc". The single-element list then proves no other cookie goes to this URI.
            String sid = "sid=" + kept.get(0).getValue();
            assertEquals(Collections.singletonList(sid), handler.get(shop, Collections.emptyMap()).get("Cookie"));
            assertTrue(android.webkit.CookieManager.getInstance().getCookie(ShopServer.BASE + "/").contains(sid));
        }
        // A different host must get no cookies, so what is stored stays scoped to the shop's host.
        assertTrue(new BBCookieStore(app).get(URI.create("http://elsewhere.example/")).isEmpty());

        // Each check builds a new BBCookieStore, so the add and the Max-Age=0 removal must be
        // visible to a store created after the change.
        handler.put(shop, Collections.singletonMap("Set-Cookie", Collections.singletonList("promo=spring; Path=/")));
        assertTrue(new BBCookieStore(app).get(shop).stream().anyMatch(c -> c.getName().equals("promo") && c.getValue().equals("spring")));
        handler.put(shop, Collections.singletonMap("Set-Cookie", Collections.singletonList("promo=; Max-Age=0; Path=/")));
        assertTrue(new BBCookieStore(app).get(shop).stream().noneMatch(c -> c.getName().equals("promo")));
    }
}
