/*
 * Builds a settings screen whose personal label and VIP icon open the user or VIP screens when
 * logged in, and a login screen otherwise. A five-icon list maps each click position to a
 * destination. The label's text tracks login state: it is filled once in setupViews, then
 * refreshed by EventBus events. Registration happens in setupViews and is undone in onDestroy. All
 * view lookups go through findViewByIdCached, which keeps each view after its first lookup.
 */
package com.belvatia.video.production.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.R
import com.belvatia.video.production.adapter.IconListAdapter
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.util.UserManager
import com.belvatia.video.production.entity.MessageEvent
import com.belvatia.video.production.loginAndVip.ui.LoginMiddleActivity
import com.belvatia.video.production.loginAndVip.ui.UserActivity
import com.belvatia.video.production.loginAndVip.ui.VipActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import java.util.HashMap

class SettingActivity : BaseActivity() {
    /**
     * Stays null until the first findViewByIdCached call creates it, then maps layout ids to views
     * already looked up.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun setupViews() {
        val topBar = findViewByIdCached(R.id.top_bar) as QMUITopBarLayout
        val leftButton: ImageButton = topBar.addLeftBackImageButton()
        leftButton.setColorFilter(Color.BLACK)
        leftButton.setOnClickListener({ finish()})
        // The label is filled before registering, so its first text does not depend on any event
        // arriving.
        refreshUserName()
        // Paired with the unregister in onDestroy; without it the bus would keep a reference to
        // this activity after it finishes.
        EventBus.getDefault().register(this)
        (findViewByIdCached(R.id.tv_personal) as TextView).setOnClickListener({
            this@SettingActivity.openUserCenter()
        })
        (findViewByIdCached(R.id.iv_vip) as ImageView).setOnClickListener({
            this@SettingActivity.openVipCenter()
        })
        // The order of these icons fixes the positions handled in the click listener below, so
        // reordering or inserting one means updating those branches too.
        val settings: ArrayList<Int> = arrayListOf(
            R.mipmap.ic_setting_my_vip,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_feedback,
            R.mipmap.icon_set_user_agreement,
            R.mipmap.icon_set_about_us
        )
        val adapter = IconListAdapter(settings).apply {
            // Position 0 shares openVipCenter with the VIP icon, and positions 1 and 3 both open
            // PrivacyActivity, differing only in the int passed (0 versus 1).
            setOnItemClickListener { adapter, view, position ->
                when (position) {
                    0 -> {
                        openVipCenter()
                    }
                    1 -> {
                        PrivacyActivity.launch(this@SettingActivity, 0)
                    }
                    2 -> {
                        startActivity<FeedbackActivity>()
                    }
                    3 -> {
                        PrivacyActivity.launch(this@SettingActivity, 1)
                    }
                    4 -> {
                        startActivity<AboutUsActivity>()
                    }
                    else -> {}
                }
            }
        }
        (findViewByIdCached(R.id.recycler_setting) as RecyclerView).also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this@SettingActivity)
            recyclerView.adapter = adapter
        }
    }

    /**
     * Delivery on the main thread lets refreshUserName set the TextView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: MessageEvent?) {
        if (event == null) return
        // Events without isRefreshUser set are ignored, as are null events.
        if (event.isRefreshUser) {
            refreshUserName()
        }
    }

    private fun refreshUserName() {
        if (UserManager.getInstance().isLogin) {
            val user = UserManager.getInstance().getCurUser()
            // Login type "1" shows the username; any other type shows the nickname. When logged
            // out, a fixed login/register prompt is shown instead.
            if ("1" == user.getLoginType()) {
                (findViewByIdCached(R.id.tv_personal) as TextView).text = user.getUsername()
            } else {
                (findViewByIdCached(R.id.tv_personal) as TextView).text = user.getNickName()
            }
        } else {
            (findViewByIdCached(R.id.tv_personal) as TextView).text = "登录/注册"
        }
    }

    private fun openUserCenter() {
        if (UserManager.getInstance().isLogin) {
            startActivity<UserActivity>()
        } else {
            // Passes false here and true in openVipCenter, the only difference between the two
            // login routes.
            LoginMiddleActivity.start(mActivity, false)
        }
    }

    private fun openVipCenter() {
        if (UserManager.getInstance().isLogin) {
            startActivity<VipActivity>()
        } else {
            LoginMiddleActivity.start(mActivity, true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun isTopBarEnabled(): Boolean {
        return true
    }

    // Looks a view up once and keeps it by id for later calls
    fun findViewByIdCached(resId: Int): View? {
        // The map is created on the first call, so the first lookup for any id always goes to
        // findViewById.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        // A null from findViewById is stored, but this check treats it as a miss, so a missing id
        // is looked up again on every call.
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
