/*
 * Lets the user reorder and extend a set of picked images in a three-column draggable grid, then
 * copies them into the app's temp folder as numbered slides before opening ToVideoActivity.
 * setupViews must run first, because it creates the adapter that both the picker callback and the
 * Next button read. Pressing Next turns the adapter's current order into paths, shows a progress
 * dialog and starts CopyImagesTask. The task clears the temp folder and copies each image, then on
 * the main thread either launches the video screen with the new paths and finishes, or shows a
 * failure toast.
 */
package com.belvatia.video.production.activity.function

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Parcelable
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.App
import com.belvatia.video.production.R
import com.belvatia.video.production.adapter.ImageAdapter
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.util.FileUtils
import com.belvatia.video.production.util.PictureUiConfig
import java.io.File
import java.util.Locale

class ImageOrderActivity : BaseActivity() {

    private lateinit var adapter: ImageAdapter

    private fun openImagePicker() {
        val selection = PictureSelector.create(this).f(com.luck.picture.lib.b1.a.q())
        selection.c(false)
        selection.b(PictureUiConfig.createImageEngine())
        selection.i(2)
        selection.j(R.style.pictureSelectStyle)
        selection.d(20)
        selection.f(2)
        selection.h(adapter.data)
        selection.a(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>) {
                // The picker's result replaces the whole list, including any drag order set in the
                // grid; wrapping it in a new ArrayList gives the adapter its own list.
                adapter.setList(ArrayList(result))
            }

            override fun onCancel() {
            }
        })
    }

    @SuppressLint("StaticFieldLeak")
    private inner class CopyImagesTask(private val dialog: Dialog) : AsyncTask<ArrayList<String>, Void, Boolean>() {

        /**
         * Only slides that copied successfully are added here; onPostExecute reads the list on the
         * main thread after doInBackground returns.
         */
        private val resultPaths: ArrayList<String> = ArrayList()

        override fun doInBackground(vararg params: ArrayList<String>): Boolean {
            val app = App.getContext()
            val tempPath = app.tempPath
            // Clear slides left over from an earlier run
            val list = File(tempPath).list()
            // File.list returns null when the folder is missing or unreadable, so cleanup is
            // skipped in that case.
            if (list != null && list.isNotEmpty()) {
                for (name in list) {
                    FileUtils.deleteFile(tempPath + "/" + name)
                }
            }
            var result = true
            for (i in params[0].indices) {
                // The index starts at 0, so the third image becomes slide_00003.jpg; Locale.US
                // keeps the digits ASCII whatever the device locale is.
                val resultPath = String.format(Locale.US, "%s/slide_%05d.jpg", tempPath, (i + 1))
                System.out.println("newPath=$resultPath")
                result = FileUtils.copyFile(params[0][i], resultPath)
                // The first failed copy stops the loop and the task returns false; slides already
                // copied stay in the folder.
                if (!result) break
                resultPaths.add(resultPath)
            }
            return result
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            dialog.dismiss()
            if (result) {
                println("onPostExecute: s")
                ToVideoActivity.start(this@ImageOrderActivity, resultPaths)
                this@ImageOrderActivity.finish()
            } else {
                println("onPostExecute: f")
                Toast.makeText(this@ImageOrderActivity, "图片处理失败！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun setupViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("图片顺序")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        val extra = intent.getParcelableArrayListExtra<Parcelable>("images")
        // A null or empty extra closes the screen before the adapter is created, so the lateinit
        // field is never read uninitialised.
        if (extra.isNullOrEmpty()) {
            Toast.makeText(this, "图片地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        topBar.addRightTextButton("添加图片", R.id.top_bar_right_text).also { button ->
            button.textSize = 12f
            button.setOnClickListener { openImagePicker() }
        }
        adapter = ImageAdapter(extra, 3)

        findViewById<RecyclerView>(R.id.recycler_image_order).apply {
            layoutManager = GridLayoutManager(this@ImageOrderActivity, 3)
            adapter = this@ImageOrderActivity.adapter
            // Dragging reorders the adapter's data, and Next copies images in that order.
            this@ImageOrderActivity.adapter.draggableModule.attachToRecyclerView(this)
        }

        findViewById<QMUIAlphaTextView>(R.id.btnNext).setOnClickListener {
            if (adapter.data.isEmpty()) {
                Toast.makeText(this, "请选择图片！", Toast.LENGTH_SHORT).show()
            } else {
                val imagePaths = FileUtils.toPathList(adapter.data)
                val progress = ProgressDialog(this)
                progress.setMessage("处理图片中...")
                progress.show()
                CopyImagesTask(progress).execute(imagePaths)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_function_image_order
    }
}
