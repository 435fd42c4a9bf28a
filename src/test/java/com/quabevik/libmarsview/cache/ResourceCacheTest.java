/*
 * Checks the resource cache behind the web view client against a local HTTP server. Each request
 * goes through shouldInterceptRequest, and the count of server hits shows whether an answer came
 * from the network or from CacheHelper. Cacheable URLs are fetched once, then served from the
 * cache even after the server stops. Failed fetches, URLs that cannot be cached and a disabled
 * cache all give null, which leaves the load to the web view. The last test checks checkUrl and
 * urlToKey directly.
 */
package com.quabevik.libmarsview.cache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quabevik.libmarsview.MarsActivity;
import com.quabevik.libmarsview.MarsConfig;
import com.quabevik.libmarsview.MarsView;
import com.quabevik.libmarsview.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Page resources fetched through the web view client and kept by CacheHelper. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    /**
     * CacheHelper is a singleton, so its entries and its enable flag outlive a test; stop turns
     * the cache back on, and load clears it when a test builds its page.
     */
    private final CacheHelper cache = CacheHelper.getInstance();
    /**
     * Counts every request the server answers, 404s included.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String base;
    private ActivityController<MarsActivity> page;
    private WebView web;

    /** Serves every path as its own text; paths with "missing" are not found. */
    @Before
    public void serve() throws IOException {
        // Port 0 lets the system choose a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.getBytes(UTF_8);
            // The body is the request path, so the returned text shows which URL was asked for. A
            // 404 still sends a body, yet missing.js comes back as null below.
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
        if (page != null) page.destroy();
        // Turns caching back on, because otherRequestsAreLeftToTheWebView turns it off on the
        // shared singleton.
        cache.enableCache(true);
    }

    /** The page asks for this resource: its text, or null when the web view must load it itself. */
    private String load(String name) throws IOException {
        // The page is built on the first load of each test, which keeps its own set-up out of the
        // hit count.
        if (web == null) {
            Application app = RuntimeEnvironment.getApplication();
            MarsConfig.initMarsView(app, "");
            page = Robolectric.buildActivity(MarsActivity.class,
                    new Intent(app, MarsActivity.class).putExtra("url", "http://localhost/index.html")).setup();
            web = (WebView) ((MarsView) page.get().findViewById(R.id.mars_content)).getMarsCore().getView();
            // Clearing after set-up makes each test start with an empty cache.
            cache.clearCache();
        }
        // Asks the client, as the web view would for a resource on the page; base + name points at
        // the local server.
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, base + name);
        if (response == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void resourceIsFetchedOnceThenServedFromCacheUntilDropped() throws IOException {
        // The first loads come from the server: two resources give two hits.
        assertEquals("/js/app.js", load("js/app.js"));
        assertEquals("/logo.png", load("logo.png"));
        assertEquals(2, hits.get());
        // Once the server is stopped, the same answers can only come from the cache, and the count
        // stays at 2.
        server.stop(0);
        assertEquals("/js/app.js", load("js/app.js"));
        assertEquals("/logo.png", load("logo.png"));
        assertEquals(2, hits.get());

        // After removal, app.js has to be fetched again and fails with the server down, giving
        // null; logo.png stays cached until clearCache runs.
        cache.removeCache(base + "js/app.js");
        assertNull(load("js/app.js"));
        assertEquals("/logo.png", load("logo.png"));
        cache.clearCache();
        assertNull(load("logo.png"));
    }

    @Test
    public void otherRequestsAreLeftToTheWebView() throws IOException {
        // Not found: nothing kept, so each request goes to the server again.
        assertNull(load("missing.js"));
        assertNull(load("missing.js"));
        assertEquals(2, hits.get());
        // No cache ending, even with one in the query.
        assertNull(load("index.html"));
        assertNull(load("api/data?file=app.js"));
        // With the cache off, even a cacheable name is neither fetched nor stored: the hits stay
        // at 2 and findCache finds nothing.
        cache.enableCache(false);
        assertNull(load("app.css"));
        assertEquals(2, hits.get());
        assertNull(cache.findCache(base + "app.css"));
    }

    @Test
    public void checkUrlAndUrlToKeyRules() {
        // The ending check ignores case and skips the query and the fragment, so .JS followed by
        // ?v=1#top counts.
        assertTrue(cache.checkUrl("http://h/a/b.JS?v=1#top"));
        assertTrue(cache.checkUrl("style.css"));
        assertFalse(cache.checkUrl("http://h/a/b.html"));
        // Only the path's ending counts, so a b.js inside the query does not make the URL
        // cacheable.
        assertFalse(cache.checkUrl("http://h/api?f=b.js"));
        assertFalse(cache.checkUrl("http://h/"));
        assertFalse(cache.checkUrl(""));

        // null gives null and a bare name is its own key, while a full URL becomes a 32-digit hex
        // key. The query is part of what is keyed, so adding ?v=2 gives a different key.
        assertNull(cache.urlToKey(null));
        assertEquals("app.js", cache.urlToKey("app.js"));
        assertEquals("2e6f06b19372b9645f1580ae5da550f9", cache.urlToKey("http://h/a.js"));
        assertNotEquals(cache.urlToKey("http://h/a.js"), cache.urlToKey("http://h/a.js?v=2"));
    }
}
