package com.belvatia.video.production.activity.function

import ffmpeg.FFmpeg
import ffmpeg.OnEditorListener

object VideoEncoder {

    /** Turns dir/slide_00001.jpg, slide_00002.jpg, ... into a video that shows each slide for a second. */
    fun convertImagesToVideo(dir: String, out: String, width: Int, height: Int, fps: Float, listener: OnEditorListener) {
        FFmpeg.execute(
            listOf(
                "-framerate", "1", "-i", "$dir/slide_%05d.jpg",
                "-vf", "scale=$width:$height:force_original_aspect_ratio=decrease,pad=$width:$height:(ow-iw)/2:(oh-ih)/2,format=yuv420p",
                "-r", "$fps", out
            ), listener
        )
    }
}
