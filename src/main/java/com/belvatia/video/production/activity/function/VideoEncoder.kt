package com.belvatia.video.production.activity.function

import ffmpeg.FFmpeg
import ffmpeg.OnEditorListener
import java.io.File

object VideoEncoder {

    /**
     * Turns dir/slide_00001.jpg, slide_00002.jpg, ... into a video that shows each slide for a second.
     * Each slide is an input of its own, so ffmpeg reads it by its content (a PNG named .jpg too).
     */
    fun convertImagesToVideo(dir: String, out: String, width: Int, height: Int, fps: Float, listener: OnEditorListener) {
        val slides = File(dir).listFiles { f -> f.name.matches(Regex("slide_\\d{5}\\.jpg")) }.orEmpty().sortedBy { it.name }
        val fit = "scale=$width:$height:force_original_aspect_ratio=decrease,pad=$width:$height:(ow-iw)/2:(oh-ih)/2,setsar=1,format=yuv420p"
        FFmpeg.execute(
            slides.flatMap { listOf("-loop", "1", "-t", "1", "-i", it.path) } + listOf(
                "-filter_complex",
                slides.indices.joinToString("") { "[$it:v]$fit[v$it];" } +
                    slides.indices.joinToString("") { "[v$it]" } + "concat=n=${slides.size}:v=1:a=0",
                "-r", "$fps", out
            ), listener
        )
    }
}
