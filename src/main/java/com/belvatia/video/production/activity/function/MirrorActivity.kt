/*
 * Plays the chosen video in a square TextureView with a horizontal flip that the user can toggle,
 * and exports a copy with the same flip state through CropProcessor. setupViews checks the path
 * and wires the buttons. When the texture becomes available, a MediaPlayer is built and prepared.
 * Its prepared callback sets up the seek bar and calls computeTransform, which makes the view
 * square and builds the flipped, centred matrix. While the video plays, ProgressHandler polls the
 * position on the main looper. The play button, handler, seek bar and onPause/onResume all share
 * savedPosition, and destroying the texture releases the player.
 */
package com.belvatia.video.production.activity.function

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import com.luck.picture.lib.PictureSelector
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.App
import com.belvatia.video.production.R
import com.belvatia.video.production.util.FileNames
import com.belvatia.video.production.format.TimeFormatter

import editor.CropParams
import editor.CropProcessor

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 视频镜像
 */
class MirrorActivity : FunctionActivity(), TextureView.SurfaceTextureListener {

    /**
     * Wraps the SurfaceTexture given to onSurfaceTextureAvailable and is cleared when that texture
     * is destroyed.
     */
    private var surface: Surface? = null
    /**
     * A new player is built for each available texture and is released and nulled when the texture
     * goes away, so every use checks for null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Only used while mediaPlayer is non-null, and that can only happen after initViews has
     * assigned this field.
     */
    private lateinit var mHandler: ProgressHandler

    /**
     * 预览界面的大小
     */
    private var viewSize = 0F
    /**
     * 退出界面时播放进度的记录
     */
    private var savedPosition = 100
    /**
     * 变换矩阵
     */
    private val transformMatrix = Matrix()
    /**
     * 是否镜像
     */
    private var mirrored = true


    override fun getLayoutId(): Int = R.layout.activity_function_mirror

    companion object {
        /**
         * Passes the path as the "videoPath" extra of the launch intent.
         */
        fun start(context: Context, path: String) {
            context.startActivity<MirrorActivity>("videoPath" to path)
        }
    }

