// Stand-in for the two sign-in services (server 1, AuthInfoApi through Httpbuild, and server 2,
// through Httpbuild2). One HTTP server on 127.0.0.1 serves server 1 under /api/ and server 2 at /,
// each with its own state: codes it hands out (AES-encrypted as AESOperator decrypts) are checked at
// login and registration, tokens it issues are checked on app/version and action/history ("401"
// otherwise), unknown MACs get "2" (not registered) on server 1, usage records are kept and can be listed.
package com.tornelio.standins.signin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SignInStandIn {
    private static final String KEY = "eArCaMpLuGiN2026";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789#";

    /** What app/version answers (content is sent Base64-encoded). */
    public String version = "1.0.0", size = "0", attachUrl = "", dnlUrl3rd = "", content = "";

    private final Server[] servers = {new Server(), new Server()};
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    private static class Server {
        final Map<String, String> codes = new HashMap<>();   // mac -> last code handed out
        final Set<String> registered = new HashSet<>();
        final Map<String, String> tokens = new HashMap<>();  // token -> mac
        final List<JSONObject> records = new ArrayList<>();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address of server 1 or 2, as plugin.api1 / plugin.api2 take it. */
    public String baseUrl(int server) {
        return "http://127.0.0.1:" + port() + (server == 1 ? "/api/" : "/");
    }

    public void stop() {
        http.stop(0);
    }

    /** Whether mac (or, with null, any client) has signed in to server 1 or 2. */
    public synchronized boolean isSignedIn(int server, String mac) {
        Map<String, String> tokens = servers[server - 1].tokens;
        return mac == null ? !tokens.isEmpty() : tokens.containsValue(mac);
    }

    /** The usage records server 1 or 2 has received, in order. */
    public synchronized List<JSONObject> records(int server) {
        return new ArrayList<>(servers[server - 1].records);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean api = path.startsWith("/api/");
        Server s = servers[api ? 0 : 1];
        String name = path.substring(api ? 5 : 1);
        int status = 200;
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = ex.getRequestHeaders().getFirst("token");
            boolean tokenOk = token != null && s.tokens.containsKey(token);
            switch (name) {
                case "auth/code": {
                    Map<String, String> form = params(body);
                    String mac = form.get("value");
                    if (!"mac".equals(form.get("type")) || mac == null || mac.isEmpty()) {
                        reply = reply("1", "type must be mac with a value", null);
                        break;
                    }
                    String code = String.format("%06d", random.nextInt(1000000));
                    s.codes.put(mac, code);
                    reply = reply("0", "ok", data("verificationCode", encrypt(randomChar() + code + randomChar())));
                    break;
                }
                case "auth/login": {
                    Map<String, String> form = params(body);
                    String mac = form.get("mac"), code = form.get("code");
                    // server 2 has no registration (LoginImpl2 signs in with the code alone)
                    if (api && !s.registered.contains(mac)) {
                        reply = reply("2", "not registered", null);
                    } else if (code == null || !code.equals(s.codes.get(mac))) {
                        reply = reply("1", "wrong code", null);
                    } else {
                        s.codes.remove(mac);
                        String newToken = UUID.randomUUID().toString().replace("-", "");
                        s.tokens.put(newToken, mac);
                        reply = reply("0", "ok", data("token", newToken));
                    }
                    break;
                }
                case "auth/register": {
                    String mac = JSON.parseObject(body).getString("mac");
                    String code = params(ex.getRequestURI().getRawQuery()).get("verificationCode");
                    if (mac == null || mac.isEmpty()) {
                        reply = reply("1", "no mac", null);
                    } else if (code == null || !code.equals(s.codes.get(mac))) {
                        reply = reply("1", "wrong code", null);
                    } else {
                        s.registered.add(mac);
                        reply = reply("0", "ok", data("mac", mac));
                    }
                    break;
                }
                case "app/version":
                    if (!tokenOk) {
                        reply = reply("401", "token missing or wrong", null);
                        break;
                    }
                    JSONObject v = data("version", version);
                    v.put("size", size);
                    v.put("attachUrl", attachUrl);
                    v.put("dnlUrl3rd", dnlUrl3rd);
                    v.put("content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
                    reply = reply("0", "ok", v);
                    break;
                case "action/history":
                    if (!tokenOk) {
                        reply = reply("401", "token missing or wrong", null);
                        break;
                    }
                    JSONArray list = JSON.parseArray(body);
                    for (int i = 0; i < list.size(); i++) {
                        s.records.add(list.getJSONObject(i));
                    }
                    reply = reply("0", "ok", data("count", String.valueOf(list.size())));
                    break;
                default:
                    status = 404;
                    reply = reply("404", "no such path " + path, null);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = reply("400", String.valueOf(e.getMessage()), null);
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject reply(String code, String message, JSONObject data) {
        JSONObject reply = data("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject data(String key, String value) {
        JSONObject data = new JSONObject(true);
        data.put(key, value);
        return data;
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private char randomChar() {
        return CHARS.charAt(random.nextInt(CHARS.length()));
    }

    private static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
