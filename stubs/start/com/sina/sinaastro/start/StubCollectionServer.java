package com.sina.sinaastro.start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's collection servers (local statistics, crash, daily active, SIMA log):
 * one HTTP server on loopback that answers every request with the set status and prints each
 * request it receives, method, URL and body, the body gunzipped where the request says gzip.
 * The app's own URLs reach it through http.proxyHost / http.proxyPort (see {@link #useAsProxy}),
 * the SIMA log through SNLogManager.updateDevLogServer.
 */
public class StubCollectionServer {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String url;
        public final String body;

        Request(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : "\n  body: " + body);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private volatile int status = 200;

    public StubCollectionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's plain HTTP (HttpURLConnection and OkHttp) at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** The status that later requests are answered with, 200 by default. */
    public void setStatus(int status) {
        this.status = status;
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Waits up to timeoutMs for a received request that matches, else returns null. */
    public synchronized Request await(Predicate<Request> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Request request : requests) {
                if (match.test(request)) {
                    return request;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            } catch (IOException e) {
                // not gzip after all: kept as it came
            }
        }
        String url = exchange.getRequestURI().toString();
        if (!url.startsWith("http")) {
            url = "http://" + exchange.getRequestHeaders().getFirst("Host") + url;
        }
        Request request = new Request(exchange.getRequestMethod(), url, new String(body, StandardCharsets.UTF_8));
        System.out.println("[stub server] " + request);
        byte[] answer = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
        synchronized (this) {
            requests.add(request);
            notifyAll();
        }
    }
}
