/*
 * Screen and unit helpers: pixel width, dp and sp to pixels, and a rounded price per day.
 */
package com.belvatia.video.production.util

import android.content.Context
import java.math.BigDecimal
import java.math.RoundingMode

object AppUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is 26.25,
     * which gives 26.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, sp: Float): Int = (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    /** The price per day over a plan's days, e.g. (30, 30, 2) gives 1.00. */
    fun dailyPrice(price: Double, days: Double, scale: Int): BigDecimal =
        BigDecimal.valueOf(price).divide(BigDecimal.valueOf(days), scale, RoundingMode.HALF_UP)
}
