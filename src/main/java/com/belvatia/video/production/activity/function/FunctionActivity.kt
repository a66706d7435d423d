package com.belvatia.video.production.activity.function

import android.media.MediaScannerConnection
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import com.belvatia.video.production.App
import com.belvatia.video.production.R
import com.belvatia.video.production.ads.AdConfig
import com.belvatia.video.production.ads.AdManager
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.util.FileNames
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import ffmpeg.FFmpeg
import ffmpeg.OnEditorListener
import java.io.File

/**
 * An editor screen: the video (extra "videoPath") or images (extra "imagePaths") it works on, and
 * the save that processVideo starts.
 */
abstract class FunctionActivity : BaseActivity() {

    val videoPath: String by lazy { intent.getStringExtra("videoPath") ?: "" }
    val imagePaths: ArrayList<String> by lazy { intent.getStringArrayListExtra("imagePaths") ?: ArrayList() }

    fun hasVideoPath(): Boolean = videoPath.isNotEmpty() && File(videoPath).isFile

    fun hasValidImagePaths(): Boolean = imagePaths.isNotEmpty() && imagePaths.all { File(it).isFile }

    fun showProcessing() = showLoading("正在处理...")

    abstract fun processVideo()

    /** After setup: the ads, as the main screen shows them. */
    fun afterInitView() {
        if (!AdConfig.adEnabled) return
        AdManager.getInstance().apply {
            setActivity(this@FunctionActivity)
            loadFullScreenAd(false)
        }
        AdManager.getInstance().apply {
            setActivity(this@FunctionActivity)
            showBannerAd(findViewById(R.id.adContainer))
        }
    }

    /** The video library's listener for a save into path: hides the tip, reports, hands on to callback. */
    fun createSaveCallback(path: String, scan: Boolean, callback: ProcessCallback? = null) = object : OnEditorListener {
        override fun onSuccess() {
            hideLoading()
            if (scan) MediaScannerConnection.scanFile(this@FunctionActivity, arrayOf(path), null, null)
            Toast.makeText(this@FunctionActivity, "已保存到：$path", Toast.LENGTH_LONG).show()
            callback?.success()
        }

        override fun onFailure() {
            hideLoading()
            Toast.makeText(this@FunctionActivity, "处理失败！", Toast.LENGTH_SHORT).show()
            callback?.onFailure()
        }
    }

    interface ProcessCallback {
        fun success()
        fun onFailure()
    }

    /**
     * The setup of the screens that are a preview with at most one option: title, back, the path
     * check, the looping preview and the save button. Returns false when the screen closes.
     */
    protected fun initEditor(title: String, preview: String = videoPath, valid: Boolean = hasVideoPath()): Boolean {
        val topBar = findViewById<QMUITopBarLayout>(R.id.top_bar)
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        if (!valid) {
            Toast.makeText(this, "视频地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return false
        }
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setVideoPath(preview)
        videoView.setOnPreparedListener {
            it.isLooping = true
            it.start()
        }
        val save = topBar.addRightTextButton("处理并保存", R.id.top_bar_right_text)
        save.textSize = 12f
        save.setOnClickListener {
            videoView.pause()
            processVideo()
        }
        afterInitView()
        return true
    }

    /** Shows the option button with labels[0]; each tap moves to the next label and reports its index. */
    protected fun cycleOption(labels: List<String>, onChange: (Int) -> Unit) {
        var index = 0
        val option = findViewById<TextView>(R.id.tv_option)
        option.visibility = View.VISIBLE
        option.text = labels[0]
        option.setOnClickListener {
            index = (index + 1) % labels.size
            option.text = labels[index]
            onChange(index)
        }
    }

    /** Runs ffmpeg with args and saves its output as VID_<name>_<time>.MP4 in the video folder. */
    protected fun saveVideo(name: String, vararg args: String) {
        showProcessing()
        val out = App.getContext().videoPath + "/VID_${name}_${FileNames.timeStamp()}.MP4"
        FFmpeg.execute(args.toList() + out, createSaveCallback(out, true))
    }
}
