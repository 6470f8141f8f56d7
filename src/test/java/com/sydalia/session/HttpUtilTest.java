package com.sydalia.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydalia.session.HttpUtil.HttpResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpUtil's result codes (0 = HTTP 200, 2 = timeout, other = failure) against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private HttpServer server;
    private ExecutorService executor;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mark_ok.w.xml", exchange -> reply(exchange, 200, "<enable>1</enable>"));
        server.createContext("/wxml/echo.xml", exchange ->
                reply(exchange, 200, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.createContext("/wxml/broken.xml", exchange -> reply(exchange, 500, "error"));
        server.createContext("/wxml/slow.xml", exchange -> {
            try {
                // 1000 ms is well over the 200 ms timeout that the timeout test passes.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // stopped by the test's teardown
            }
            reply(exchange, 200, "late");
        });
        // Handlers run on their own threads, so stopping the server does not wait for the slow one.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, and shutdownNow interrupts a handler that is still sleeping.
        server.stop(0);
        executor.shutdownNow();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is a byte count, not a character count; 0 (an empty body) makes the server
        // use chunked encoding.
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    public void getOfAnOkAnswerGivesStatusZeroAndTheBody() {
        HttpResult result = HttpUtil.httpGet(base + "mark_ok.w.xml");
        assertEquals(0, result.statusCode);
        assertEquals("<enable>1</enable>", result.body);
    }

    @Test
    public void postSendsTheFormBodyBuiltWithTheAppendHelpers() {
        StringBuffer params = new StringBuffer();
        HttpUtil.appendParam(params, "enable", "1");
        HttpUtil.appendUrlParam(params, "ssid", "home");
        HttpResult result = HttpUtil.httpPost(base + "wxml/echo.xml", params.toString());
        assertEquals(0, result.statusCode);
        // The helpers are expected to join with '&' and leave these plain values as they are.
        assertEquals("enable=1&ssid=home", result.body);
    }

    @Test
    public void httpErrorIsAFailureButNotATimeout() {
        HttpResult result = HttpUtil.httpPost(base + "wxml/broken.xml", "");
        // A 500 answer has to be reported as a failure that is not the timeout code.
        assertNotEquals(0, result.statusCode);
        assertNotEquals(2, result.statusCode);
    }

    @Test
    public void noAnswerWithinTheTimeoutGivesStatusTwo() {
        HttpResult result = HttpUtil.httpPostWithTimeout(base + "wxml/slow.xml", "", 200);
        assertEquals(2, result.statusCode);
    }
}
