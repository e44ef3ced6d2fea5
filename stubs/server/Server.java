// Stand-in for the app's HTTP server (www.server.example): data from data.json held in memory, routed on the script name.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
    interface Api {
        Object call(Server s, Map<String, String> p) throws Exception;
    }

    static final Map<String, Api> ROUTES = new HashMap<>();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static {
        Accounts.register();
        Tasks.register();
        Play.register();
        Downloads.register();
    }

    final JsonObject db;
    /** Requests taken, per script name. */
    private final Map<String, Integer> calls = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    Server(JsonObject db) {
        this.db = db;
        Downloads.prepare(this);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port) with a fresh copy of data.json. */
    public static Server start(int port) throws IOException {
        Server s = new Server(load());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Membership is bought, so only a test sets it. */
    public synchronized void setMember(int studentId, boolean member) {
        JsonObject st = find("students", "studentid", studentId);
        st.addProperty("isMember", member);
        st.addProperty("memberEndDate", member ? LocalDate.now().plusDays(30).toString() : "");
        st.addProperty("memberRemainderDay", member ? 30 : 0);
    }

    public synchronized void setAppVersion(int version) {
        db.addProperty("appversion", version);
    }

    /** How many requests the script (e.g. "studentSign.php") has taken. */
    public synchronized int calls(String script) {
        return calls.getOrDefault(script, 0);
    }

    /** The live data, for tests to read. */
    public JsonObject data() {
        return db;
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server on port " + s.port());
    }

    /**
     * data.json, with the online dictionary from dictionary.txt (tab-separated: key, British and American
     * phonetics, part of speech, meaning, phrase, sentence, its translation).
     */
    static JsonObject load() throws IOException {
        JsonObject db;
        try (InputStream in = open("data.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray dict = new JsonArray();
        try (InputStream in = open("dictionary.txt")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] c = (line + "\t\t\t\t\t\t\t").split("\t", -1);
                JsonObject e = new JsonObject();
                String[] keys = {"key", "psE", "psA", "pos", "acceptation", "direction"};
                for (int k = 0; k < keys.length; k++)
                    e.addProperty(keys[k], c[k]);
                JsonArray sent = new JsonArray();
                sent.add(c[6]);
                sent.add(c[7]);
                JsonArray sents = new JsonArray();
                if (!c[6].isEmpty())
                    sents.add(sent);
                e.add("sents", sents);
                if (!c[0].isEmpty())
                    dict.add(e);
            }
        }
        db.add("dictionary", dict);
        return db;
    }

    /** A data file of the stand-in, from stubs/server (or beside the classes). */
    static InputStream open(String name) throws IOException {
        File f = new File("stubs/server/" + name);
        if (!f.exists()) {
            try {
                File classes = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                f = new File(classes, "../../stubs/server/" + name);
            } catch (Exception e) {
                f = null;
            }
        }
        return f != null && f.exists() ? Files.newInputStream(f.toPath()) : Server.class.getResourceAsStream(name);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI u = ex.getRequestURI();
            String path = u.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new HashMap<>();
            form(u.getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Api api = ROUTES.get(name);
            if (api == null && name.contains(".") && !name.endsWith(".php")) {
                p.put("file", name);
                api = ROUTES.get("*file");
            }
            Object r;
            synchronized (this) {
                calls.merge(name, 1, Integer::sum);
                r = api == null ? null : api.call(this, p);
            }
            byte[] b;
            String type;
            if (r instanceof JsonElement) {
                b = GSON.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (r instanceof String) {
                b = ((String) r).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else {
                b = (byte[]) r;
                type = "application/octet-stream";
            }
            if (b == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty())
            return;
        for (String kv : text.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- data helpers

    JsonArray arr(String key) {
        if (!db.has(key))
            db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    List<JsonObject> all(String list, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(list)) {
            JsonObject o = e.getAsJsonObject();
            if (key == null || (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))))
                out.add(o);
        }
        return out;
    }

    JsonObject find(String list, String key, Object value) {
        List<JsonObject> l = all(list, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** A new id one above the largest in the list, never below 3 (the app rejects ids up to 2). */
    int newId(String list, String key) {
        int max = 2;
        for (JsonObject o : all(list, null, null))
            max = Math.max(max, i(o, key));
        return max + 1;
    }

    JsonObject student(Map<String, String> p, String key) {
        return find("students", "studentid", pi(p, key));
    }

    /** Adds praise and points to a student as the app does, and writes the ledger rows. */
    void award(JsonObject st, int praise, int points, String why) {
        String today = today();
        if (praise != 0) {
            inc(st, "currentPraise", praise);
            if (praise > 0) {
                st.addProperty("isHintIncreasePraise", true);
                st.addProperty("lastIncreasePraise", praise);
                st.addProperty("lastIncreasePraiseDate", today);
            }
            ledger(st, 8103, praise, why, i(st, "currentPraise"));
        }
        if (points != 0) {
            inc(st, "currentAccumulatePoints", points);
            if (points > 0) {
                inc(st, "allAccumulatePoints", points);
                st.addProperty("isHintIncreaseAccumulatePoints", true);
                st.addProperty("lastIncreaseAccumulatePoints", points);
                st.addProperty("lastIncreaseAccumulatePointsDate", today);
            }
            ledger(st, 8104, points, why, i(st, "currentAccumulatePoints"));
        }
    }

    private void ledger(JsonObject st, int kind, int num, String why, int after) {
        JsonObject row = new JsonObject();
        row.addProperty("exchangeId", newId("ledger", "exchangeId"));
        row.addProperty("_sid", i(st, "studentid"));
        row.addProperty("_kind", kind);
        row.addProperty("isAdd", num > 0);
        row.addProperty("exchangeNum", Math.abs(num));
        row.addProperty("exchangeType", why);
        row.addProperty("exchangeRemark", (num > 0 ? "+" : "-") + Math.abs(num) + (kind == 8103 ? "赞" : "积分"));
        row.addProperty("exchangeTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        row.addProperty("afterOfExchange", after);
        arr("ledger").add(row);
    }

    /** The profile as the app receives it. */
    JsonObject studentData(JsonObject st) {
        JsonObject o = pub(st);
        o.addProperty("isTodaySign", today().equals(s(st, "lastSignDate")));
        int undone = 0;
        for (boolean second : new boolean[]{false, true})
            for (JsonElement t : Tasks.list(this, st, second))
                for (JsonElement c : t.getAsJsonObject().getAsJsonArray("taskContents"))
                    undone += i(c.getAsJsonObject(), "finishFlag") >= 1 ? 0 : 1;
        o.addProperty("unFinishTaskContentNum", undone);
        return o;
    }

    // ---- static helpers

    static JsonObject ok(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("SResultPara", code);
        return o;
    }

    /** A copy without the stand-in's own keys (those starting with '_'). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_"))
                c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    static JsonArray pubAll(Iterable<?> list) {
        JsonArray a = new JsonArray();
        for (Object o : list)
            a.add(pub(((JsonElement) o).getAsJsonObject()));
        return a;
    }

    static int i(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static float f(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsFloat() : 0;
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static boolean b(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static void inc(JsonObject o, String k, int by) {
        o.addProperty(k, i(o, k) + by);
    }

    static int pi(Map<String, String> p, String k) {
        try {
            return (int) Float.parseFloat(p.get(k).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static float pf(Map<String, String> p, String k) {
        try {
            return Float.parseFloat(p.get(k).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A text parameter; the app sends a missing value as "null". */
    static String ps(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.equals("null") ? "" : v;
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
