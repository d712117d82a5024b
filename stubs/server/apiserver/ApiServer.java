/*
 * Replacement for the two servers the app calls, which can't be had here: the CMS login API
 * (https://api.example/v1/get_demo_appkey) and the beacon log service
 * (https://api.beacon-service.example/v2/q). One HTTPS server on 127.0.0.1:443; the hosts file beside
 * this file points both names at it, and the build's self-signed certificate, the JVM's trust store,
 * is its key. Accounts, venues, their info regions and infos come from data.json beside this file,
 * read on each request. Every log it receives is recorded and readable through logs(type).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    private static final String DATA = "stubs/server/data.json";
    private static final List<String> received = new ArrayList<String>();
    private static HttpsServer server;

    private ApiServer() {
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The data parts of the logs received so far with this log type, oldest first. */
    public static List<String> logs(int type) {
        List<String> result = new ArrayList<String>();
        synchronized (received) {
            for (String log : received) {
                String[] fields = log.split("\\|", 8);
                if (fields.length == 8 && fields[0].equals(String.valueOf(type))) {
                    result.add(fields[7]);
                }
            }
        }
        return result;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer = null;
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/v1/get_demo_appkey")) {
                answer = login(data, form.get("email"), form.get("password"));
            } else if (path.equals("/v2/q") && form.get("t") != null) {
                answer = new JSONObject().put("result", log(data, form.get("t"))).toString();
            }
        } catch (JSONException e) {
            answer = null;
        }
        byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String login(JSONObject data, String email, String password) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("email").equals(email) && account.getString("password").equals(password)) {
                JSONObject key = new JSONObject().put("demo_appkey", account.getString("demo_appkey"));
                return new JSONObject().put("code", 0).put("data", key).toString();
            }
        }
        return new JSONObject().put("code", 1).toString();
    }

    /** t is type|timestamp|appkey|userId|advertisingId|appId|isTestMode|data; the answer is code|data. */
    private static String log(JSONObject data, String t) throws JSONException {
        synchronized (received) {
            received.add(t);
        }
        String[] fields = t.split("\\|", 8);
        if (fields.length < 8 || !knowsAppKey(data, fields[2])) {
            return "1|{}";
        }
        if (fields[0].equals("4")) {
            JSONObject venue = find(data.getJSONArray("venues"), new JSONObject(fields[7]));
            if (venue == null) {
                return "2|[]";
            }
            JSONArray venueRegions = venue.getJSONArray("regions");
            JSONArray regions = new JSONArray();
            for (int i = 0; i < venueRegions.length(); i++) {
                JSONObject region = venueRegions.getJSONObject(i);
                regions.put(new JSONObject().put("uuid", region.get("uuid")).put("major", region.get("major")).put("minor", region.get("minor")));
            }
            return "0|" + regions;
        }
        if (fields[0].equals("5")) {
            JSONObject spot = new JSONObject(fields[7]);
            JSONArray venues = data.getJSONArray("venues");
            for (int i = 0; i < venues.length(); i++) {
                JSONObject region = find(venues.getJSONObject(i).getJSONArray("regions"), spot);
                if (region != null) {
                    return "0|" + new JSONObject().put("info_id", region.get("info_id"))
                            .put("region_id", region.get("region_id")).put("info", region.get("info"));
                }
            }
            return "2|{}";
        }
        return "0|{}";
    }

    private static boolean knowsAppKey(JSONObject data, String appkey) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("demo_appkey").equals(appkey)) {
                return true;
            }
        }
        return false;
    }

    /** The first entry whose uuid, and major and minor where the entry has them, match the spot. */
    private static JSONObject find(JSONArray entries, JSONObject spot) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            boolean same = entry.getString("uuid").replace("-", "").equalsIgnoreCase(spot.getString("uuid").replace("-", ""));
            for (String key : new String[]{"major", "minor"}) {
                same &= !entry.has(key) || entry.getInt(key) == spot.optInt(key, -1);
            }
            if (same) {
                return entry;
            }
        }
        return null;
    }
}
