/*
 * Runs an in-memory HTTPS server that imitates the paste site for the tests. start loads developer
 * keys, accounts and pastes, binds the site's port once per JVM, and sends every request through
 * handle. handle parses the body as a form and, under one lock, dispatches on the path to the API
 * methods or to the HTML page builders. Unlike the real site, all data lives in this process and
 * is rebuilt from the data file each time the JVM starts, and its pages carry only a handful of
 * elements.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the paste site, a server these machines can't reach. It serves the site's host (the
 * hosts file in stubs/ points it at 127.0.0.1) over HTTPS on port 443, with the key made by the
 * build in the JVM's trust store, and does the site's work in memory: the API (login, paste, list,
 * delete, userdetails, show_paste), raw pastes, paste pages, the archive and user pages. Accounts,
 * the developer key and the first pastes come from stubs/site/site.txt.
 */
public class PasteSite {
    public static final String HOST = "https://pastebin.com/";
    public static final String REMOVED = "<html><head><title>Pastebin.com - Page Removed</title></head>"
            + "<body>This page is no longer available.</body></html>";
    /**
     * The real API also accepts the 6M and 1Y expiry codes; here they get the invalid
     * api_expire_date answer.
     */
    public static final Map<String, Long> EXPIRY = Map.of("N", 0L, "10M", 600_000L, "1H", 3_600_000L,
            "1D", 86_400_000L, "1W", 604_800_000L, "2W", 1_209_600_000L, "1M", 2_592_000_000L);

    public static class Account {
        String name, password, email, format, privacy, expiry, type, key;
    }

    public static class Paste {
        String key, owner, format, privacy, title, text;
        long date = System.currentTimeMillis(), expires;
        int hits;
    }

    public final List<String> devKeys = new ArrayList<>();
    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Paste> pastes = new LinkedHashMap<>();
    public final SecureRandom random = new SecureRandom();
    public byte[] avatar;

