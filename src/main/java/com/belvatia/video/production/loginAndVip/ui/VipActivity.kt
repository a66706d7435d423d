/*
 * Shows three membership offers loaded from the server, lets the user pick one and pays for it
 * with WeChat Pay, then records the membership. setupViews sets up the top bar, preselects the
 * first card and calls loadVipPrices, whose result bindVipGoods writes into three price cards.
 * viewClick switches curVipType and the shown pay price; the pay button turns the selected price
 * into cents for startWechatPay, which builds a WechatModel and hands it to
 * WechatPayTools.wechatPayUnifyOrder. The payment result returns through WechatPayCallback and
 * WechatPayResultRunnable to updateVip, whose two callbacks share retryCount and end in
 * onVipOpened, which saves the user, turns ads off and closes with RESULT_OK.
 */
package com.belvatia.video.production.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import com.belvatia.video.production.App
import com.belvatia.video.production.R
import com.belvatia.video.production.ads.AdConfig
import com.belvatia.video.production.activity.PrivacyActivity
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.util.UserManager
import com.belvatia.video.production.util.VipTypeUtils
import com.belvatia.video.production.util.AppUtils
import com.belvatia.video.production.loginAndVip.model.ApiModel
import com.belvatia.video.production.loginAndVip.model.PolicyModel
import com.belvatia.video.production.loginAndVip.model.User
import com.belvatia.video.production.loginAndVip.model.VipConfigModel
import com.belvatia.video.production.loginAndVip.model.VipGoodsModel
import com.belvatia.video.production.loginAndVip.wechatpay.OnRequestListener
import com.belvatia.video.production.loginAndVip.wechatpay.WechatModel
import com.belvatia.video.production.loginAndVip.wechatpay.WechatPayTools
import io.reactivex.rxjava3.functions.Consumer
import m.f.i.r

class VipActivity : BaseActivity() {
    /**
     * Retries of updateVip still allowed for the current payment; startWechatPay resets it to 3
     * and both update callbacks decrement it, so one payment makes at most four updateVip calls
     * (the first plus three retries).
     */
    private var retryCount = 3

    /**
     * Must be set before it is read; setupViews assigns it before loadVipPrices runs.
     * getSelectedProductPrice compares it with each product name, so it has to hold a product name
     * as the server sends it.
     */
    private lateinit var curVipType: String
    /**
     * Goods from the price query; bindVipGoods and getSelectedProductPrice read it, and a card is
     * bound only when the list holds exactly three entries.
     */
    private val vipList = ArrayList<VipGoodsModel>()

    /**
     * The suffix is 1000..9999: Math.random() is in [0,1), so *9+1 gives [1,10) and *1000 gives
     * [1000,10000). For example, 0.5 gives 5.5*1000 = 5500 and an order number of the form
     * <millis>_5500_<channel>.
     */
    private fun createOrderNo(): String {
        val random = ((Math.random() * 9 + 1) * 1000).toInt()
        return System.currentTimeMillis().toString() + "_" + random + "_" + getString(R.string.channel)
    }

