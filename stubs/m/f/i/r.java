// Stand-in for the HTTP client library (not served): form POST / GET, Gson parsing, results on the main looper.
package m.f.i;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.rxjava.rxlife.RxLife;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class r {
    private static String baseUrl = "";
    private final String url;
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();

    private r(String path, boolean post) {
        this.url = path.startsWith("http") ? path : baseUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        this.post = post;
    }

    public static void setBaseUrl(String url) { baseUrl = url; }

    public static r p(String path) { return new r(path, true); }

    public static r k(String url) { return new r(url, false); }

    public r s(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public <T> Call<T> b(Class<T> type) { return new Call<>(this, type); }

    private String fetch() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        String target = post || form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        try {
            if (post) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream os = c.getOutputStream()) { os.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
            }
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " " + target);
            try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        } finally { c.disconnect(); }
    }

    public static class Call<T> {
        private final r req;
        private final Class<T> type;
        private RxLife life;

        Call(r req, Class<T> type) { this.req = req; this.type = type; }

        public Call<T> g(RxLife life) { this.life = life; return this; }

        public void a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
            Handler main = new Handler(Looper.getMainLooper());
            Schedulers.io().scheduleDirect(() -> {
                T value = null;
                Throwable err = null;
                try {
                    value = new Gson().fromJson(req.fetch(), type);
                    if (value == null) throw new IOException("empty response");
                } catch (Throwable t) { err = t; }
                final T v = value;
                final Throwable e = err;
                main.post(() -> {
                    if (life != null && !life.isAlive()) return;
                    try {
                        if (e == null) onNext.accept(v); else onError.accept(e);
                    } catch (Throwable t) { throw new RuntimeException(t); }
                });
            });
        }
    }
}
