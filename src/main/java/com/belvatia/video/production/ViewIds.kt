package com.belvatia.video.production

/** View ids read by name; each equals the R.id of the same name. */
object ViewIds {
    const val agree = R.id.agree
    const val agreeLayout = R.id.agreeLayout
    const val btnNext = R.id.btnNext
    const val btn_login = R.id.btn_login
    const val btn_register = R.id.btn_register
    const val btn_wechat_login = R.id.btn_wechat_login
    const val changePassword = R.id.changePassword
    const val continueVip = R.id.continueVip
    const val delAccount = R.id.delAccount
    const val etAccount = R.id.etAccount
    const val etPassword = R.id.etPassword
    const val etPassword1 = R.id.etPassword1
    const val etPassword2 = R.id.etPassword2
    const val et_account = R.id.et_account
    const val et_password = R.id.et_password
    const val et_password1 = R.id.et_password1
    const val iv_vip = R.id.iv_vip
    const val limitDayLayout = R.id.limitDayLayout
    const val ll_agree = R.id.ll_agree
    const val loginButton = R.id.loginButton
    const val logout = R.id.logout
    const val name1 = R.id.name1
    const val name2 = R.id.name2
    const val name3 = R.id.name3
    const val nick = R.id.nick
    const val originalPrice1 = R.id.originalPrice1
    const val originalPrice2 = R.id.originalPrice2
    const val originalPrice3 = R.id.originalPrice3
    const val payButton = R.id.payButton
    const val payPrice = R.id.payPrice
    const val price1 = R.id.price1
    const val price2 = R.id.price2
    const val price3 = R.id.price3
    const val priceDesc2 = R.id.priceDesc2
    const val priceDesc3 = R.id.priceDesc3
    const val privacyText = R.id.privacyText
    const val recycler_image_order = R.id.recycler_image_order
    const val recycler_setting = R.id.recycler_setting
    const val topBar = R.id.topBar
    const val top_bar = R.id.top_bar
    const val tv_personal = R.id.tv_personal
    const val tv_privacy_policy = R.id.tv_privacy_policy
    const val tv_user_agreement = R.id.tv_user_agreement
    const val userAgreementText = R.id.userAgreementText
    const val username = R.id.username
    const val vipAvailableDays = R.id.vipAvailableDays
    const val vipDes = R.id.vipDes
    const val vipLayout1 = R.id.vipLayout1
    const val vipLayout2 = R.id.vipLayout2
    const val vipLayout3 = R.id.vipLayout3
    const val vipState = R.id.vipState
    const val vipType = R.id.vipType
}
