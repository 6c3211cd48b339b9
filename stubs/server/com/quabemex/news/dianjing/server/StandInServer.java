// Stand-in for the app's backend, which cannot be had: the content API (/service/...), the account and
// analytics API (/profiles/, /beacons/, /feedbacks/, ...), the ad platform (/appService/...) and the
// images, audio, lyrics and APK they point at. It answers from server-data.json beside it, on 127.0.0.1,
// and is reached through the JVM's HTTP proxy setting, so it routes by path whatever the host.
package com.quabemex.news.dianjing.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers HTTP requests from a JSON data set loaded once by start(), on four daemon threads that
 * share the data, the issued tokens, the recorded requests and the forced failures. handle()
 * merges the query string and the form body into one key-sorted map, folds any /v/ or /c/ path
 * into that prefix, and then either sends the reply set by fail() or builds one in route(), which
 * turns a path into a reply and answers 400 when building it throws. On the paths in SIGNED, the
 * X-API-Request-Signature header must equal the hex HMAC-SHA1 of the sorted keys and values joined
 * without separators, keyed by devid on /profiles/ and elsewhere by the atok that /profiles/
 * returned for the request's uid; so /profiles/ has to be called before those other paths. Each
 * request answered with 2xx keeps its parameters under its path for received(). Lists are cut into
 * pages by paged(), and reply bodies go out in 4 KB writes, spaced 100 ms apart under /apk/.
 */
public final class StandInServer {

    private static final String OK = "success";
    private static final String[] NEWS_FIELDS = {"newid", "picurl", "title", "summary", "linkurl", "detail", "iszh", "newstype",
            "provinces", "data", "videosrc", "videotime", "from"};
    private static final String[] MUSIC_FIELDS = {"musicurl", "title", "iszh", "picurl", "lrcurl", "summary", "mediaId"};
    private static final String[] BUSINESS_FIELDS = {"carr", "linkurl", "desc", "name", "pic", "zf", "summary"};
    /** Parameters the app always signs on each signed path; one it sends empty is left out of the request but still signed. */
    private static final Map<String, List<String>> SIGNED = Map.of(
            "/profiles/", List.of("devid", "mac", "imei", "imsi", "maker", "model", "pid"),
            "/beacons/", List.of("uid", "time", "pid", "devid", "ver", "imei", "imsi", "model", "maker", "action", "bid", "carr", "net",
                    "appname", "rom", "ip"),
            "/beaconbatch/", List.of("uid", "time", "pid", "devid", "ver", "imei", "imsi", "model", "maker", "carr", "net", "appname",
                    "rom", "ip"),
            "/appversions/", List.of("uid", "ver", "pid", "os", "osver", "pkg"),
            "/feedbacks/", List.of("uid", "ctxt", "email"));

    private static HttpServer server;
    private static JSONObject data;
    private static final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private static final Map<String, String> atoks = new ConcurrentHashMap<>();
    private static final AtomicInteger lastUid = new AtomicInteger(100000);
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Reply> failing = new ConcurrentHashMap<>();

    private record Reply(int code, String type, byte[] body) {
    }

    /** Starts the server once per JVM, points the JVM's HTTP proxy at it (every host, loopback too) and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/server-data.json")) {
                data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server cannot start", e);
            }
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    /** Parameters of every request on this path that was answered with 2xx, oldest first. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        if (list == null) {
            return Collections.emptyList();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Until {@link #failNone()}, every request on this path gets this reply instead (code 0: the connection drops unanswered). */
    public static void fail(String path, int code, String body) {
        failing.put(path, text(code, "text/html; charset=utf-8", body));
    }

    public static void failNone() {
        failing.clear();
    }