    /** Starts the site once per JVM; a site already listening (from another class loader) is kept. */
    public static synchronized void start() throws Exception {
        PasteSite site = new PasteSite();
        site.load(System.getProperty("site.data", "stubs/site/site.txt"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stand-in").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/site.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", site::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "paste-site");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("dev")) {
                devKeys.add(f[1]);
            } else if (f[0].equals("user")) {
                Account a = new Account();
                a.name = f[1];
                a.password = f[2];
                a.email = f[3];
                a.format = f[4];
                a.privacy = f[5];
                a.expiry = f[6];
                a.type = f[7];
                accounts.put(a.name, a);
            } else if (f[0].equals("paste")) {
                Paste p = new Paste();
                p.key = f[1];
                p.owner = f[2].equals("-") ? null : f[2];
                p.format = f[3];
                p.privacy = f[4];
                p.title = f[5];
                p.text = f[6];
                pastes.put(p.key, p);
            }
        }
        // Every avatar is this one 8x8 single-colour PNG, served for any path under /i/, where the
        // real site serves each user's own image.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0x1E6FD9);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        avatar = png.toByteArray();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String type = "text/html";
        byte[] body;
        synchronized (this) {
            String answer;
            if (path.equals("/api/api_login.php")) {
                answer = login(form);
                type = "text/plain";
            } else if (path.equals("/api/api_post.php")) {
                answer = post(form);
                type = "text/plain";
            } else if (path.equals("/api/api_raw.php")) {
                answer = showPaste(form);
                type = "text/plain";
            } else if (path.startsWith("/raw/") && visible(path.substring(5))) {
                Paste p = pastes.get(path.substring(5));
                p.hits++;
                answer = p.text;
                type = "text/plain";
            } else if (path.equals("/archive") || path.startsWith("/archive/")) {
                answer = archive(path.length() > 9 ? path.substring(9) : null);
            } else if (path.startsWith("/u/") && accounts.containsKey(path.substring(3))) {
                answer = userPage(accounts.get(path.substring(3)));
            } else if (path.startsWith("/i/")) {
                answer = null;
                type = "image/png";
            } else if (visible(path.substring(1))) {
                answer = pastePage(pastes.get(path.substring(1)));
            } else {
                status = 404;
                answer = REMOVED;
            }
            body = answer == null ? avatar : answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The account of a user key, or null. */
    public Account user(String key) {
        for (Account a : accounts.values()) {
            if (a.key != null && a.key.equals(key)) {
                return a;
            }
        }
        return null;
    }

    /** A paste that exists, has not expired and is not private: anyone with its link sees it. */
    public boolean visible(String key) {
        Paste p = pastes.get(key);
        if (p != null && p.expires != 0 && p.expires < System.currentTimeMillis()) {
            pastes.remove(key);
            p = null;
        }
        return p != null && !p.privacy.equals("2");
    }

    public String login(Map<String, String> form) {
        if (!devKeys.contains(form.get("api_dev_key"))) {
            return "Bad API request, invalid api_dev_key";
        }
        Account a = accounts.get(form.getOrDefault("api_user_name", ""));
        if (a == null || !a.password.equals(form.get("api_user_password"))) {
            return "Bad API request, invalid login";
        }
        if (a.key == null) {
            a.key = newKey(32, "0123456789abcdef");
        }
        return a.key;
    }

    public String post(Map<String, String> form) {
        if (!devKeys.contains(form.get("api_dev_key"))) {
            return "Bad API request, invalid api_dev_key";
        }
        String option = form.getOrDefault("api_option", "");
        Account a = user(form.get("api_user_key"));
        if (option.equals("paste")) {
            if (form.containsKey("api_user_key") && a == null) {
                return "Bad API request, invalid api_user_key";
            }
            String text = form.getOrDefault("api_paste_code", "");
            String privacy = form.getOrDefault("api_paste_private", "0");
            String expiry = form.getOrDefault("api_paste_expire_date", "N");
            if (text.isEmpty()) {
                return "Bad API request, api_paste_code was empty";
            }
            if (!privacy.matches("[012]") || privacy.equals("2") && a == null) {
                return "Bad API request, invalid api_paste_private";
            }
            if (!EXPIRY.containsKey(expiry)) {
                return "Bad API request, invalid api_expire_date";
            }
            Paste p = new Paste();
            p.key = newKey(8, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
            p.owner = a == null ? null : a.name;
            p.format = form.getOrDefault("api_paste_format", "text").isEmpty() ? "text" : form.get("api_paste_format");
            p.privacy = privacy;
            p.title = form.getOrDefault("api_paste_name", "");
            p.text = text;
            p.expires = expiry.equals("N") ? 0 : p.date + EXPIRY.get(expiry);
            pastes.put(p.key, p);
            return HOST + p.key;
        }
        if (a == null) {
            return "Bad API request, invalid api_user_key";
        }
        if (option.equals("list")) {
            StringBuilder xml = new StringBuilder();
            for (Paste p : pastes.values()) {
                if (a.name.equals(p.owner)) {
                    xml.append("<paste>").append(tag("paste_key", p.key)).append(tag("paste_date", "" + p.date / 1000))
                            .append(tag("paste_title", p.title)).append(tag("paste_size", "" + p.text.getBytes(StandardCharsets.UTF_8).length))
                            .append(tag("paste_expire_date", "" + p.expires / 1000)).append(tag("paste_private", p.privacy))
                            .append(tag("paste_format_long", p.format)).append(tag("paste_format_short", p.format))
                            .append(tag("paste_url", HOST + p.key)).append(tag("paste_hits", "" + p.hits)).append("</paste>\n");
                }
            }
            return xml.length() == 0 ? "No pastes found." : xml.toString();
        }
        if (option.equals("delete")) {
            Paste p = pastes.get(form.getOrDefault("api_paste_key", ""));
            if (p == null || !a.name.equals(p.owner)) {
                return "Bad API request, invalid permission to remove paste";
            }
            pastes.remove(p.key);
            return "Paste Removed";
        }
        if (option.equals("userdetails")) {
            // Website and location are always empty here, where the real API returns whatever the
            // account has set.
            return "<user>" + tag("user_name", a.name) + tag("user_format_short", a.format) + tag("user_expiration", a.expiry)
                    + tag("user_avatar_url", HOST + "i/" + a.name + ".png") + tag("user_private", a.privacy)
                    + tag("user_website", "") + tag("user_email", a.email) + tag("user_location", "")
                    + tag("user_account_type", a.type) + "</user>";
        }
        return "Bad API request, invalid api_option";
    }

    public String showPaste(Map<String, String> form) {
        if (!devKeys.contains(form.get("api_dev_key"))) {
            return "Bad API request, invalid api_dev_key";
        }
        Account a = user(form.get("api_user_key"));
        if (a == null) {
            return "Bad API request, invalid api_user_key";
        }
        Paste p = pastes.get(form.getOrDefault("api_paste_key", ""));
        if (!"show_paste".equals(form.get("api_option")) || p == null || !a.name.equals(p.owner)) {
            return "Bad API request, invalid permission to view this paste or invalid api_paste_key";
        }
        return p.text;
    }

    public String pastePage(Paste p) {
        p.hits++;
        return "<html><head><title>" + escape(p.title) + " - Pastebin.com</title></head><body>"
                + "<div class=\"left\"><a href=\"/archive/" + p.format + "\">" + p.format + "</a></div>"
                + "<div class=\"username\">" + (p.owner == null ? "a guest" : p.owner) + "</div>"
                + "<textarea class=\"paste_code\" id=\"paste_code\">" + escape(p.text) + "</textarea></body></html>";
    }

    /** The newest public pastes, of one format when format is given. */
    public String archive(String format) {
        List<Paste> rows = new ArrayList<>();
        for (Paste p : pastes.values()) {
            if (p.privacy.equals("0") && visible(p.key) && (format == null || format.equals(p.format))) {
                rows.add(0, p);
            }
        }
        StringBuilder html = new StringBuilder("<html><head><title>Archive - Pastebin.com</title></head><body><table>"
                + "<tr><th>Name / Title</th><th>Posted</th><th>Syntax</th></tr>");
        for (Paste p : rows) {
            html.append("<tr><td><a href=\"/").append(p.key).append("\">").append(escape(p.title)).append("</a></td><td>")
                    .append((System.currentTimeMillis() - p.date) / 60000).append(" min ago</td><td><a href=\"/archive/")
                    .append(p.format).append("\">").append(p.format).append("</a></td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    public String userPage(Account a) {
        StringBuilder html = new StringBuilder("<html><head><title>" + a.name + "'s Pastebin - Pastebin.com</title></head><body>"
                + "<div class=\"user-icon\"><img src=\"i/" + a.name + ".png\"></div>"
                + "<div class=\"info-bar\"><div class=\"info-top\">" + a.name + "'s Pastebin</div></div><table>"
                + "<tr><th>Name / Title</th><th>Added</th><th>Expires</th><th>Hits</th><th>Syntax</th></tr>");
        List<Paste> rows = new ArrayList<>(pastes.values());
        for (int i = rows.size() - 1; i >= 0; i--) {
            Paste p = rows.get(i);
            if (a.name.equals(p.owner) && p.privacy.equals("0") && visible(p.key)) {
                html.append("<tr><td><a href=\"/").append(p.key).append("\">").append(escape(p.title)).append("</a></td><td>")
                        .append(p.date / 1000).append("</td><td>").append(p.expires == 0 ? "Never" : "" + p.expires / 1000)
                        .append("</td><td>").append(p.hits).append("</td><td><a href=\"/archive/").append(p.format).append("\">")
                        .append(p.format).append("</a></td></tr>");
            }
        }
        return html.append("</table></body></html>").toString();
    }

    public String newKey(int length, String alphabet) {
        StringBuilder key = new StringBuilder();
        while (key.length() < length) {
            key.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return pastes.containsKey(key.toString()) ? newKey(length, alphabet) : key.toString();
    }

    public static String tag(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
