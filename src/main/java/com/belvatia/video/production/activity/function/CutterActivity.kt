/*
 * Keeps ToGifActivity's range bar and player under a new title, and overrides processVideo so that
 * the chosen range is saved as an MP4 through saveVideo.
 */
package com.belvatia.video.production.activity.function

import android.content.Context
import kotlinx.android.synthetic.main.activity_function_to_gif.*
import org.jetbrains.anko.startActivity

/** The GIF screen's range bar and player, saving the range as a video. */
class CutterActivity : ToGifActivity() {

    override fun setupViews() {
        super.setupViews()
        top_bar.setTitle("视频剪切")
    }

    override fun processVideo() {
        val left = video_seek_bar.leftProgress
        // Bar values are read as milliseconds: left 2500 and right 7500 give -ss 2.5 and -t 5.0.
        saveVideo("CUT", "-ss", "${left / 1000f}", "-i", videoPath, "-t", "${(video_seek_bar.rightProgress - left) / 1000f}")
    }

    companion object {
        fun start(context: Context, path: String) {
            context.startActivity<CutterActivity>("videoPath" to path)
        }
    }
}
