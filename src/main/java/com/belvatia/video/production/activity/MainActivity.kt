/*
 * Runs the home screen: a four-column grid of nine editing tools, plus buttons for one extra tool,
 * settings and saved videos. A tap stores its tool index in selectedType, then calls openPage
 * either directly or through checkUsageCount, which reads and bumps a stored use count first.
 * startSelection opens PictureSelector for the stored type, and startEditorByType routes the
 * result to the matching editor with its gallery path. setupViews also binds ads to this activity
 * and may request storage permissions.
 */
package com.belvatia.video.production.activity

import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.R
import com.belvatia.video.production.activity.function.CcActivity
import com.belvatia.video.production.activity.function.CroperActivity
import com.belvatia.video.production.activity.function.CutterActivity
import com.belvatia.video.production.activity.function.InvertedActivity
import com.belvatia.video.production.activity.function.JoinerActivity
import com.belvatia.video.production.activity.function.MirrorActivity
import com.belvatia.video.production.activity.function.MuteActivity
import com.belvatia.video.production.activity.function.RotateActivity
import com.belvatia.video.production.activity.function.SlowFastActivity
import com.belvatia.video.production.activity.function.ToGifActivity
import com.belvatia.video.production.adapter.IconListAdapter
import com.belvatia.video.production.ads.AdConfig
import com.belvatia.video.production.ads.AdManager
import com.belvatia.video.production.ads.AdSdkManager
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.util.FileUtils
import com.belvatia.video.production.util.PictureUiConfig
import com.belvatia.video.production.util.SpUtils
import h.c.a.b
import h.c.a.g_2
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {

    /**
     * Assigned in setupMainUi before any click listener is attached, so checkUsageCount can read
     * it from those listeners.
     */
    private lateinit var spUtils: SpUtils
    /**
     * Holds the pending tool: 0 to 8 are grid positions and -1 is the btnSetting tool. The initial
     * -2 matches no branch of startEditorByType, so a selection made before any tap opens no
     * editor.
     */
    private var selectedType = -2

    private fun getMenuIcons(): ArrayList<Int> {
        return arrayListOf(
            R.mipmap.ic_main_item01,
            R.mipmap.ic_main_item02,
            R.mipmap.ic_main_item04,
            R.mipmap.ic_main_item05,
            R.mipmap.ic_main_item06,
            R.mipmap.ic_main_item07,
            R.mipmap.ic_main_item08,
            R.mipmap.ic_main_item09,
            R.mipmap.ic_main_item10
        )
    }

    /**
     * Maps a type to its editor. Every branch but 4 passes only list[0], so the result must hold
     * at least one item; type 4 passes the whole list to JoinerActivity. Example: grid position 5
     * picks one file and starts SlowFastActivity with its path.
     */
    private fun startEditorByType(type: Int, list: List<LocalMedia>) {
        when (type) {
            -1 -> {
                CcActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            0 -> {
                // 视频转GIF
                ToGifActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            1 -> {
                // 视频镜像
                MirrorActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            2 -> {
                // 视频倒放
                InvertedActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            3 -> {
                CroperActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            4 -> {
                // 视频拼接
                JoinerActivity.start(this, FileUtils.getGalleryMediaPath(list))
            }
            5 -> {
                // 视频变速
                SlowFastActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            6 -> {
                // 视频旋转
                RotateActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            7 -> {
                CutterActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            8 -> {
                // 视频静音
                MuteActivity.start(this, FileUtils.getGalleryMediaPath(list[0]))
            }
            else -> Unit
        }
    }

    private fun setupMainUi() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(getString(R.string.app_name))
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addLeftImageButton(R.mipmap.ic_main_setting, R.id.top_bar_left_image).setOnClickListener {
                this@MainActivity.startActivity<SettingActivity>()
            }

        spUtils = SpUtils(this, AdConfig.USE_RECORD_KEY)

        val menuAdapter = IconListAdapter(getMenuIcons())
        // Position 0 skips checkUsageCount, so the first tile never reads or changes the stored
        // count.
        menuAdapter.setOnItemClickListener { _, _, position ->
            selectedType = position
            if (position == 0) {
                openPage(false, false)
            } else {
                this@MainActivity.checkUsageCount()
            }
        }
        findViewById<RecyclerView>(R.id.recycler_main).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recycler_main).adapter = menuAdapter

        // Sets type -1, the only type outside the grid, which startEditorByType routes to
        // CcActivity; like most grid tiles, it goes through the use counter.
        findViewById<QMUIAlphaImageButton>(R.id.btnSetting).setOnClickListener {
            selectedType = -1
            checkUsageCount()
        }

        // 我的视频
        findViewById<QMUIAlphaImageButton>(R.id.btnMyVideos).setOnClickListener {
            this@MainActivity.startActivity<MyVideoActivity>()
        }
    }

    /**
     * Worked example: with no stored value the count reads 0, so openPage(false, false) runs and 1
     * is stored; every later call sees 1 or more and calls openPage(true, true) without changing
     * the count.
     */
    private fun checkUsageCount() {
        val allUseCount = this.spUtils.getInt("AllUseCount", 0)
        if (allUseCount < 1) {
            this.openPage(false, false)
            this.spUtils.putInt("AllUseCount", allUseCount + 1)
        } else {
            this.openPage(true, true)
        }
    }

    /**
     * Type 4 gets a set of picker calls all given 2, while every other type gets only g(1); the
     * same type is captured and passed unchanged to startEditorByType once the picker returns.
     */
    private fun selectMedia(type: Int) {
        val picker = PictureSelector.create(this).f(com.luck.picture.lib.b1.a.s())
        picker.b(PictureUiConfig.createImageEngine())
        picker.h(R.style.pictureSelectStyle)

        if (type == 4) {
            // 视频拼接
            picker.g(2)
            picker.c(2)
            picker.e(2)
            picker.d(2)
            picker.f(2)
        } else {
            picker.g(1)
        }
        picker.a(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>) {
                startEditorByType(type, result)
            }

            // Cancelling does nothing, so selectedType keeps its value for the next selection.
            override fun onCancel() = Unit
        })
    }

    private fun requestStoragePermission() {
        g_2.e(mActivity).c(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
            .d(object : b {
                // Both branches run the same two steps, so the fallback and the ad SDK permission
                // check happen whatever the outcome of the storage request.
                override fun a(denied: List<String>, never: Boolean) {
                    this@MainActivity.runPermissionFallback()
                    AdSdkManager.getInstance().requestPermissionIfNecessary(this@MainActivity.mContext)
                }

                override fun b(granted: List<String>, all: Boolean) {
                    this@MainActivity.runPermissionFallback()
                    AdSdkManager.getInstance().requestPermissionIfNecessary(this@MainActivity.mContext)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun setupViews() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        setupMainUi()

        // Each block binds this activity to the AdManager singleton before its ad call; the
        // full-screen ad is loaded with false and the banner goes into adContainer.
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            loadFullScreenAd(false)
        }
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            showBannerAd(findViewById<FrameLayout>(R.id.adContainer))
        }

        if (!AdConfig.skipPermissionRequest) {
            requestStoragePermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared AdManager instance that setupViews bound to this activity.
        AdManager.getInstance().release()
    }

    /**
     * Opens the picker for the type stored by the last tile or button tap.
     */
    override fun startSelection() {
        selectMedia(selectedType)
    }
}
