// A stand-in for the app's backend (the server at AppConfig.URLS), not the real one: a small HTTP
// server on the JDK alone, for tests and local runs. Users live in memory; brands, fuel types,
// stations, ads and the newest version come from the resource data.txt next to this class.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {
    private static final String ROOT = "/jiayouzhan/";
    private static StubServer instance;

    private final int port;
    private final List<String[]> brands = new ArrayList<>();   // id, name
    private final List<String[]> fuels = new ArrayList<>();    // id, name
    private final List<String[]> ads = new ArrayList<>();      // colour, title
    private final List<Station> stations = new ArrayList<>();
    private int fileVersionCode;
    private String fileVersionName;
    private int versionCode;
    private String versionName;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Map<String, String>> requests = new HashMap<>();

    private static final class Station { // prices: fuel -> {cash, card}
        String name, company, lat, lon, tel, address;
        final Map<String, String[]> prices = new LinkedHashMap<>();
    }

    private static final class User { String phone, password, car, brand, model, token, expire; }

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** JSON text that is written as is (not quoted). */
    private static final class Json {
        final String text;
        Json(String text) { this.text = text; }
        @Override public String toString() { return text; }
    }

    private StubServer(int port) throws IOException {
        this.port = port;
        load();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized StubServer startOnce(int port) {
        if (instance == null) {
            try {
                instance = new StubServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("jiayouzhan.port", 8000);
        StubServer s = startOnce(port);
        String code = System.getProperty("stubserver.versionCode");
        String name = System.getProperty("stubserver.versionName");
        if (code != null || name != null) {
            s.setVersion(code != null ? Integer.parseInt(code.trim()) : s.versionCode, name != null ? name : s.versionName);
        }
        System.out.println("StubServer listening on http://127.0.0.1:" + port + ROOT);
        Thread.currentThread().join();
    }

    public synchronized void reset() {
        users.clear();
        requests.clear();
        versionCode = fileVersionCode;
        versionName = fileVersionName;
    }

    public synchronized void setVersion(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public synchronized Map<String, String> lastRequest(String path) {
        return requests.get(path);
    }

    private void load() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("data.txt");
        if (in == null) throw new IOException("stubserver/data.txt not on the class path");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "brand": brands.add(new String[]{f[1], f[2]}); break;
                    case "fuel": fuels.add(new String[]{f[1], f[2]}); break;
                    case "ad": ads.add(new String[]{f[1], f[2]}); break;
                    case "version": fileVersionCode = Integer.parseInt(f[1]); fileVersionName = f[2]; break;
                    case "station":
                        Station s = new Station();
                        s.name = f[1]; s.company = f[2]; s.lat = f[3]; s.lon = f[4]; s.tel = f[5]; s.address = f[6];
                        for (String p : f[7].split(";")) {
                            int eq = p.indexOf('=');
                            if (eq > 0) s.prices.put(p.substring(0, eq), p.substring(eq + 1).split("/"));
                        }
                        stations.add(s);
                        break;
                    default: throw new IOException("bad line in data.txt: " + line);
                }
            }
        }
        versionCode = fileVersionCode;
        versionName = fileVersionName;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                InputStream in = ex.getRequestBody();
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port;
            String path = ex.getRequestURI().getPath();
            Reply r = path.startsWith(ROOT) ? answer(path.substring(ROOT.length()), p, "http://" + host + ROOT) : null;
            if (r == null) r = new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private synchronized Reply answer(String name, Map<String, String> p, String base) throws IOException {
        requests.put(name, Collections.unmodifiableMap(p));
        switch (name) {
            case "Register": return register(p);
            case "Login": return login(p);
            case "ResetPass": return resetPass(p);
            case "NearByGastation": return nearBy(p);
            case "FindSyBrand": return ok(idNames(brands));
            case "FindGasType": return ok(idNames(fuels));
            case "FindAds": {
                List<Object> list = new ArrayList<>();
                for (int i = 1; i <= ads.size(); i++) {
                    list.add(obj("image", base + "ad/" + i + ".png", "link", base + "ad/" + i + ".html"));
                }
                return ok(arr(list));
            }
            case "CheckUpdate":
                return ok(obj("versionCode", versionCode, "versionName", versionName,
                        "url", base + "download/jiayouzhan_" + versionCode + ".apk"));
            case "DeviceInfo": return ok(null);
            default: break;
        }
        if (name.matches("ad/\\d+\\.(png|html)")) {
            int i = Integer.parseInt(name.substring(3, name.indexOf('.'))) - 1;
            if (i < 0 || i >= ads.size()) return null;
            String[] ad = ads.get(i);
            if (name.endsWith(".png")) return new Reply(200, "image/png", png(Color.decode(ad[0])));
            String t = ad[1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
                    + "</title></head><body><h1>" + t + "</h1></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (name.startsWith("download/") && name.endsWith(".apk")) {
            byte[] apk = new byte[4096];
            byte[] head = {'P', 'K', 3, 4};
            System.arraycopy(head, 0, apk, 0, head.length);
            // The download is 4096 filler bytes after a zip signature, so it has the package type
            // but is not an app that installs.
            for (int i = head.length; i < apk.length; i++) apk[i] = (byte) (i * 31 + versionCode);
            return new Reply(200, "application/vnd.android.package-archive", apk);
        }
        return null;
    }

    private Reply register(Map<String, String> p) {
        String phone = get(p, "phonenumber").trim(), pass = get(p, "password");
        if (phone.isEmpty() || pass.trim().isEmpty()) return err("手机号和密码不能为空");
        if (users.containsKey(phone)) return err("该手机号已注册");
        User u = new User();
        u.phone = phone;
        u.password = pass;
        u.car = get(p, "carnumber");
        u.brand = get(p, "brand");
        u.model = get(p, "model");
        freshToken(u);
        users.put(phone, u);
        return ok(user(u));
    }

    private Reply login(Map<String, String> p) {
        String type = get(p, "type").trim();
        User u = users.get(get(p, "phonenumber").trim());
        switch (type) {
            case "login":
                if (u == null || !u.password.equals(get(p, "password"))) return err("手机号或密码错误");
                freshToken(u);
                return ok(user(u));
            case "getuser":
                return u == null ? err("用户不存在") : ok(user(u));
            case "ishasphone":
                return u == null ? err("该手机号未注册") : ok(true);
            default:
                return err("请求参数错误");
        }
    }

    private Reply resetPass(Map<String, String> p) {
        User u = users.get(get(p, "phonenumber").trim());
        if (u == null) return err("该手机号未注册");
        String pass = get(p, "password");
        if (pass.trim().isEmpty()) return err("密码不能为空");
        u.password = pass;
        return ok(user(u));
    }

    private Reply nearBy(Map<String, String> p) {
        double minLat = Double.NaN, maxLat = Double.NaN, minLon = Double.NaN, maxLon = Double.NaN;
        for (String corner : new String[]{"leftTop", "rightTop", "leftBottom", "rightBottom"}) {
            double la = num(p, corner + "Lat"), lo = num(p, corner + "Lon");
            if (!Double.isNaN(la)) {
                minLat = Double.isNaN(minLat) ? la : Math.min(minLat, la);
                maxLat = Double.isNaN(maxLat) ? la : Math.max(maxLat, la);
            }
            if (!Double.isNaN(lo)) {
                minLon = Double.isNaN(minLon) ? lo : Math.min(minLon, lo);
                maxLon = Double.isNaN(maxLon) ? lo : Math.max(maxLon, lo);
            }
        }
        if (Double.isNaN(minLat) || Double.isNaN(minLon)) {
            double lat = num(p, "lat"), lon = num(p, "lon");
            if (Double.isNaN(lat) || Double.isNaN(lon)) return err("无法获取当前位置");
            minLat = lat - 0.05; maxLat = lat + 0.05; minLon = lon - 0.05; maxLon = lon + 0.05;
        }
        String company = get(p, "gascompany").trim(), type = get(p, "type").trim();
        List<Object> list = new ArrayList<>();
        for (Station s : stations) {
            double la = Double.parseDouble(s.lat), lo = Double.parseDouble(s.lon);
            if (la < minLat || la > maxLat || lo < minLon || lo > maxLon) continue;
            if (!company.isEmpty() && !"全部".equals(company) && !company.equals(s.company)) continue;
            Object[] kv = {"name", s.name, "groupCompany", s.company, "lat", s.lat, "lon", s.lon,
                    "tel", s.tel, "address", s.address};
            if (!type.isEmpty()) {
                String[] price = s.prices.get(type);
                if (price == null) continue;
                List<Object> more = new ArrayList<>(Arrays.asList(kv));
                Collections.addAll(more, "money", price[0], "card", price[1]);
                kv = more.toArray();
            }
            list.add(obj(kv));
        }
        return ok(arr(list));
    }

    private static void freshToken(User u) {
        u.token = UUID.randomUUID().toString();
        u.expire = Instant.now().plus(7, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Json user(User u) {
        return obj("phonenumber", u.phone, "carnumber", u.car, "brand", u.brand, "model", u.model,
                "token", u.token, "expireTime", u.expire);
    }

    private static Json idNames(List<String[]> rows) {
        List<Object> list = new ArrayList<>();
        for (String[] r : rows) list.add(obj("id", Integer.parseInt(r[0]), "name", r[1]));
        return arr(list);
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static double num(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(get(p, key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static byte[] png(Color colour) throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 32; i++) img.setRGB(i % 64, i / 64, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- JSON, written by hand ----

    private static Reply ok(Object data) {
        return json(obj("code", 200, "data", data));
    }

    private static Reply err(String msg) {
        return json(obj("code", 201, "msg", msg));
    }

    private static Reply json(Json j) {
        return new Reply(200, "application/json; charset=utf-8", j.text.getBytes(StandardCharsets.UTF_8));
    }

    private static Json obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) b.append(',');
            b.append(quote((String) kv[i])).append(':').append(value(kv[i + 1]));
        }
        return new Json(b.append('}').toString());
    }

    private static Json arr(List<Object> items) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) b.append(',');
            b.append(value(items.get(i)));
        }
        return new Json(b.append(']').toString());
    }

    private static String value(Object v) {
        if (v == null) return "null";
        if (v instanceof String) return quote((String) v);
        return v.toString(); // Json, Number, Boolean
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
