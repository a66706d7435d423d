/*
 * Lets the user pick a time slice of a video with a two-thumb seek bar, preview that slice, and
 * encode it to a GIF with FFmpeg. setupViews checks the path, then initPlayer wires up the
 * listeners. Once the video is prepared, the seek bar spans its duration and each thumb move
 * updates startSec and endSec. Play seeks to the left bound and starts PlaybackHandler ticks,
 * which stop at the right bound. Save pauses playback and runs processVideo, which builds its
 * command from the current whole-second bounds.
 */
package com.belvatia.video.production.activity.function

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Toast
import com.belvatia.video.production.App
import com.belvatia.video.production.R
import com.belvatia.video.production.format.TimeFormatter
import com.belvatia.video.production.util.FileNames
import com.belvatia.video.production.video.view.VideoSliceSeekBar
import ffmpeg.FFmpeg
import kotlinx.android.synthetic.main.activity_function_to_gif.*
import org.jetbrains.anko.startActivity

open class ToGifActivity : FunctionActivity() {

    private var startSec: Int = 0
    private var endSec: Int = 0
    /**
     * Playback position in milliseconds that onResume seeks back to; onPause overwrites this
     * starting value before any resume after a pause.
     */
    private var resumePosition = 100
    private lateinit var mHandler: PlaybackHandler

    override fun setupViews() {

        top_bar.setTitle("视频转GIF")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        // The return is needed because finish() does not stop execution, so without it initPlayer
        // would run on an invalid path.
        if (!hasVideoPath()) {
            Toast.makeText(this, "视频地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        initPlayer()
        afterInitView()
    }

    private fun initPlayer() {
        mHandler = PlaybackHandler()

        video_view.setVideoPath(videoPath)

        video_view.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {

            override fun onPrepared(player: MediaPlayer) {
                // The listener and bounds are set inside onPrepared because player.duration is
                // only known once the video is prepared.
                video_seek_bar.setSeekBarChangeListener(object : VideoSliceSeekBar.SeekBarChangeListener {
                    override fun onSeekBarValueChanged(leftProgress: Int, rightProgress: Int) {
                        // The video follows the slider only while selectedThumb is 1; the time
                        // labels and bounds update for either thumb.
                        if (video_seek_bar.selectedThumb == 1) {
                            video_view.seekTo(video_seek_bar.leftProgress)
                        }
                        tv_time1.text = TimeFormatter.formatTime(leftProgress)
                        tv_time2.text = TimeFormatter.formatTime(rightProgress)
                        // Integer division truncates to whole seconds, e.g. thumbs at 12750 and
                        // 30400 ms give startSec 12 and endSec 30.
                        startSec = leftProgress / 1000
                        endSec = rightProgress / 1000
                        tv_video_cutter_time.text = TimeFormatter.formatDuration("裁剪时长：", endSec, startSec)
                    }
                })

                video_seek_bar.setMaxValue(player.duration)
                video_seek_bar.setLeftProgress(0)
                video_seek_bar.setRightProgress(player.duration)
                video_seek_bar.setProgressMinDiff(0)
            }
        })
        video_view.setOnCompletionListener(object: MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer) {
                btn_play.setImageResource(R.mipmap.ic_play)
            }
        })

        btn_play.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (video_view.isPlaying) {
                    video_view.pause()
                    btn_play.setImageResource(R.mipmap.ic_play)
                    video_seek_bar.setSliceBlocked(false)
                    video_seek_bar.stopPlayProgress()
                } else {
                    // Playback always restarts from the left bound rather than from where it was
                    // paused.
                    video_view.seekTo(video_seek_bar.leftProgress)
                    video_view.start()
                    video_seek_bar.updatePlayProgress(video_seek_bar.leftProgress)
                    btn_play.setImageResource(R.mipmap.ic_pause)
                    // Starts the polling loop that ends playback at the right bound.
                    mHandler.sendTick()
                }
            }
        })

        val save = top_bar.addRightTextButton("处理并保存", R.id.top_bar_right_text)
        save.textSize = 12f
        save.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Pausing here only resets the play icon; it does not stop the seek bar's play
                // progress the way the play button does.
                if (video_view.isPlaying) {
                    video_view.pause()
                    btn_play.setImageResource(R.mipmap.ic_play)
                }
                processVideo()
            }
        })
    }

    override fun processVideo() {
        showProcessing()
        val gifPath = App.getContext().picturePath + "/IMG_GIF_" + FileNames.timeStamp() + ".GIF"
        // Because -ss comes before -i, FFmpeg seeks in the input before decoding. -t takes the
        // slice length, so 12 and 30 give 18 seconds at 10 frames per second. scale=320:-1 fixes
        // the width at 320 and keeps the aspect ratio.
        val ffmpegCmd = "-ss $startSec -i $videoPath -t ${endSec-startSec} -f gif -b 2000k -r 10 -vf scale=320:-1 $gifPath"
        FFmpeg.execute(ffmpegCmd, 0L, createSaveCallback(gifPath, true))
    }

    override fun onPause() {
        // The position is read before pausing so onResume can seek back to it; playback is not
        // restarted on resume.
        resumePosition = video_view.currentPosition
        if (video_view.isPlaying) {
            video_view.pause()
            btn_play.setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        video_view.seekTo(resumePosition)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_function_to_gif
    }

    companion object {

        fun start(context: Context, path: String) {
            context.startActivity<ToGifActivity>("videoPath" to path)
        }
    }

    // Polls the playback position every 50 ms until the right slice bound is reached.
    @SuppressLint("HandlerLeak")
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {

        /**
         * Reposts through sendTick so every tick is handled as a message by handleMessage.
         */
        private val progressTicker = object : Runnable {
            override fun run() {
                sendTick()
            }
        }

        fun sendTick() {
            sendEmptyMessage(0)
        }

        /**
         * Each tick moves the seek bar's play indicator to the current position. When playback has
         * stopped or reached the right bound, including natural completion, it pauses, resets the
         * play icon and unblocks the slice thumbs.
         */
        override fun handleMessage(msg: Message) {
            video_seek_bar.updatePlayProgress(video_view.currentPosition)

            if(video_view.isPlaying && video_view.currentPosition < video_seek_bar.rightProgress) {
                postDelayed(progressTicker, 50)
            } else {
                if (video_view.isPlaying) video_view.pause()
                btn_play.setImageResource(R.mipmap.ic_play)
                video_seek_bar.setSliceBlocked(false)
                video_seek_bar.stopPlayProgress()
            }
        }
    }
}
