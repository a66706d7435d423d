package com.belvatia.video.production.util

import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

object PictureUiConfig {

    /** The picker draws its thumbnails with Glide. */
    fun createImageEngine(): ImageEngine = ImageEngine { context, url, imageView ->
        Glide.with(context).load(url).centerCrop().into(imageView)
    }
}