    private static void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            // A host with a numeric last label (e.g. www.256.256.256, or a fixed address other than this
            // server's own) is not looked up: the connection drops, as a failed lookup would.
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            if (host.matches(".*\\.\\d+") && !host.equals("127.0.0.1")) {
                return;
            }
            Map<String, String> p = new TreeMap<>();
            parse(uri.getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = uri.getPath();
            path = path.startsWith("/v/") ? "/v/" : path.startsWith("/c/") ? "/c/" : path;
            Reply r = failing.get(path);
            if (r != null && r.code == 0) {
                return;
            }
            try {
                r = r != null ? r : route(path, p, ex.getRequestHeaders().getFirst("X-API-Request-Signature"));
            } catch (RuntimeException e) {
                r = text(400, "text/plain", "bad request: " + e);
            }
            if (r.code / 100 == 2) {
                received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(p);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            // an APK comes as over a slow link, 4 KB every 100 ms, so its download shows its progress
            for (int off = 0; off < r.body.length; off += 4096) {
                if (off > 0 && path.startsWith("/apk/")) {
                    Thread.sleep(100);
                }
                ex.getResponseBody().write(r.body, off, Math.min(4096, r.body.length - off));
                ex.getResponseBody().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static Reply route(String path, Map<String, String> p, String signature) {
        if (SIGNED.containsKey(path) && !signatureOk(path, p, signature)) {
            return text(403, "text/plain", "signature refused");
        }
        switch (path) {
            case "/service/leftcategorynews":
                return list(p);
            case "/service/newscategory": {
                JSONArray cats = new JSONArray();
                for (JSONObject c : all("categories", x -> true)) {
                    cats.add(pick(c, "id", "name", "pic"));
                }
                return json(200, obj("msg", OK, "size", cats.size(), "categorys", cats));
            }
            case "/service/newdetail": {
                JSONObject n = one("news", "newid", p.get("newId"));
                return n == null ? json(404, obj("result", "fail")) : json(200, obj("result", OK, "news", obj("newsId", n.get("newid"),
                        "title", n.get("title"), "enteringdate", n.get("enteringdate"), "contentdetail", n.get("contentdetail"),
                        "from", n.get("from"), "newstype", n.get("newstype"), "detailpicurl", n.get("detailpicurl"),
                        "listpic", n.get("listpic")), "barrage", ""));
            }
            case "/service/leftclickmost":
                return json(200, obj("result", OK, "data", data.getJSONArray("adPositions")));
            case "/service/forceuptype":
            case "/service/freeinfo":
            case "/appversions/": {
                JSONObject u = (JSONObject) data.getJSONObject("update").clone();
                u.put("result", OK);
                u.put("channel", p.getOrDefault("channel", p.getOrDefault("pid", "")));
                return json(200, u);
            }
            case "/service/rightBcDetail": {
                JSONArray list = new JSONArray();
                for (JSONObject b : all("o2o.business", b -> b.getString("categoryId").equals(p.get("categoryId")))) {
                    list.add(pick(b, BUSINESS_FIELDS));
                }
                return json(list.isEmpty() ? 404 : 200, obj("msg", list.isEmpty() ? "fail" : OK, "business", list));
            }
            case "/service/rightpicativity":
                return json(200, o2o());
            case "/service/rightpic": {
                JSONArray tiles = new JSONArray();
                for (JSONObject c : all("o2o.categories", x -> true)) {
                    tiles.add(obj("position", String.valueOf(c.get("sort")), "pic", c.get("pic"), "link", c.get("linkurl"),
                            "title", c.get("name")));
                }
                return json(200, obj("msg", OK, "size", String.valueOf(tiles.size()), "p", tiles,
                        "pad", data.getJSONObject("o2o").getJSONArray("pad")));
            }
            case "/service/scrolllock":
            case "/service/scrolllock_gdt": {
                JSONObject lock = data.getJSONObject(path.endsWith("gdt") ? "scrolllockGdt" : "scrolllock");
                return json(200, obj("lockscroll", lock.getIntValue(lock.containsKey(p.get("channel")) ? p.get("channel") : "default")));
            }
            case "/service/leftservice": {
                String cid = p.getOrDefault("categoryId", all("categories", c -> "news".equals(c.getString("type"))).get(0).getString("id"));
                JSONArray items = new JSONArray();
                JSONArray top = new JSONArray();
                for (JSONObject n : all("news", n -> n.getString("categoryId").equals(cid))) {
                    (n.getBooleanValue("top") ? top : items).add(pick(n, "title", "picurl", "linkurl", "detail"));
                }
                return json(200, obj("result", OK, "p", items, "top_ad", top));
            }
            case "/service/leftservicehtml5": {
                StringBuilder html = new StringBuilder("<ul>");
                for (JSONObject n : all("news", n -> n.getString("categoryId").equals(p.getOrDefault("categoryId", "1")))) {
                    html.append("<li><a href='").append(n.getString("linkurl")).append("'>").append(n.getString("title")).append("</a></li>");
                }
                return page("新闻", html.append("</ul>").toString());
            }
            case "/service/lovebizhi": {
                JSONArray walls = paged(all("wallpapers", x -> true), p);
                return json(200, obj("il", walls, "ps", walls.size()));
            }
            case "/service/middlepaper":
                return atoks.containsKey(p.getOrDefault("uid", "")) ? json(200, obj("result", OK, "uid", p.get("uid"), "channel", p.get("channel")))
                        : json(404, obj("result", "fail"));
            case "/service/getWeatherFlash": {
                List<JSONObject> w = all("weather", x -> x.getString("cityName").equals(p.get("cityName"))
                        && (!p.containsKey("districtName") || x.getString("districtName").equals(p.get("districtName"))));
                if (w.isEmpty()) {
                    return json(404, obj("result", "fail"));
                }
                JSONObject reply = (JSONObject) w.get(0).clone();
                reply.put("result", OK);
                return json(200, reply);
            }
            case "/service/config": {
                JSONObject reply = (JSONObject) data.getJSONObject("config").clone();
                reply.put("result", OK);
                return json(200, reply);
            }
            case "/profiles/": {
                String uid = String.valueOf(lastUid.incrementAndGet());
                byte[] tok = new byte[16];
                random.nextBytes(tok);
                String atok = hex(tok);
                atoks.put(uid, atok);
                return json(200, obj("uid", uid, "atok", atok, "time", now()));
            }
            case "/beacons/":
            case "/beaconbatch/":
            case "/feedbacks/":
                return json(200, obj("result", OK));
            case "/appService/authen": {
                List<JSONObject> app = all("adApps", a -> a.getString("appKey").equals(p.get("appKey"))
                        && a.getString("bundleId").equals(p.get("bundleId")));
                return app.isEmpty() ? text(403, "text/plain", "unknown app") : json(200, obj("domain", app.get(0).get("domain")));
            }
            case "/appService/adpush": {
                if (all("adApps", a -> a.getString("appKey").equals(p.get("appKey"))).isEmpty()) {
                    return text(403, "text/plain", "unknown app");
                }
                List<JSONObject> ads = all("ads", a -> a.getString("asId").equals(p.get("asId")) && a.getString("aisId").equals(p.get("aisId")));
                if (ads.isEmpty()) {
                    return json(200, obj("statusCode", 300, "msg", "no ad"));
                }
                JSONObject ad = ads.get(0);
                JSONArray images = new JSONArray();
                for (Object url : ad.getJSONArray("images")) {
                    images.add(obj("url", url));
                }
                return json(200, obj("statusCode", 200, "reportUrl", data.get("adReportUrl"), "data", obj("adId", ad.get("adId"),
                        "clickUrl", ad.get("clickUrl"), "name", ad.get("name"), "adImageDatas", images)));
            }
            case "/appService/adevent":
                return one("ads", "adId", p.get("adId")) == null ? json(404, obj("statusCode", 404))
                        : json(200, obj("statusCode", 200));
            case "/v/":
            case "/c/":
                return text(200, "text/plain", "");
            case "/detailVideoShare": {
                JSONObject n = one("news", "newid", p.get("newid"));
                return n == null ? text(404, "text/plain", "not found")
                        : page(n.getString("title"), "<p>" + n.getString("from") + " " + n.getString("enteringdate") + "</p>" + n.getString("contentdetail"));
            }
            case "/getAudio": {
                JSONObject t = track(p.get("mediaId"));
                return t == null ? text(404, "text/plain", "not found") : page(t.getString("title"),
                        "<p>" + t.getString("summary") + "</p><audio controls src='" + t.getString("musicurl") + "'></audio>");
            }
            default:
                if (path.startsWith("/lyrics/") && path.endsWith(".lrc")) {
                    JSONObject t = track(path.substring(8, path.length() - 4));
                    return t == null ? text(404, "text/plain", "not found") : text(200, "text/plain; charset=utf-8", t.getString("lrc"));
                }
                return file(path);
        }
    }

    /** A channel's list, page by page: news and video items, or albums for an audio channel. */
    private static Reply list(Map<String, String> p) {
        JSONObject cat = one("categories", "id", p.get("categoryId"));
        if (cat == null) {
            return json(404, obj("result", "fail"));
        }
        String cid = cat.getString("id");
        boolean audio = "audio".equals(cat.getString("type"));
        String province = p.getOrDefault("province", "");
        JSONArray top = new JSONArray();
        List<JSONObject> items = new ArrayList<>();
        // An item naming provinces is shown only to a request from one of them.
        for (JSONObject o : all(audio ? "albums" : "news", o -> o.getString("categoryId").equals(cid)
                && (o.getString("provinces") == null || o.getString("provinces").isEmpty()
                || !province.isEmpty() && o.getString("provinces").contains(province)))) {
            JSONObject item = audio ? album(o) : pick(o, NEWS_FIELDS);
            if (o.getBooleanValue("top")) {
                top.add(item);
            } else {
                items.add(item);
            }
        }
        JSONArray page = paged(items, p);
        return json(200, obj("result", OK, "vtime", now(), "psize", page.size(), "categoryName", cat.get("name"),
                "categoryId", cid, "p", page, "pad", new JSONArray(), "top_ad", "0".equals(p.getOrDefault("page", "0")) ? top : new JSONArray()));
    }

    private static JSONObject album(JSONObject a) {
        JSONObject album = pick(a, "albumId", "title", "singer", "source", "pictureUrl", "type");
        JSONArray music = new JSONArray();
        for (Object t : a.getJSONArray("music")) {
            music.add(pick((JSONObject) t, MUSIC_FIELDS));
        }
        album.put("music", music);
        return album;
    }

    /** The life page: banners, activity groups of 4 (a 2x2 grid), one business row per category (in category order, empty ones too), categories, hot search, ads. */
    private static JSONObject o2o() {
        JSONObject o2o = data.getJSONObject("o2o");
        JSONArray activity = new JSONArray();
        JSONArray business = new JSONArray();
        JSONArray hot = new JSONArray();
        for (JSONObject b : all("o2o.business", b -> b.getBooleanValue("activity"))) {
            if (activity.isEmpty() || activity.getJSONArray(activity.size() - 1).size() == 4) {
                activity.add(new JSONArray());
            }
            activity.getJSONArray(activity.size() - 1).add(pick(b, BUSINESS_FIELDS));
        }
        for (JSONObject c : all("o2o.categories", x -> true)) {
            JSONArray row = new JSONArray();
            for (JSONObject b : all("o2o.business", b -> b.getString("categoryId").equals(c.getString("categoryId")))) {
                row.add(pick(b, BUSINESS_FIELDS));
            }
            business.add(row);
        }
        for (JSONObject b : all("o2o.business", b -> b.getBooleanValue("hot"))) {
            JSONObject h = pick(b, "carr", "linkurl", "desc", "pic", "name");
            h.put("isgameurl", "0");
            hot.add(h);
        }
        return obj("msg", OK, "banner", o2o.get("banner"), "activity", activity, "business", business,
                "category", o2o.get("categories"), "hotsearch", hot, "pad", o2o.get("pad"));
    }

    private static boolean signatureOk(String path, Map<String, String> p, String signature) {
        String key = "/profiles/".equals(path) ? p.get("devid") : atoks.get(p.getOrDefault("uid", ""));
        if (key == null || signature == null) {
            return false;
        }
        TreeMap<String, String> signed = new TreeMap<>(p);
        for (String k : SIGNED.get(path)) {
            signed.putIfAbsent(k, "");
        }
        StringBuilder sb = new StringBuilder();
        signed.forEach((k, v) -> sb.append(k).append(v));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return signature.equals(hex(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return false;
        }
    }

    private static Reply file(String path) {
        if (path.contains("..") || !path.matches("/(images|media|apk)/[^/]+")) {
            return text(404, "text/plain", "not found");
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-files" + path)) {
            if (in == null) {
                return text(404, "text/plain", "not found");
            }
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : path.endsWith(".mp4") ? "video/mp4"
                    : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            return new Reply(200, type, in.readAllBytes());
        } catch (Exception e) {
            return text(500, "text/plain", String.valueOf(e));
        }
    }

    /** Items of a data array ("a" or "a.b"), kept when the filter holds. */
    private static List<JSONObject> all(String key, Predicate<JSONObject> filter) {
        String[] parts = key.split("\\.");
        JSONArray array = parts.length == 1 ? data.getJSONArray(key) : data.getJSONObject(parts[0]).getJSONArray(parts[1]);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            if (filter.test(array.getJSONObject(i))) {
                out.add(array.getJSONObject(i));
            }
        }
        return out;
    }

    private static JSONObject one(String key, String field, String value) {
        List<JSONObject> found = all(key, o -> String.valueOf(o.get(field)).equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JSONObject track(String mediaId) {
        for (JSONObject a : all("albums", x -> true)) {
            for (Object t : a.getJSONArray("music")) {
                if (((JSONObject) t).getString("mediaId").equals(mediaId)) {
                    return (JSONObject) t;
                }
            }
        }
        return null;
    }

    /** page is 0-based, pagenum is the page size (20 when absent). */
    private static JSONArray paged(List<JSONObject> items, Map<String, String> p) {
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("pagenum", "20")));
        int from = Math.max(0, Integer.parseInt(p.getOrDefault("page", "0"))) * size;
        JSONArray out = new JSONArray();
        out.addAll(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
        return out;
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            if (src.containsKey(k)) {
                o.put(k, src.get(k));
            }
        }
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Reply json(int code, Object body) {
        return text(code, "application/json; charset=utf-8", JSON.toJSONString(body));
    }

    private static Reply page(String title, String body) {
        return text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static Reply text(int code, String type, String body) {
        return new Reply(code, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
