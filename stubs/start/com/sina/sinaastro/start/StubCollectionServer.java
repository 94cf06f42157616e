package com.sina.sinaastro.start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's collection servers (local statistics, crash, daily active, SIMA log):
 * one HTTP server on loopback that answers every request with the set status and prints each
 * request it receives, method, URL and body, the body gunzipped where the request says gzip.
 * The app's own URLs reach it through http.proxyHost / http.proxyPort and, for https, through
 * https.proxyHost / https.proxyPort: a tunnel that answers CONNECT and passes the bytes on to the
 * server's TLS side, whose certificate (made by keytool for the app's https hosts) the JVM's https
 * connections are set to trust (see {@link #useAsProxy}). The SIMA log comes through
 * SNLogManager.updateDevLogServer.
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

    /** The https hosts in the app's code that the certificate names. */
    private static final String TLS_HOSTS = "dns:stats.example,dns:beacon.example";
    private static SSLContext tls;

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final List<Request> requests = new ArrayList<>();
    private volatile int status = 200;

    public StubCollectionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "stub-tunnel");
        accept.setDaemon(true);
        accept.start();
    }

    /** The TLS keys, made once a JVM: a self-signed certificate for TLS_HOSTS, also trusted. */
    private static synchronized SSLContext tls() throws IOException {
        try {
            if (tls == null) {
                File store = File.createTempFile("stub-tls", ".p12");
                store.delete();
                store.deleteOnExit();
                char[] password = "stubpass".toCharArray();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                        "-storepass", new String(password), "-alias", "stub", "-keyalg", "RSA",
                        "-dname", "CN=stub collection server", "-ext", "SAN=" + TLS_HOSTS, "-validity", "2")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            }
            return tls;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT with 200, then passes the bytes both ways to the TLS side. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
                InputStream in = client.getInputStream();
                // the CONNECT request's head ends with an empty line
                int matched = 0;
                while (matched < 4) {
                    int b = in.read();
                    if (b < 0) break;
                    matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                pipe(in, target.getOutputStream(), target);
                pipe(target.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // closed by stop(), or one connection failed: the next one is accepted
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to, Socket toSocket) {
        Thread thread = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException e) {
                // the other side closed
            }
            try {
                toSocket.shutdownOutput();
            } catch (IOException e) {
                // already closed
            }
        }, "stub-tunnel-pipe");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Points the JVM's HTTP (HttpURLConnection and OkHttp) at this server, and its
     * HttpsURLConnection at the tunnel, trusting this server's certificate.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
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
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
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
            url = (exchange instanceof HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host") + url;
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