    /**
     * Looks up the app's own package through PackageManager; any exception is printed and null is
     * returned, and startWechatPay passes that null on to WechatModel.
     */
    private fun getAppPackageName(): String? {
        var pkName: String? = null
        try {
            pkName = App.getContext().packageManager.getPackageInfo(
                App.getContext().packageName, 0
            ).packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pkName
    }


    /**
     * Shows the loading indicator, then queries "api/queryVipPriceByKey"; the first lambda handles
     * a response and the second handles an error by hiding the indicator and offering a reload.
     */
    private fun loadVipPrices() {
        showLoading("")
        val params = r.p("api/queryVipPriceByKey")
        params.s("key", "")
        params.b(VipConfigModel::class.java)
            .g(RxLife.c(this))
            .a(
                { it ->
                    if (it.getCode() == PolicyModel.SUCCESSCODE) {
                        if (!it.getObj().isEmpty()) {
                            vipList.addAll(it.getObj())
                            // The screen has exactly three cards, so only a list of three is
                            // bound; any other count, such as 2 or 4, shows the failure dialog.
                            if (vipList.size == 3) {
                                bindVipGoods()
                            } else {
                                showVipLoadFailDialog()
                            }
                        } else {
                            showVipLoadFailDialog()
                        }
                        // Runs after either binding or the failure dialog, so the indicator is
                        // gone in both success-code cases.
                        hideLoading()
                    }
                },
                { _ ->
                    hideLoading()
                    showVipLoadFailDialog()
                }
            )
    }

    /**
     * Keeps the activity and the order number together, so that the payment result can report this
     * same order to updateVip.
     */
    private class WechatPayCallback(val activity: VipActivity, val orderNo: String) :
        OnRequestListener {
        override fun onCallback(code: Int, msg: String?) {
            // The result handling touches views, so it is posted to the UI thread whatever thread
            // delivers the callback.
            activity.runOnUiThread(WechatPayResultRunnable(this, code, msg))
        }
    }

    /**
     * Reports the paid order with the current user's name and password, the vipType that
     * VipTypeUtils.toVipType derives from curVipType, and orderNo. curVipType is read at call
     * time, so each retry reads it again.
     */
    private fun updateVip(orderNo: String) {
        val params = r.p("api/updateVip")
        params.s("appid", "")
        params.s("username", UserManager.getInstance().getCurUser().getUsername())
        params.s("", UserManager.getInstance().getCurUser().getPassword())
        params.s("vipType", VipTypeUtils.toVipType(curVipType))
        params.s("orderNo", orderNo)
        params.b(ApiModel::class.java).g(RxLife.c(this))
            .a(UpdateVipCallback(this, orderNo), UpdateVipErrorCallback(this, orderNo))
    }

    private class UpdateVipCallback(val activity: VipActivity, val orderNo: String) :
        Consumer<ApiModel> {
        override fun accept(it: ApiModel) {
            activity.hideLoading()
            // On success the returned user is given the locally stored password before it goes to
            // onVipOpened, so the saved user keeps it.
            if (it.getCode() == PolicyModel.SUCCESSCODE) {
                val vipUser = it.getObj()
                vipUser.setPassword(UserManager.getInstance().getCurUser().getPassword())
                activity.onVipOpened(vipUser)
            } else {
                // A non-success code schedules another updateVip 1000 ms later on the top bar. For
                // example, retryCount goes 3→2→1→0 over three failed responses, and the fourth
                // failure takes the fallback below.
                if (activity.retryCount > 0) {
                    activity.retryCount--
                    activity.findViewById<QMUITopBarLayout>(R.id.topBar)
                        .postDelayed(UpdateVipRetryRunnable(this), 1000)
                } else {
                    // Out of retries: mark the local user as VIP and record the failure
                    activity.hideLoading()
                    val curUser = UserManager.getInstance().getCurUser()
                    curUser.setIsVip(1)
                    curUser.setVipType(VipTypeUtils.toVipType(activity.curVipType))
                    curUser.setOrderNo(orderNo)
                    curUser.setOpenVipFaild(true)
                    activity.onVipOpened(curUser)
                }
            }
        }
    }

    /**
     * Handles request errors with the same counter as UpdateVipCallback, so error responses and
     * thrown errors together use up a single budget of three retries.
     */
    private class UpdateVipErrorCallback(
        val activity: VipActivity,
        val orderNo: String
    ) :
        Consumer<Throwable> {
        override fun accept(it: Throwable) {
            // The indicator is hidden before the retry is scheduled, so nothing is shown during
            // the one-second wait.
            activity.hideLoading()
            if (activity.retryCount > 0) {
                activity.retryCount--
                activity.findViewById<QMUITopBarLayout>(R.id.topBar)
                    .postDelayed(UpdateVipErrorRetryRunnable(this), 1000)
            } else {
                // Out of retries: mark the local user as VIP and record the failure
                activity.hideLoading()
                val curUser = UserManager.getInstance().getCurUser()
                curUser.setIsVip(1)
                curUser.setVipType(VipTypeUtils.toVipType(activity.curVipType))
                curUser.setOrderNo(orderNo)
                curUser.setOpenVipFaild(true)
                activity.onVipOpened(curUser)
            }
        }
    }

    /**
     * Retries with the stored orderNo, so every attempt reports the same order.
     */
    private class UpdateVipRetryRunnable(val callback: UpdateVipCallback) : Runnable {
        override fun run() {
            callback.activity.updateVip(callback.orderNo)
        }
    }

    /**
     * Same as UpdateVipRetryRunnable, but for the error path; it also reuses the original orderNo.
     */
    private class UpdateVipErrorRetryRunnable(val callback: UpdateVipErrorCallback) : Runnable {
        override fun run() {
            callback.activity.updateVip(callback.orderNo)
        }
    }

    private fun showVipLoadFailDialog() {
        val builder = QMUIDialog.MessageDialogBuilder(this)
        builder.setMessage("")
        builder.setTitle("会员数据加载失败")
        // Because the dialog cannot be cancelled, the user has to choose: the first action closes
        // the screen and the second dismisses the dialog and queries the prices again.
        builder.setCancelable(false)
        builder.addAction("") { dialog, index ->
            dialog.dismiss()
            finish()
        }
        builder.addAction(0, "", 0) { dialog, index ->
            dialog.dismiss()
            loadVipPrices()
        }
        builder.create(R.style.QMUI_Dialog).show()
    }

    /**
     * Code 0 counts as a paid order and goes on to updateVip; any other code hides the indicator
     * and shows msg, which may be null, as an error tip under the top bar.
     */
    private class WechatPayResultRunnable(
        val listener: WechatPayCallback,
        val code: Int, val msg: String?
    ) :
        Runnable {
        override fun run() {
            if (code == 0) {
                listener.activity.updateVip(listener.orderNo)
            } else {
                listener.activity.hideLoading()
                listener.activity.showErrorTip(listener.activity.findViewById<QMUITopBarLayout>(R.id.topBar), msg)
            }
        }
    }

    protected override fun getLayoutId(): Int {
        return R.layout.login_vip_activity
    }

    /**
     * totalFee is in cents: viewClick passes the price times 100, and the fee is sent as its
     * decimal string.
     */
    private fun startWechatPay(totalFee: Int) {
        val orderNo = createOrderNo()
        if (TextUtils.isEmpty(orderNo)) {
            finish()
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        } else {
            // Stays null when curVipType matches no branch; in that case the screen closes with a
            // toast instead of paying.
            var model: WechatModel? = null
            // Picks the card whose name text, joined to the app name with "-", becomes the order
            // description.
            when (curVipType) {
                "" -> model = WechatModel(
                    orderNo,
                    totalFee.toString(),
                    findViewById<TextView>(R.id.name3).getText()
                        .toString() + "-" + getString(R.string.app_name),
                    getAppPackageName(),
                    "https://www.baidu.com/"
                )


                "" -> model = WechatModel(
                    orderNo,
                    totalFee.toString(),
                    findViewById<TextView>(R.id.name2)
                        .getText().toString() + "-" + getString(R.string.app_name),
                    getAppPackageName(),
                    "https://www.baidu.com/"
                )


                "" -> model = WechatModel(
                    orderNo,
                    totalFee.toString(),
                    findViewById<TextView>(R.id.name1).getText()
                        .toString() + "-" + getString(R.string.app_name),
                    getAppPackageName(),
                    "https://www.baidu.com/"
                )
                else -> {}
            }
            if (model == null) {
                finish()
                Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show()
            } else {
                showLoading("正在支付，请稍后...")
                // Each new payment gets a fresh budget of three updateVip retries.
                retryCount = 3
                WechatPayTools.wechatPayUnifyOrder(
                    this,
                    "",
                    "",
                    "",
                    model,
                    WechatPayCallback(this, orderNo)
                )
            }
        }
    }

    /**
     * Used both when the server confirms the order and in the out-of-retries fallback. It saves
     * the user, turns ads off through AdConfig and returns RESULT_OK to the caller before closing.
     */
    private fun onVipOpened(user: User) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show()
        UserManager.getInstance().saveUser(user)
        AdConfig.adEnabled = false
        setResult(Activity.RESULT_OK)
        finish()
    }

