// Stand-in for WeChat Pay (not served): answers unpaid, or paid only when a test asks for it.
package com.belvatia.video.production.loginAndVip.wechatpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class WechatPayTools {
    private static volatile boolean answerPaid;

    public static void setAnswerPaidForTest(boolean paid) { answerPaid = paid; }

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String key, WechatModel model, OnRequestListener listener) {
        boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) listener.onCallback(0, "支付成功"); else listener.onCallback(-2, "支付未完成");
        });
    }
}
