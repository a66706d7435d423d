/*
 * Turns picked LocalMedia items into path strings and wraps file delete and copy, which report
 * success as a boolean.
 */
package com.belvatia.video.production.util

import com.luck.picture.lib.entity.LocalMedia
import java.io.File

object FileUtils {

    fun getGalleryMediaPath(media: LocalMedia): String = media.path

    fun getGalleryMediaPath(list: List<LocalMedia>): ArrayList<String> = list.mapTo(ArrayList()) { it.path }

    fun toPathList(list: List<LocalMedia>): ArrayList<String> = getGalleryMediaPath(list)

    fun deleteFile(path: String): Boolean = File(path).delete()

    /**
     * copyTo with overwrite true replaces an existing dst. Any exception, such as a missing src,
     * gives false.
     */
    fun copyFile(src: String, dst: String): Boolean {
        return try {
            File(src).copyTo(File(dst), true)
            true
        } catch (e: Exception) {
            false
        }
    }
}
