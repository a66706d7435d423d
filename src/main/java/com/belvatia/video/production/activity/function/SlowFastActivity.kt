/*
 * Cycles through four playback speeds and saves the video re-timed at the chosen one.
 */
package com.belvatia.video.production.activity.function

import android.content.Context
import com.belvatia.video.production.R
import org.jetbrains.anko.startActivity

class SlowFastActivity : FunctionActivity() {

    private val speeds = listOf(0.5f, 0.75f, 1.5f, 2f)
    /**
     * Starts at 0.5 to match the first label that cycleOption shows.
     */
    private var speed = speeds[0]

    override fun getLayoutId(): Int = R.layout.activity_function_edit

    override fun setupViews() {
        if (!initEditor("视频变速")) return
        cycleOption(speeds.map { "速度 ${it}x" }) { speed = speeds[it] }
    }

    /**
     * setpts=PTS/speed shortens frame times as speed rises (2x halves them), and atempo changes
     * the audio by the same factor so the sound keeps pace.
     */
    override fun processVideo() =
        saveVideo("SPEED", "-i", videoPath, "-vf", "setpts=PTS/$speed", "-af", "atempo=$speed")

    companion object {
        fun start(context: Context, path: String) {
            context.startActivity<SlowFastActivity>("videoPath" to path)
        }
    }
}
