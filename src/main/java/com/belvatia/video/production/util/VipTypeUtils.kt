/*
 * Maps a plan name to its index as a String, and maps it back. An unknown name gives "-1", and an
 * unknown or non-numeric type gives the default name.
 */
package com.belvatia.video.production.util

object VipTypeUtils {
    /** Index = vip type; type "0" is lifetime. */
    private val names = listOf("永久会员", "年度会员", "月度会员")

    fun toVipType(planName: String): String = names.indexOf(planName).toString()

    fun getVipTypeName(type: String?): String = names.getOrNull(type?.toIntOrNull() ?: -1) ?: "会员"
}
