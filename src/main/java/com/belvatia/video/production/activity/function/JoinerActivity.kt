/*
 * Previews the first clip from the videoPaths extra and lists every clip's file name in the option
 * label. On save, it writes an ffmpeg concat list to the temp folder, and saveVideo joins the
 * clips from that list.
 */
package com.belvatia.video.production.activity.function

import android.content.Context
import android.view.View
import android.widget.TextView
import com.belvatia.video.production.App
import com.belvatia.video.production.R
import org.jetbrains.anko.startActivity
import java.io.File

class JoinerActivity : FunctionActivity() {

    private val videoPaths: ArrayList<String> by lazy { intent.getStringArrayListExtra("videoPaths") ?: ArrayList() }

    override fun getLayoutId(): Int = R.layout.activity_function_edit

    override fun setupViews() {
        // At least two existing files are needed; otherwise initEditor shows the error and closes
        // the screen.
        val valid = videoPaths.size > 1 && videoPaths.all { File(it).isFile }
        if (!initEditor("视频拼接", videoPaths.firstOrNull() ?: "", valid)) return
        findViewById<TextView>(R.id.tv_option).apply {
            visibility = View.VISIBLE
            text = videoPaths.joinToString("\n") { File(it).name }
        }
    }

    /** Joins the clips in the order they were picked, through ffmpeg's concat list. */
    override fun processVideo() {
        // The same file name is used on every save, so each save overwrites the previous list.
        val list = File(App.getContext().tempPath, "join.txt")
        // Each single quote in a path is written as '\'' so that the quoted entry stays one path,
        // e.g. a'b becomes file 'a'\''b'.
        list.writeText(videoPaths.joinToString("\n") { "file '" + it.replace("'", "'\\''") + "'" })
        saveVideo("JOIN", "-f", "concat", "-safe", "0", "-i", list.path)
    }

    companion object {
        fun start(context: Context, paths: ArrayList<String>) {
            context.startActivity<JoinerActivity>("videoPaths" to paths)
        }
    }
}
