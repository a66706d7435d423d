/*
 * Lets the user cycle through four rotations, turning the preview view to match. On save, the
 * video is rotated by that many quarter turns.
 */
package com.belvatia.video.production.activity.function

import android.content.Context
import android.widget.VideoView
import com.belvatia.video.production.R
import org.jetbrains.anko.startActivity

class RotateActivity : FunctionActivity() {

    /** Quarter turns clockwise. */
    private var turns = 0

    override fun getLayoutId(): Int = R.layout.activity_function_edit

    override fun setupViews() {
        if (!initEditor("视频旋转")) return
        cycleOption(listOf("旋转 0°", "旋转 90°", "旋转 180°", "旋转 270°")) {
            turns = it
            findViewById<VideoView>(R.id.video_view).rotation = it * 90f
        }
    }

    /**
     * Each quarter turn adds one transpose=1, a 90° clockwise turn. Two turns give
     * transpose=1,transpose=1, and zero turns give the null filter, which passes the frames
     * unchanged.
     */
    override fun processVideo() =
        saveVideo("ROTATE", "-i", videoPath, "-vf", List(turns) { "transpose=1" }.joinToString(",").ifEmpty { "null" })

    companion object {
        fun start(context: Context, path: String) {
            context.startActivity<RotateActivity>("videoPath" to path)
        }
    }
}
