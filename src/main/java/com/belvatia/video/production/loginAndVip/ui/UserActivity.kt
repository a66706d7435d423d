/*
 * Shows the signed-in user's profile and membership state, and handles password change, membership
 * purchase, logout and account deletion. Both sections are filled from UserManager's current user
 * when the screen opens, and the membership section is filled again after the VIP screen returns.
 * Clicks are routed by comparing the clicked view with views looked up by id. Logout and a
 * successful deletion end the same way: clear the session through UserManager, post a refresh
 * event on EventBus, show a toast and close the screen.
 */
package com.belvatia.video.production.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.rxjava.rxlife.RxLife
import com.belvatia.video.production.R
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.util.UserManager
import com.belvatia.video.production.util.VipTypeUtils
import com.belvatia.video.production.entity.MessageEvent
import com.belvatia.video.production.loginAndVip.model.AdConfigModel
import com.belvatia.video.production.loginAndVip.model.PolicyModel
import m.f.i.r
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class UserActivity : BaseActivity() {
    // Refreshes the VIP info when the VIP screen returns RESULT_OK
    private val vipLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
        if(it.resultCode == Activity.RESULT_OK){
            showVipInfo()
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.login_userinfo_activity
    }

    /**
     * The top bar's back button only finishes this screen; both sections are then drawn from
     * whatever user UserManager holds at this moment.
     */
    override fun setupViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("个人中心")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener{
            finish()
        }
        showUserInfo()
        showVipInfo()
    }

    private fun showUserInfo(){
        val curUser = UserManager.getInstance().curUser
        // Only accounts of login type "1" can change their password and be deleted
        if("1" == curUser.loginType) {
            // For type "1" the username fills both the username and nick fields; every other type
            // shows nickName in both instead.
            findViewById<TextView>(R.id.username).text = curUser.username
            findViewById<TextView>(R.id.nick).text = curUser.username
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.VISIBLE
            findViewById<TextView>(R.id.delAccount).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.username).text = curUser.nickName
            findViewById<TextView>(R.id.nick).text = curUser.nickName
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.GONE
            findViewById<TextView>(R.id.delAccount).visibility = View.GONE
        }

    }

    private fun showVipInfo(){
        val userManager = UserManager.getInstance()
        val curUser = userManager.curUser
        // Three outcomes for members: vipType "0" shows "长期"; any other type with an empty vipDay
        // hides the limit-days row; otherwise the row is shown with vipDay. The "0" case leaves
        // the row's visibility unchanged.
        if(userManager.isVip) {
            findViewById<TextView>(R.id.continueVip).visibility = View.GONE
            findViewById<TextView>(R.id.vipState).text = "已开通会员"
            findViewById<TextView>(R.id.vipType).text = VipTypeUtils.getVipTypeName(curUser.vipType)
            if("0" == curUser.vipType){
                findViewById<TextView>(R.id.vipAvailableDays).text = "长期"
            }else if(TextUtils.isEmpty(curUser.vipDay)){
                findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.GONE
            }else{
                findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vipAvailableDays).text = curUser.vipDay
            }
        }else{
            // Non-members see the continue button, the plain user label and "0" available days.
            findViewById<TextView>(R.id.continueVip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vipState).text = "未开通会员"
            findViewById<TextView>(R.id.vipType).text ="普通用户"
            findViewById<TextView>(R.id.vipAvailableDays).text = "0"
        }
    }
    /**
     * A view that matches none of the four looked-up views does nothing.
     */
    fun btnClick(view:View){
        if(view == findViewById<RelativeLayout>(R.id.changePassword)){
            startActivity<ChangePasswordActivity>()
        }else if(view == findViewById<TextView>(R.id.continueVip)){
            vipLauncher.launch(Intent(this,VipActivity::class.java))
        }else if(view == findViewById<TextView>(R.id.logout)){
            // logout runs before the event is posted, so UserManager is already cleared when the
            // event goes out.
            UserManager.getInstance().logout()
            EventBus.getDefault().post(MessageEvent.refreshUserEvent())
            Toast.makeText(this@UserActivity, "退出登录成功", Toast.LENGTH_SHORT).show()
            finish()
        }else if(view == findViewById<TextView>(R.id.delAccount)){
            showDeleteDialog()
        }
    }

    /**
     * Deletion needs this confirmation: "取消" only dismisses, while "注销" dismisses and then calls
     * requestDeleteAccount.
     */
    private fun showDeleteDialog() {
        val builder = QMUIDialog.MessageDialogBuilder(mContext)
        builder.setMessage("1.注销账号不是退出登录，注销后不可恢复。\n" +
                "2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n" +
                "3.因您注销账号造成的会员权益损失，由用户个人承担。")
        builder.addAction("取消",object : QMUIDialogAction.ActionListener{
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
            }
        })
        builder.addAction("注销",object : QMUIDialogAction.ActionListener{
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
                requestDeleteAccount()
            }
        })
        builder.show()

    }

    private fun requestDeleteAccount() {
        // The loading indicator shown here is hidden at the start of both lambdas below, so it is
        // cleared whichever lambda runs.
        showLoading("")
        val request = r.p("api/delAccount")
        // Both the username and the password sent are read from UserManager's current user.
        request.s("username",UserManager.getInstance().curUser.username)
        request.s("appid","YOUR_APP_ID")
        request.s("password",UserManager.getInstance().curUser.password)
        request.b(AdConfigModel::class.java).g(RxLife.c(this))
            .a({
                hideLoading()
                // Only a code equal to PolicyModel.SUCCESSCODE ends the session and closes the
                // screen. Any other code shows a retry toast and leaves the user signed in with
                // the screen open.
                if(it.code == PolicyModel.SUCCESSCODE){
                    UserManager.getInstance().logout()
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                    Toast.makeText(mActivity, "注销成功", Toast.LENGTH_SHORT).show()
                    finish()
                }else{
                    Toast.makeText(mActivity, "注销失败，请重试", Toast.LENGTH_SHORT).show()
                }
            },{
                // This lambda shows the same retry toast as a non-success code and also leaves the
                // session unchanged.
                hideLoading()
                Toast.makeText(mActivity, "注销失败，请重试", Toast.LENGTH_SHORT).show()
            })
    }

}
