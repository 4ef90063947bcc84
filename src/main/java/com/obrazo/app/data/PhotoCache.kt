/*
 * Keeps photo bytes as one file per date string in a photo_cache folder under the app's private
 * files directory. Each operation resolves its path through cacheFile and swallows exceptions: a
 * failed read returns null, and a failed write or delete silently does nothing.
 */
package com.obrazo.app.data

import android.content.Context
import java.io.File

object PhotoCache {
    private const val DIR = "photo_cache"
    private const val EXT = ".img"

    /**
     * The date string becomes the file name, so a date d maps to photo_cache/d.img.
     */
    private fun cacheFile(context: Context, date: String): File {
        return File(File(context.filesDir, DIR), "$date$EXT")
    }

    fun get(context: Context, date: String): ByteArray? {
        return try {
            val f = cacheFile(context, date)
            if (f.exists()) f.readBytes() else null
        } catch (_: Exception) {
            null
        }
    }

    fun put(context: Context, date: String, bytes: ByteArray) {
        try {
            val dir = cacheFile(context, date).parentFile
            // The folder is created before the first write because writeBytes fails when the
            // folder is missing.
            if (dir != null && !dir.exists()) dir.mkdirs()
            cacheFile(context, date).writeBytes(bytes)
        } catch (_: Exception) {
            // ignore
        }
    }

    fun remove(context: Context, date: String) {
        try {
            val f = cacheFile(context, date)
            if (f.exists()) f.delete()
        } catch (_: Exception) {
            // ignore
        }
    }

    fun clearAll(context: Context) {
        try {
            val dir = File(context.filesDir, DIR)
            // listFiles returns null when the folder does not exist, so clearing a never-used
            // cache does nothing. The folder itself is kept.
            dir.listFiles()?.forEach { it.delete() }
        } catch (_: Exception) {
            // ignore
        }
    }
}
