/*
 * Turns CcActivity's clip-and-crop screen into a whole-video crop. It sets clipsRange to false and
 * hides the range bar, both time labels and the length label. start passes the chosen path as the
 * videoPath extra.
 */
package com.belvatia.video.production.activity.function

import android.content.Context
import android.view.View
import kotlinx.android.synthetic.main.activity_function_cc.*
import org.jetbrains.anko.startActivity

/** The clip-and-crop screen without the range bar: the whole video is cropped. */
class CroperActivity : CcActivity() {

    override val clipsRange = false

    override fun setupViews() {
        super.setupViews()
        topbar.setTitle("视频裁剪")
        for (view in listOf(video_seek_bar, tv_time1, tv_time2, tv_video_cutter_time)) view.visibility = View.GONE
    }

    companion object {
        fun start(context: Context, path: String) {
            context.startActivity<CroperActivity>("videoPath" to path)
        }
    }
}
