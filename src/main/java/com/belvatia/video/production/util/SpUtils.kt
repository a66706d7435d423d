/*
 * Reads and writes ints in the private SharedPreferences file called name; putInt saves in the
 * background through apply.
 */
package com.belvatia.video.production.util

import android.content.Context

class SpUtils(context: Context, name: String) {
    private val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
}
