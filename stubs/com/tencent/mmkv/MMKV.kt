package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

/**
 * Stand-in for Tencent's MMKV, whose native library loads only on an Android device: the members this app
 * calls, kept in a properties file in the app's files folder.
 */
class MMKV private constructor(private val file: File) {
    private val values = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    fun encode(key: String, value: Boolean) = put(key, value.toString())

    fun encode(key: String, value: Int) = put(key, value.toString())

    fun encode(key: String, value: String) = put(key, value)

    fun decodeBool(key: String, defaultValue: Boolean = false) = values.getProperty(key)?.toBoolean() ?: defaultValue

    fun decodeInt(key: String, defaultValue: Int = 0) = values.getProperty(key)?.toInt() ?: defaultValue

    fun decodeString(key: String): String? = values.getProperty(key)

    private fun put(key: String, value: String): Boolean {
        values.setProperty(key, value)
        file.outputStream().use { values.store(it, null) }
        // Always true here, and a failed write throws instead; MMKV's encode reports a failed
        // write by returning false.
        return true
    }

    companion object {
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv").apply { mkdirs() }
            default = MMKV(File(dir, "mmkv.default"))
            return dir.path
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = checkNotNull(default) { "MMKV.initialize was not called" }
    }
}
