/*
 * Previews the chosen video in the shared editor layout and saves a copy without sound: -c:v copy
 * keeps the video stream as it is, and -an drops the audio.
 */
package com.belvatia.video.production.activity.function

import android.content.Context
import com.belvatia.video.production.R
import org.jetbrains.anko.startActivity

class MuteActivity : FunctionActivity() {

    override fun getLayoutId(): Int = R.layout.activity_function_edit

    override fun setupViews() {
        initEditor("视频静音")
    }

    override fun processVideo() = saveVideo("MUTE", "-i", videoPath, "-c:v", "copy", "-an")

    companion object {
        fun start(context: Context, path: String) {
            context.startActivity<MuteActivity>("videoPath" to path)
        }
    }
}
