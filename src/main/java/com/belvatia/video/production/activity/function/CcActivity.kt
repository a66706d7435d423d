/*
 * Lets the user choose a time range of a video with a slice seek bar, preview playback inside that
 * range, and draw a crop rectangle over a blank bitmap sized to the video's shape. setupViews
 * calls initPlayer, which wires the player, seek bar and save button and then runs initCropper to
 * read the video's size and rotation and fit crop_view into a square container. On save,
 * processVideo first calls updateCropRect to turn the crop window's view coordinates into video
 * pixels, then passes the clip range and crop rectangle to CropProcessor. PlaybackHandler polls
 * the play position on the main looper and stops playback at the right thumb.
 */
package com.belvatia.video.production.activity.function

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.luck.picture.lib.PictureSelector
import com.belvatia.video.production.App
import com.belvatia.video.production.R
import com.belvatia.video.production.format.TimeFormatter
import com.belvatia.video.production.util.AppUtils
import com.belvatia.video.production.util.FileNames
import com.belvatia.video.production.video.view.VideoSliceSeekBar
import com.edmodo.cropper.cropwindow.edge.Edge

import editor.CropParams
import editor.CropProcessor

import kotlinx.android.synthetic.main.activity_function_cc.*

import org.jetbrains.anko.startActivity

open class CcActivity : FunctionActivity() {
    private lateinit var playbackHandler: PlaybackHandler

    /**
     * Playback position in milliseconds, saved in onPause and sought to in onResume; before any
     * onPause it is 100, so onResume seeks to 100 ms.
     */
    private var savedPosition = 100
    /**
     * Whole seconds taken from the seek bar, truncated by integer division (12 750 ms gives 12);
     * both stay 0 until the seek bar listener first fires.
     */
    private var startSec = 0
    private var endSec = 0
    /** False where the screen keeps the whole video (the crop editor has no range bar). */
    protected open val clipsRange = true

    /**视频分辨率宽度*/
    private var videoWidth = 0
    /**视频分辨率高度*/
    private var videoHeight = 0
    /**视频旋转角度*/
    private var videoRotation = 0
    /**容器大小*/
    private var containerSize = 0
    /**裁剪大小*/
    private var cropWidth = 0f
    /**
     * Crop rectangle in video pixels, written only by updateCropRect and read by processVideo.
     */
    private var cropHeight = 0f
    private var cropLeft = 0f
    private var cropTop = 0f

    /**
     * Scales the crop window's edges from crop_view pixels to video pixels, then maps them into
     * the stored frame's axes for the rotation. Example at rotation 0: a 1920x1080 video in a
     * 1020-wide view with LEFT at 102 gives left = 102 * 1920 / 1020 = 192.
     */
    private fun updateCropRect() {
        val x1: Float
        val y1: Float
        val left: Float
        val right: Float
        val top: Float
        val bottom: Float

        /**按旋转方向的视频宽高*/
        val imgCropWidth: Float
        val imgCropHeight: Float

        // For 90 and 270 the view shows the frame turned on its side, so the horizontal scale uses
        // the video height and the vertical scale uses the video width; x1 and y1 are the same in
        // both branches.
        if (videoRotation == 90 || videoRotation == 270) {
            imgCropWidth = videoHeight.toFloat()
            imgCropHeight = videoWidth.toFloat()
            x1 = crop_view.width.toFloat()
            y1 = crop_view.height.toFloat()
        } else {
            imgCropWidth = videoWidth.toFloat()
            imgCropHeight = videoHeight.toFloat()
            x1 = crop_view.width.toFloat()
            y1 = crop_view.height.toFloat()
        }

        // The Edge coordinates are in crop_view pixels, so this needs crop_view to have been laid
        // out with a non-zero size.
        left = Edge.LEFT.coordinate * imgCropWidth / x1
        right = Edge.RIGHT.coordinate * imgCropWidth / x1
        top = Edge.TOP.coordinate * imgCropHeight / y1
        bottom = Edge.BOTTOM.coordinate * imgCropHeight / y1

        // For 90 and 270 the on-screen vertical extent becomes the crop width in the stored frame,
        // and the horizontal extent becomes its height.
        when (videoRotation) {
            90 -> {
                cropLeft = top
                // (right - left) + left equals right, so the top is measured back from
                // videoHeight.
                cropTop = videoHeight - ((right - left) + left)
                cropWidth = bottom - top
                cropHeight = right - left
            }
            270 -> {
                // This reduces to videoWidth - bottom.
                cropLeft = videoWidth - ((bottom - top) + top)
                cropTop = left
                cropWidth = bottom - top
                cropHeight = right - left
            }
            else -> {
                cropLeft = left
                cropTop = top
                cropWidth = right - left
                cropHeight = bottom - top
            }
        }
    }