    @SuppressLint("")
    private fun bindVipGoods() {
        for (model in vipList) {
            when (model.getProductName()) {
                "" -> {
                    findViewById<TextView>(R.id.name1).setText(model.getProductName())
                    findViewById<TextView>(R.id.price1).setText("" + model.getProductPrice())
                    findViewById<TextView>(R.id.originalPrice1).setText("" + model.getProductOriginalPrice())
                }
                "" -> {
                    findViewById<TextView>(R.id.name3).setText(model.getProductName())
                    findViewById<TextView>(R.id.price3).setText("" + model.getProductPrice())
                    findViewById<TextView>(R.id.originalPrice3).setText("" + model.getProductOriginalPrice())
                    findViewById<TextView>(R.id.priceDesc3).setText(
                        AppUtils.dailyPrice(
                            model.getProductPrice().toDouble(), 30.0, 2
                        ).toString() + ""
                    )
                }
                "" -> {
                    findViewById<TextView>(R.id.name2).setText(model.getProductName())
                    findViewById<TextView>(R.id.price2).setText("" + model.getProductPrice())
                    findViewById<TextView>(R.id.originalPrice2).setText("" + model.getProductOriginalPrice())
                    findViewById<TextView>(R.id.priceDesc2).setText(
                        AppUtils.dailyPrice(
                            model.getProductPrice().toDouble(), 365.0, 2
                        ).toString() + ""
                    )
                }
            }
        }
        // Copies the selected card's new price into payPrice, so the pay label agrees with the
        // card preselected in setupViews.
        when (curVipType) {
            "" -> findViewById<TextView>(R.id.payPrice).setText(
                findViewById<TextView>(
                    R.id.price1
                ).getText()
            )
            "" -> findViewById<TextView>(R.id.payPrice).setText(
                findViewById<TextView>(
                    R.id.price3
                ).getText()
            )
            "" -> findViewById<TextView>(R.id.payPrice).setText(
                findViewById<TextView>(
                    R.id.price2
                ).getText()
            )
        }
    }

