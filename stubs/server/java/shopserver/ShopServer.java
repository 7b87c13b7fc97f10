/*
 * Stands in for the shop server (stubs/server): answers the app's four hosts (www.api.example,
 * www.app-server.example, www.mall-server.example, www.mall.example) on 127.0.0.1 port 80, which
 * stubs/hosts points them at. Routes by path: API modules at /<module> and /en/<module>, every
 * other path a file from stubs/server/files or an uploaded head image.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The running server and the Java API tests use to reset it and read its state. */
public class ShopServer {

    private static final Path DIR = Paths.get("stubs", "server");
    private static ShopServer instance;

    private volatile Shop shop;

    private HttpServer listening;

    private ShopServer() throws IOException {
        shop = Shop.load(DIR.resolve("seed.txt"));
        listen();
    }

    private void listen() throws IOException {
        // Listens where the hosts setting (stubs/hosts) points the app's API host: this machine.
        final InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("www.api.example"), 80);
        final HttpServer http = HttpServer.create(address, 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }
        }));
        // The dispatcher thread inherits daemon status from the thread that starts it: the server
        // keeps no JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        listening = http;
        System.out.println("[shop-server] listening on " + address);
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                instance = new ShopServer();
            } catch (IOException e) {
                throw new IllegalStateException("shop server could not start: " + e, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String module = path.startsWith("/en/") ? path.substring(3) : path;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (Shop.MODULES.contains(module)) {
                Map<String, String> p = new HashMap<String, String>();
                form(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                byte[][] file = new byte[1][];
                String[] fileName = new String[1];
                if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                    multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(),
                            p, file, fileName);
                } else {
                    form(new String(body, StandardCharsets.ISO_8859_1), p);
                }
                Shop s = shop;
                Map<String, Object> reply;
                synchronized (s) {
                    reply = s.call(module, p, file[0], fileName[0]);
                }
                System.out.println("[shop-server] " + ex.getRequestMethod() + " " + path + " method="
                        + p.get("method") + " -> " + reply.get("code") + " " + reply.get("msg"));
                out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            } else {
                out = file(path);
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Json.write(Shop.err("500", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    private static void form(String text, Map<String, String> p) throws UnsupportedEncodingException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Puts the text parts into p and the first file part into file and fileName. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, byte[][] file, String[] fileName) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int at = all.indexOf(sep);
        while (at >= 0) {
            int start = at + sep.length();
            int next = all.indexOf("\r\n" + sep, start);
            if (next < 0 || all.startsWith("--", start)) {
                break;
            }
            int head = all.indexOf("\r\n\r\n", start);
            if (head > 0 && head < next) {
                String headers = all.substring(start, head);
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                byte[] data = all.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                if (filename != null) {
                    if (file[0] == null) {
                        file[0] = data;
                        fileName[0] = filename;
                    }
                } else if (name != null) {
                    p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
            if (i < 0) {
                return null;
            }
            i--;
        }
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    // ---------------------------------------------------------------- Java API for tests

    /** Stops listening: connections to the server are refused until resume(). */
    public synchronized void stop() {
        if (listening != null) {
            listening.stop(0);
            listening = null;
            System.out.println("[shop-server] stopped");
        }
    }

    /** Listens again after stop(), with the state it held. */
    public synchronized void resume() {
        if (listening == null) {
            try {
                listen();
            } catch (IOException e) {
                throw new IllegalStateException("shop server could not listen: " + e, e);
            }
        }
    }

    /** Reloads the seed state (uploads, codes and messages are dropped) and listens if stopped. */
    public void reset() {
        resume();
        try {
            shop = Shop.load(DIR.resolve("seed.txt"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes served at path: an uploaded head image or a file under stubs/server/files. */
    public byte[] file(String path) {
        Shop s = shop;
        synchronized (s) {
            if (s.uploads.containsKey(path)) {
                return s.uploads.get(path);
            }
        }
        Path root = DIR.resolve("files").toAbsolutePath().normalize();
        Path f = root.resolve(path.replaceFirst("^/+", "")).normalize();
        try {
            return f.startsWith(root) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public String lastSmsCode(String tel) {
        Shop s = shop;
        synchronized (s) {
            return s.lastCode.get(tel);
        }
    }

    /** Every SMS text sent to tel, oldest first (codes and invitations). */
    public List<String> smsTo(String tel) {
        Shop s = shop;
        synchronized (s) {
            List<String> l = s.sms.get(tel);
            return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
        }
    }

    /** Invited phone to the inviter's phone, from shareCode invitations and invite codes given at registration. */
    public Map<String, String> invitations() {
        Shop s = shop;
        synchronized (s) {
            return new LinkedHashMap<String, String>(s.invitations);
        }
    }

    public void setVersion(String version) {
        Shop s = shop;
        synchronized (s) {
            s.version = version;
        }
    }

    /** The account with this phone (its live record), or null. */
    public Shop.User user(String tel) {
        Shop s = shop;
        synchronized (s) {
            return s.users.get(tel);
        }
    }

    public List<Shop.CartRow> cart(String tel) {
        Shop.User u = user(tel);
        synchronized (shop) {
            return u == null ? new ArrayList<Shop.CartRow>() : new ArrayList<Shop.CartRow>(u.cart);
        }
    }

    /** Favourite product ids, newest first. */
    public List<String> favourites(String tel) {
        Shop.User u = user(tel);
        synchronized (shop) {
            return u == null ? new ArrayList<String>() : new ArrayList<String>(u.favourites);
        }
    }

    public List<Shop.Order> orders(String tel) {
        Shop.User u = user(tel);
        synchronized (shop) {
            return u == null ? new ArrayList<Shop.Order>() : new ArrayList<Shop.Order>(u.orders);
        }
    }

    public List<Shop.Draw> withdrawals(String tel) {
        Shop.User u = user(tel);
        synchronized (shop) {
            return u == null ? new ArrayList<Shop.Draw>() : new ArrayList<Shop.Draw>(u.draws);
        }
    }

    public List<Shop.Rebate> cashBacks(String tel) {
        Shop.User u = user(tel);
        synchronized (shop) {
            return u == null ? new ArrayList<Shop.Rebate>() : new ArrayList<Shop.Rebate>(u.rebates);
        }
    }

    /** The stored consignee address, or null when none is saved. */
    public Shop.Address address(String tel) {
        Shop.User u = user(tel);
        return u == null ? null : u.address;
    }
}
