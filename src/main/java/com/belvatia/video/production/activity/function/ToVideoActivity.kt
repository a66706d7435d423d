/*
 * Encodes the slides in the app's temp folder into an MP4 as soon as the screen is set up. Other
 * screens open it through Launcher.start, which passes the path list as the "imagePaths" extra.
 */
package com.belvatia.video.production.activity.function

import android.content.Context
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.App
import com.belvatia.video.production.R
import com.belvatia.video.production.util.FileNames
import org.jetbrains.anko.startActivity

class ToVideoActivity : FunctionActivity() {

    companion object Launcher {

        fun start(context: Context, paths: ArrayList<String>) {
            context.startActivity<ToVideoActivity>("imagePaths" to paths)
        }
    }

    override fun setupViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("图片转视频")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // When this check fails, the screen shows a toast and closes before any encoding starts.
        if (!hasValidImagePaths()) {
            Toast.makeText(this, "图片地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        processVideo()
    }

    override fun processVideo() {
        println("imagePaths.size=${imagePaths.size + 1}")
        // The output goes to the app's video folder, named VID_ plus FileNames.timeStamp() plus
        // .MP4.
        val videoPath = App.getContext().videoPath + "/VID_" + FileNames.timeStamp() + ".MP4"

        val width = 480
        val height = 320
        val fps = 30F
        // The encoder reads the slide_NNNNN.jpg files that the copy task left in tempPath, not the
        // imagePaths list. Output is fixed at 480x320 and 30 fps, whatever size the source images
        // are.
        VideoEncoder.convertImagesToVideo(App.getContext().tempPath, videoPath, width, height, fps,
                createSaveCallback(videoPath, true, object : FunctionActivity.ProcessCallback {

                    override fun success() {
                        PictureSelector.create(this@ToVideoActivity).b(videoPath)
                    }

                    override fun onFailure() {

                    }
                }))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_function_to_video
    }
}