    override fun setupViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setTitle("视频镜像")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // The return keeps initViews from running after finish, so no texture listener or handler
        // is created for a screen without a video.
        if (!hasVideoPath()) {
            toast("视频地址有误！")
            finish()
            return
        }
        initViews()
        afterInitView()
    }

    private fun initViews() {
        mHandler = ProgressHandler()
        val textureView = findViewById<TextureView>(R.id.texture_view)
        textureView.surfaceTextureListener = this
        // 播放暂停按钮
        val ibPlay = findViewById<QMUIAlphaImageButton>(R.id.playButton)
        ibPlay.setOnClickListener {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    // 保存当前播放位置
                    savedPosition = mediaPlayer!!.currentPosition
                    mediaPlayer!!.pause()
                    mHandler.removeCallbacksAndMessages(null)
                    ibPlay.setImageResource(R.mipmap.ic_play)
                } else {
                    // savedPosition starts at 100, so the first play begins 100 ms into the video.
                    mediaPlayer!!.seekTo(savedPosition)
                    val seekBarProgress = findViewById<SeekBar>(R.id.seek_bar)
                    seekBarProgress.progress = savedPosition
                    mediaPlayer!!.start()
                    ibPlay.setImageResource(R.mipmap.ic_pause)
                    // Starts the ProgressHandler loop that keeps the seek bar in step with
                    // playback.
                    mHandler.requestProgressUpdate()
                }
            } else {
                toast("加载视频失败！")
            }
        }
        // 镜像按钮
        val btnMirror = findViewById<QMUIAlphaImageButton>(R.id.mirror)
        btnMirror.setOnClickListener {
            // mirrored starts true because computeTransform already builds a flipped matrix. Each
            // tap flips the matrix again, so the preview, the tint and the flag that processVideo
            // exports stay in agreement.
            mirrored = !mirrored
            if (mirrored) {
                btnMirror.setColorFilter(Color.TRANSPARENT)
            } else {
                btnMirror.setColorFilter(Color.WHITE)
            }
            // Scaling x by -1 about x = viewSize/2 reflects the square in place: with viewSize
            // 1080, a point at x 100 moves to 980. The y pivot has no effect because the y scale
            // is 1.
            transformMatrix.postScale(-1f, 1f, viewSize / 2, 0f)
            findViewById<TextureView>(R.id.texture_view).run {
                setTransform(transformMatrix)
                postInvalidate()
            }
        }
        val textProcess = findViewById<QMUITopBarLayout>(R.id.topbar).addRightTextButton("处理并保存", R.id.top_bar_right_text)
        textProcess.textSize = 12F
        textProcess.setOnClickListener {
            // Playback is paused and polling stopped before export, and the button shows the play
            // icon whether or not it was playing.
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                mHandler.removeCallbacksAndMessages(null)
            }
            ibPlay.setImageResource(R.mipmap.ic_play)
            processVideo()
        }
    }

    @SuppressLint("HandlerLeak")
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * Each delayed tick calls requestProgressUpdate, so every poll passes through
         * handleMessage as message 0.
         */
        private val progressRunnable = Runnable { requestProgressUpdate() }
        fun requestProgressUpdate() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // The seek bar max is set to the duration in ms after prepare, so progress and player
            // position use the same units.
            findViewById<SeekBar>(R.id.seek_bar).progress = mediaPlayer!!.currentPosition
            // Polls every 50 ms while playing and short of the end. Any other state counts as
            // finished: a pause stops the polling first.
            if (mediaPlayer!!.isPlaying && mediaPlayer!!.currentPosition < findViewById<SeekBar>(R.id.seek_bar).max) {
                postDelayed(progressRunnable, 50)
            } else {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                }
                // 播放结束
                findViewById<QMUIAlphaImageButton>(R.id.playButton).setImageResource(R.mipmap.ic_play)
                // Resets to 100 ms, the same value savedPosition starts with, and seeks the player
                // there; play starts from there again.
                findViewById<SeekBar>(R.id.seek_bar).progress = 100
                savedPosition = 100
                mediaPlayer!!.seekTo(findViewById<SeekBar>(R.id.seek_bar).progress)
            }
        }
    }

    override fun onPause() {
        // Taken from the seek bar, which holds the last polled or dragged position, so a value is
        // kept even when mediaPlayer is null.
        savedPosition = findViewById<SeekBar>(R.id.seek_bar).progress
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            mHandler.removeCallbacksAndMessages(null)
            findViewById<QMUIAlphaImageButton>(R.id.playButton).setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // 退出其他窗口后的恢复
        mediaPlayer?.seekTo(savedPosition)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        System.out.println("onSurfaceTextureAvailable")
        this.surface = Surface(surface)
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(videoPath)
        mediaPlayer?.setSurface(this.surface)
        // Runs after prepare, once the duration and video size are known, which computeTransform
        // needs. Seeking to savedPosition lets a recreated player continue where the old one
        // stopped.
        mediaPlayer?.setOnPreparedListener { mp: MediaPlayer ->
            mediaPlayer?.seekTo(savedPosition)
            // 初始化进度时间文本和 SeekBar
            findViewById<TextView>(R.id.tv_time1).text = TimeFormatter.formatTime(0)
            findViewById<TextView>(R.id.tv_time2).text = TimeFormatter.formatTime(mp.duration)
            findViewById<SeekBar>(R.id.seek_bar).max = mp.duration
            findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    findViewById<TextView>(R.id.tv_time1).text = TimeFormatter.formatTime(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // The player seeks only when the drag ends, and play resumes from there. The time
                // label follows every change in onProgressChanged.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (mediaPlayer != null) {
                        val progress = findViewById<SeekBar>(R.id.seek_bar).progress
                        mediaPlayer!!.seekTo(progress)
                        savedPosition = progress
                    }
                }
            })
            computeTransform()
        }
        // Completion only resets the icon; ProgressHandler does its own reset when polling sees
        // playback has stopped.
        mediaPlayer?.setOnCompletionListener {
            System.out.println("setOnCompletionListener")
            findViewById<QMUIAlphaImageButton>(R.id.playButton).setImageResource(R.mipmap.ic_play)
        }
        // prepare() blocks the UI thread until the source is ready, and it is called only after
        // every listener is set.
        mediaPlayer?.prepare()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        System.out.println("onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        System.out.println("onSurfaceTextureDestroyed")
        // The player is stopped and released here, so a later available callback starts from a new
        // instance.
        this.surface = null
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        System.out.println("onSurfaceTextureUpdated")
    }

    /**
     * Resizes the view to a square and builds a matrix that shows the whole video centred,
     * uniformly scaled and flipped horizontally.
     */
    private fun computeTransform() {
        val viewWidth = findViewById<TextureView>(R.id.texture_view).width
        val viewHeight = findViewById<TextureView>(R.id.texture_view).height
        // The square's side is the shorter dimension: a 1080×1500 view gives viewSize 1080.
        viewSize = (if (viewHeight < viewWidth) viewHeight else viewWidth).toFloat()
        // 设置预览界面宽高相同
        val viewLp = findViewById<TextureView>(R.id.texture_view).layoutParams as FrameLayout.LayoutParams
        viewLp.width = viewSize.toInt()
        viewLp.height = viewSize.toInt()
        findViewById<TextureView>(R.id.texture_view).layoutParams = viewLp

        // 控制视频居中，首先应当计算上偏移量
        val videoWidth = mediaPlayer!!.videoWidth.toFloat()
        val videoHeight = mediaPlayer!!.videoHeight.toFloat()
        // 计算缩放比例
        var wScale = viewSize / videoWidth
        // Taking the smaller ratio fits the longer video side. For a 1920×1080 video in a 1080
        // view, wScale is 0.5625 and hScale is 1, so 0.5625 is used.
        val hScale = viewSize / videoHeight
        // 因为控件是正方形，如果压缩必然会压缩某一边
        // 为了让上下左右留黑边大小相同则按同一个比例缩小
        wScale = if (wScale < hScale) wScale else hScale
        // 平移到预览控件的中心位置
        transformMatrix.preTranslate((viewSize - videoWidth) / 2, (viewSize - videoHeight) / 2)
        // 缩放视频
        transformMatrix.preScale(videoWidth / viewSize, videoHeight / viewSize)
        // 按同一比例缩放长宽并水平镜像
        transformMatrix.postScale(-wScale, wScale, viewSize / 2, viewSize / 2)
        // TextureView stretches the frame to fill the view. preScale(1.778, 1) restores the
        // 1920×1080 shape, and preTranslate(-420, 0) centres it on x 540. postScale(-0.5625,
        // 0.5625) about (540, 540) then gives a 1080×607.5 mirrored frame with equal bars above
        // and below.
        findViewById<TextureView>(R.id.texture_view).run {
            setTransform(transformMatrix)
            postInvalidate()
        }
    }

    /**
     * 视频处理
     */
    override fun processVideo() {
        // The processing indicator is shown before the output path is built and the job started.
        showProcessing()
        val videoSavePath: String = App.getContext().getVideoPath()
        val timestamp: String = FileNames.timeStamp()
        // The suffix keeps the dot, so "/a/b.mp4" gives ".mp4" and the output is
        // "<videoSavePath>/VID_MIRROR_<timestamp>.mp4".
        val suffix = videoPath.substring(videoPath.lastIndexOf("."))
        val videoTargetPath = "$videoSavePath/VID_MIRROR_$timestamp$suffix"

        val cropParams = CropParams(videoPath)
        // Passes the current mirrored flag, so the export follows the toggle state seen in the
        // preview.
        cropParams.setMode(0, mirrored)
        val encodeOptions = CropProcessor.EncodeOptions(videoTargetPath)
        // The inner callback passes the output path to PictureSelector on success and does nothing
        // on failure.
        CropProcessor.execute(cropParams, encodeOptions, createSaveCallback(videoTargetPath, true, object : ProcessCallback {
            override fun success() {
                PictureSelector.create(this@MirrorActivity).b(videoTargetPath)
            }

            override fun onFailure() {}
        }))
    }
}
