/*
 * Helpers for tests run against a local IptvBackend on IptvBackend.PORT, the port that BASE_URL
 * points to. start registers a known token with the server and saves it in preferences, so
 * Common.getHeaders sends it. idle, idleUntil and requested step Robolectric's main looper while
 * real time passes. This is needed because network calls run on real threads but deliver their
 * callbacks through the main looper.
 */
package com.talroza.itvplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.IptvBackend;

/** Starts the back-end stand-in with this box's token registered and saved, as after activation. */
public class TestBackend {
    public static final String TOKEN = "box-token";

    public static IptvBackend start() throws Exception {
        IptvBackend backend = new IptvBackend().start();
        backend.registerToken(TOKEN);
        // commit writes at once, so the token is stored before start returns and before any
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(Constant.TOKEN, TOKEN).commit();
        return backend;
    }

    /** Starts, in the stand-in's place, a gateway that answers each call with an HTML 502 page; requests gets each path. */
    public static HttpServer failingGateway(List<String> requests) throws IOException {
        // Binds the same port as IptvBackend, so the back-end has to be stopped first or the bind
        // fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", IptvBackend.PORT), 0);
        server.createContext("/", exchange -> {
            // Records only the path, without the query, so tests compare exact paths such as
            // /api/active.
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes();
            exchange.sendResponseHeaders(502, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Runs the main looper until condition holds, for five seconds at most; returns it. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 250 rounds of 20 ms make the five seconds. The condition is checked before each round,
        // so a condition that already holds costs no waiting.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        // Checked once more after the loop, so a condition met in the last round still returns
        // true.
        return condition.getAsBoolean();
    }

    /** Whether the stand-in is asked for path (with the start of its query) within five seconds. */
    public static boolean requested(IptvBackend backend, String path) {
        // Matches by prefix, so path may stop partway through a query, as in
        // /api/broadcasts?channel_id=2&date=.
        return idleUntil(() -> backend.requests().stream().anyMatch(r -> r.startsWith(path)));
    }

    /** Lets millis pass, on the wall clock for the network and on Android's clock for the app. */
    public static void idle(long millis) {
        // First runs the tasks already due, then sleeps so network threads can answer, then moves
        // Android's clock forward so delayed tasks and posted callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