    /**
     * Sets up the aspect ratio list, makes fl_container a square whose side is the screen width
     * minus AppUtils.dp2px(this, 20f), and sizes crop_view inside that square.
     */
    private fun initCropper() {
        recycler_croper.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val mAdapter = com.edmodo.cropper.g.b()
        mAdapter.g(ContextCompat.getColor(this, R.color.colorPrimary))
        mAdapter.h(object : com.edmodo.cropper.g.b.a {
            override fun a(item: com.edmodo.cropper.i.a) {
                crop_view.setFixedAspectRatio(item.e())
                if (item.e()) {
                    crop_view.setAspectRatio(item.a(), item.b())
                }
            }
        })
        recycler_croper.adapter = mAdapter

        val llp = fl_container.layoutParams as LinearLayout.LayoutParams

        containerSize = AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 20f)

        llp.width = containerSize
        llp.height = containerSize

        fl_container.layoutParams = llp

        // The !! calls throw if a key is missing, and toInt throws on a non-numeric value, so a
        // file without this metadata fails here.
        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(videoPath)
        videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
        videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
        videoRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
        mmr.release()

        var flp = crop_view.layoutParams as FrameLayout.LayoutParams

        // Fits crop_view to the displayed frame, whose sides are swapped for 90 and 270. Example:
        // 1920x1080 at rotation 0 with a 1020 container takes setWH-5, so width is 1020 and height
        // is 1020 / 1.777… = 573. The same video at 90 takes setWH-1 and gives 573x1020.
        when (videoRotation) {
            90, 270 -> {
                if (videoWidth >= videoHeight) {
                    if (videoWidth >= containerSize) {
                        println("setWH-1")
                        flp.height = containerSize
                        flp.width = (flp.height / (videoWidth.toFloat() / videoHeight)).toInt()
                    } else {
                        println("setWH-2")
                        flp.height = containerSize
                        flp.width = (videoHeight * (flp.height.toFloat() / videoWidth)).toInt()
                    }
                } else {
                    if (videoHeight >= containerSize) {
                        println("setWH-3")
                        flp.width = containerSize
                        flp.height = (flp.width / (videoHeight.toFloat() / videoWidth)).toInt()
                    } else {
                        println("setWH-4")
                        flp.width = containerSize
                        flp.height = (videoWidth * (containerSize.toFloat() / videoHeight)).toInt()
                    }
                }
            }
            else -> {
                if (videoWidth >= videoHeight) {
                    if (videoWidth >= containerSize) {
                        println("setWH-5")
                        flp.width = containerSize
                        flp.height = (flp.width / (videoWidth.toFloat() / videoHeight)).toInt()
                    } else {
                        // A landscape video narrower than the container is scaled up, so its width
                        // still fills the container.
                        println("setWH-6")
                        flp.width = containerSize
                        flp.height = (videoHeight * (flp.width.toFloat() / videoWidth)).toInt()
                    }
                } else {
                    if (videoHeight >= containerSize) {
                        println("setWH-7")
                        flp.height = containerSize
                        flp.width = (flp.height / (videoHeight.toFloat() / videoWidth)).toInt()
                    } else {
                        // A portrait video shorter than the container is scaled up, so its height
                        // fills the container.
                        println("setWH-8")
                        flp.width = (videoWidth.toFloat() * (containerSize.toFloat() / videoHeight)).toInt()
                        flp.height = containerSize
                    }
                }
            }
        }

