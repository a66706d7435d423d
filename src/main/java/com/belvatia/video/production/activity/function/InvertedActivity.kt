/*
 * Plays the chosen video in the shared editor layout. On save, ffmpeg's reverse and areverse
 * filters run the frames and the audio backwards into a new MP4.
 */
package com.belvatia.video.production.activity.function

import android.content.Context
import com.belvatia.video.production.R
import org.jetbrains.anko.startActivity

class InvertedActivity : FunctionActivity() {

    override fun getLayoutId(): Int = R.layout.activity_function_edit

    override fun setupViews() {
        initEditor("视频倒放")
    }

    override fun processVideo() = saveVideo("REVERSE", "-i", videoPath, "-vf", "reverse", "-af", "areverse")

    companion object {
        fun start(context: Context, path: String) {
            context.startActivity<InvertedActivity>("videoPath" to path)
        }
    }
}
