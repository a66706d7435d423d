// Stand-in for the app's account/VIP service and WeChat's OAuth API (not served): a small in-memory HTTP server.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;

public class AccountServer {
    static class User { String username, nickName, loginType, vipType, vipDay, orderNo; int isVip; transient String password; }
    static class Goods { String productName = "", productPrice, productOriginalPrice;
        Goods(String p, String o) { productPrice = p; productOriginalPrice = o; } }

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Gson gson = new Gson();
    private static boolean started;

    public static void main(String[] args) { start(args.length > 0 ? Integer.parseInt(args[0]) : 8765); }

    public static synchronized void start(int port) {
        if (started) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", AccountServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            started = true;
        } catch (BindException e) { // taken by another server process: use that one
        } catch (IOException e) { throw new RuntimeException(e); }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        Object out;
        synchronized (AccountServer.class) { out = answer(path, q); }
        byte[] b = out == null ? "not found".getBytes() : gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static Object answer(String path, Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        switch (path) {
            case "api/dologin":
                return u != null && Objects.equals(u.password, q.get("pwd")) ? api(200, "登录成功", u) : api(0, "账号或密码错误", null);
            case "api/doRegister":
                if (u != null) return api(1, "账号已存在", null);
                u = new User();
                u.username = q.get("username"); u.password = q.get("pwd");
                u.loginType = q.get("loginType"); u.nickName = q.get("nickName");
                users.put(u.username, u);
                return api(200, "注册成功", u);
            case "api/updatePsw":
                if (u == null || !Objects.equals(u.password, q.get("oldPsw"))) return api(0, "原密码错误", null);
                u.password = q.get("newPsw");
                return api(200, "修改成功", u);
            case "api/delAccount":
                if (u == null || !Objects.equals(u.password, q.get("password"))) return api(0, "注销失败", null);
                users.remove(u.username);
                return api(200, "注销成功", null);
            case "api/queryVipPriceByKey":
                return Map.of("code", 200, "msg", "", "obj", List.of(new Goods("30", "60"), new Goods("98", "198"), new Goods("198", "398")));
            case "api/updateVip":
                if (u == null) return api(0, "用户不存在", null);
                u.isVip = 1; u.vipType = q.get("vipType"); u.orderNo = q.get("orderNo");
                return api(200, "开通成功", u);
            // Unlike WeChat's endpoint, this one checks no secret and accepts any code, even a
            // missing or reused one. It answers only access_token and openid, with no expires_in,
            // refresh_token or scope. The openid is the MD5 hex of appid plus the code's text
            // before its first dot, so the same code always maps to the same openid.
            case "sns/oauth2/access_token": {
                String code = q.getOrDefault("code", ""), token = UUID.randomUUID().toString().replace("-", "");
                String openid = "o" + md5(q.getOrDefault("appid", "") + code.split("\\.", 2)[0]);
                tokens.put(token, openid);
                return Map.of("access_token", token, "openid", openid);
            }
            // WeChat returns errcode as a number and adds profile fields such as headimgurl. Here
            // errcode is the string "40001", tokens never expire, and the nickname is a fixed
            // prefix plus the openid's last four characters.
            case "sns/userinfo": {
                String openid = tokens.get(q.getOrDefault("access_token", ""));
                if (openid == null) return Map.of("errcode", "40001", "errmsg", "invalid credential");
                return Map.of("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4));
            }
            default: return null;
        }
    }

    private static Map<String, Object> api(int code, String msg, User u) {
        Map<String, Object> m = new HashMap<>(Map.of("code", code, "msg", msg));
        if (u != null) m.put("obj", u);
        return m;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