        crop_view.layoutParams = flp
        // The blank bitmap gives crop_view an image of exactly the view's size to draw the crop
        // window over; ARGB_8888 takes 4 bytes a pixel, about 2.3 MB at 1020x573.
        crop_view.setImageBitmap(Bitmap.createBitmap(flp.width, flp.height, Bitmap.Config.ARGB_8888))
    }

    private fun initPlayer() {
        playbackHandler = PlaybackHandler()

        video_view.setVideoPath(videoPath)
        // The seek bar is set up only once the player is prepared, because it needs the duration
        // in milliseconds.
        video_view.setOnPreparedListener {
            // 设置裁剪范围
            video_seek_bar.setSeekBarChangeListener(object : VideoSliceSeekBar.SeekBarChangeListener {
                override fun onSeekBarValueChanged(minValue: Int, maxValue: Int) {
                    // Only dragging thumb 1 moves the preview; moving the other thumb changes the
                    // times but not the frame shown.
                    if (video_seek_bar.selectedThumb == 1) {
                        video_view.seekTo(video_seek_bar.leftProgress)
                    }
                    tv_time1.text = TimeFormatter.formatTime(minValue)
                    tv_time2.text = TimeFormatter.formatTime(maxValue)
                    startSec = minValue / 1000
                    endSec = maxValue / 1000

                    tv_video_cutter_time.text = TimeFormatter.formatDuration(
                        "裁剪时长：",
                        endSec,
                        startSec
                    )
                }
            })
            video_seek_bar.setMaxValue(it.duration)
            video_seek_bar.leftProgress = 0
            video_seek_bar.rightProgress = it.duration
            // A minimum gap of 0 lets both thumbs meet, which gives a clip length of 0.
            video_seek_bar.setProgressMinDiff(0)
        }

        video_view.setOnCompletionListener {
            ivStart.setImageResource(R.mipmap.ic_play)
        }

        // Play always restarts from the left thumb, not from where playback paused, and starts the
        // polling loop.
        ivStart.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                ivStart.setImageResource(R.mipmap.ic_play)
                video_seek_bar.setSliceBlocked(false)
                video_seek_bar.stopPlayProgress()
            } else {
                video_view.seekTo(video_seek_bar.leftProgress)
                video_view.start()
                video_seek_bar.updatePlayProgress(video_seek_bar.leftProgress)
                ivStart.setImageResource(R.mipmap.ic_pause)
                playbackHandler.scheduleUpdate()
            }
        }

        initCropper()

        /*按裁剪参数处理*/
        val btnOpt = topbar.addRightTextButton("处理并保存", R.id.top_bar_right_text)
        btnOpt.textSize = 12f
        // Playback is paused before processing, so the preview does not keep running while the
        // file is written.
        btnOpt.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                ivStart.setImageResource(R.mipmap.ic_play)
            }
            processVideo()
        }
    }

    override fun setupViews() {
        topbar.setTitle("视频剪辑")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // finish() plus return keeps initPlayer from running with no video path.
        if (!hasVideoPath()) {
            Toast.makeText(this, "视频地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        initPlayer()

        afterInitView()
    }

    /**
     * updateCropRect must run before CropParams is built, because the crop fields are computed
     * only there.
     */
    override fun processVideo() {
        showProcessing()
        updateCropRect()

        val videoSavePath = App.getContext().videoPath + "/VID_CC_${FileNames.timeStamp()}.MP4"

        CropProcessor.execute(
            CropParams(videoPath).apply {
                // The second argument is a length, not an end: a range of 5 to 12 seconds gives
                // clip(5, 7).
                if (clipsRange) clip(startSec, endSec - startSec)
                crop(cropWidth, cropHeight, cropLeft, cropTop)
            },
            CropProcessor.EncodeOptions(videoSavePath),
            createSaveCallback(videoSavePath, true, object : ProcessCallback {
                override fun success() {
                    // On success the saved path is passed on; a failure triggers nothing here
                    // beyond what createSaveCallback does.
                    PictureSelector.create(this@CcActivity).b(videoSavePath)
                }

                override fun onFailure() {

                }
            })
        )
    }

    /**
     * The handler runs on the main looper, so handleMessage may touch views; as an inner class it
     * holds a reference to the activity.
     */
    @SuppressLint("HandlerLeak")
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {
        fun scheduleUpdate() {
            sendEmptyMessage(0)
        }

        /**
         * Each message moves the play marker, then schedules another in 50 ms while the video
         * plays and is before the right thumb. Example: with rightProgress 12000, a position of
         * 12010 pauses playback and resets the button.
         */
        override fun handleMessage(msg: Message) {
            video_seek_bar.updatePlayProgress(video_view.currentPosition)

            if (video_view.isPlaying && video_view.currentPosition < video_seek_bar.rightProgress) {
                postDelayed(updateRunnable, 50)
            } else {
                if (video_view.isPlaying) {
                    video_view.pause()
                }
                ivStart.setImageResource(R.mipmap.ic_play)
                video_seek_bar.setSliceBlocked(false)
                video_seek_bar.stopPlayProgress()
            }
        }

        /**
         * The runnable sends message 0 again, so the loop runs until handleMessage takes its else
         * branch.
         */
        private val updateRunnable = Runnable { scheduleUpdate() }
    }

    override fun onPause() {
        // The position is read before pausing so onResume can return to the same point.
        savedPosition = video_view.currentPosition
        if (video_view.isPlaying) {
            video_view.pause()
            ivStart.setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        video_view.seekTo(savedPosition)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_function_cc
    }

    /**
     * Starts this screen with the path under the key "videoPath".
     */
    companion object Starter {
        fun start(context: Context, videoPath: String) {
            context.startActivity<CcActivity>(
                "videoPath" to videoPath
            )
        }
    }
}