    @SuppressLint("")
    protected override fun setupViews() {
        val title: QMUIQQFaceView = findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("")
        title.setTextColor(Color.BLACK)
        title.setTextSize(
            AppUtils.sp2px(this, 26f)
        )
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)
        val backButton: ImageButton = findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(
            R.mipmap.login_back,
            R.id.top_bar_left_image
        )
        backButton.setColorFilter(Color.BLACK)
        backButton
            .setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    finish()
                }
            })
        val rightButton: Button = findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("", R.id.top_bar_right_text)
        rightButton.setTextColor(
            Color.BLACK
        )
        rightButton.setTextSize(14f)
        rightButton
            .setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    PrivacyActivity.launch(this@VipActivity, 2)
                }
            })
        findViewById<TextView>(R.id.vipDes).setText(getString(R.string.app_name) + "")
        // Assigned before loadVipPrices, because bindVipGoods and the later price lookup read it.
        curVipType = ""
        findViewById<LinearLayout>(R.id.vipLayout1).setSelected(true)
        // setFlags replaces the whole flag set of each original-price paint, so strike-through
        // becomes its only flag.
        findViewById<TextView>(R.id.originalPrice1).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        findViewById<TextView>(R.id.originalPrice2).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        findViewById<TextView>(R.id.originalPrice3).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        loadVipPrices()
    }


    @SuppressLint("")
    fun viewClick(view: View) {
        if (view == findViewById<LinearLayout>(
                R.id.vipLayout1
            )
        ) {
            curVipType = ""
            findViewById<TextView>(R.id.payPrice).setText(
                findViewById<TextView>(
                    R.id.price1
                ).getText()
            )
            findViewById<LinearLayout>(R.id.vipLayout1).setSelected(true)
            findViewById<LinearLayout>(R.id.vipLayout2).setSelected(false)
            findViewById<LinearLayout>(R.id.vipLayout3).setSelected(false)
            findViewById<LinearLayout>(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_check)
            findViewById<LinearLayout>(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal)
            findViewById<LinearLayout>(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal)
        } else if (view == findViewById<LinearLayout>(
                R.id.vipLayout2
            )
        ) {
            curVipType = ""
            findViewById<TextView>(R.id.payPrice).setText(
                findViewById<TextView>(
                    R.id.price2
                ).getText()
            )
            findViewById<LinearLayout>(R.id.vipLayout1).setSelected(false)
            findViewById<LinearLayout>(R.id.vipLayout2).setSelected(true)
            findViewById<LinearLayout>(R.id.vipLayout3).setSelected(false)
            findViewById<LinearLayout>(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal)
            findViewById<LinearLayout>(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_check1)
            findViewById<LinearLayout>(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal)
        } else if (view == findViewById<LinearLayout>(
                R.id.vipLayout3
            )
        ) {
            curVipType = ""
            findViewById<TextView>(R.id.payPrice).setText(
                findViewById<TextView>(
                    R.id.price3
                ).getText()
            )
            findViewById<LinearLayout>(R.id.vipLayout1).setSelected(false)
            findViewById<LinearLayout>(R.id.vipLayout2).setSelected(false)
            findViewById<LinearLayout>(R.id.vipLayout3).setSelected(true)
            findViewById<LinearLayout>(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal)
            findViewById<LinearLayout>(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal)
            findViewById<LinearLayout>(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_check1)
        } else if (view == findViewById<TextView>(R.id.payButton)) {// pay now
            // A user who is already a member gets a tip and no payment starts.
            if (UserManager.getInstance().isVip()) {
                showNormalTip(
                    findViewById(R.id.topBar),
                    "您已经是会员了"
                )
            } else {
                val selectedProductPrice = getSelectedProductPrice()
                // The price is null when the goods are not loaded or no product name equals
                // curVipType.
                if (selectedProductPrice.isNullOrEmpty()) {
                    showErrorTip(findViewById(R.id.topBar), "会员数据加载失败")
                } else {
                    // toInt requires a whole-number string; for example, "30" becomes 3000 cents.
                    startWechatPay(selectedProductPrice.toInt() * 100)
                }
            }
        }
    }

    /**
     * Returns the price of the first good whose name equals curVipType, or null when none does.
     */
    private fun getSelectedProductPrice(): String? {
        for (model in vipList) {
            if (curVipType.equals(model.getProductName())) {
                return model.getProductPrice()
            }
        }
        return null
    }

    protected override fun isImmersiveStatusBar(): Boolean {
        return true
    }
}
