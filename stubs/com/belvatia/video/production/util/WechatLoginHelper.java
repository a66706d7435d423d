// Stand-in for the WeChat login SDK (not served): hands back a fresh code "<deviceId>.<random>".
package com.belvatia.video.production.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public class WechatLoginHelper {
    public interface Callback {
        void onSuccess(String code);

        void onCancel();

        void onFailure();
    }

    private static final WechatLoginHelper INSTANCE = new WechatLoginHelper();
    private Context context;
    private String appId;

    public static void init(Context context, String appId) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.appId = appId;
    }

    public static WechatLoginHelper getInstance() { return INSTANCE; }

    public void login(Callback cb) {
        Handler main = new Handler(Looper.getMainLooper());
        if (context == null || appId == null) { main.post(cb::onFailure); return; }
        SharedPreferences sp = context.getSharedPreferences("wechat_login_stub", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        String code = id + "." + UUID.randomUUID().toString().replace("-", "");
        main.post(() -> cb.onSuccess(code));
    }
}
