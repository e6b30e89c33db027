// Stands in for the app's fixed remote hosts: HTTP :80 and HTTPS :443 on the address stubs/hosts gives them, dispatched by the Host header.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServers {

    static final Gson GSON = new Gson();

    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (http != null) return;
        final Map<String, HttpHandler> hosts = new HashMap<>();
        HttpHandler mall = new MallService();
        hosts.put("app.mall.example", mall);
        hosts.put("app.mall-center.example", mall);
        hosts.put("app.mall-backend.example", mall);
        hosts.put("graph.facebook.com", new FacebookGraph());
        hosts.put("www.cineplexx.rs", load("stubserver.CinemaService"));
        hosts.put("maps.googleapis.com", load("stubserver.DirectionsService"));
        hosts.put("mapmanager.renlevex.com", load("stubserver.MapManagerService"));
        hosts.put("license.renlevex.com", load("stubserver.LicenceService"));
        HttpHandler root = ex -> {
            String host = ex.getRequestHeaders().getFirst("Host");
            HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT));
            try {
                if (handler == null) send(ex, 404, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
                else handler.handle(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        };

        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream f = new FileInputStream("stubs/tls/server.jks")) { ks.load(f, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // initialises the JDK's TLS provider now, before Robolectric puts Conscrypt first
        ctx.createSSLEngine();

        // listens where the hosts file (-Djdk.net.hosts.file) points the app's host names
        InetAddress address = InetAddress.getByName("app.mall.example");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", root);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", root);
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) { http.stop(0); http = null; }
        if (https != null) { https.stop(0); https = null; }
    }

    private static HttpHandler load(String name) throws Exception {
        return (HttpHandler) Class.forName(name).getDeclaredConstructor().newInstance();
    }

    static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Parses a query string or form body (a=1&b=2) into a map; null or empty gives an empty map. */
    static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid PNG whose colour follows the given name. */
    static byte[] png(String name, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
