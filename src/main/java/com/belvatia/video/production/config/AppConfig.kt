package com.belvatia.video.production.config

object AppConfig {
    var customerQq = "800000000"

    /** The account server; this machine's stand-in by default. */
    var serverBaseUrl = "http://127.0.0.1:8765/"

    /** WeChat's sign-in API; runs and tests point it at the stand-in server. */
    var wechatApiBaseUrl = "https://api.weixin.qq.com/"
}
