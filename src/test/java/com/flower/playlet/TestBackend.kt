package com.flower.playlet

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in on a free port of 127.0.0.1 and points the app's client at it. */
fun startBackend() = BackendServer(0).also { System.setProperty("api.base", "http://127.0.0.1:${it.port}/") }

/** Lets every pending request answer and runs what the answers post to the main thread. */
fun settle() = repeat(8) {
    Api.executor.submit {}.get()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts of the shown TextViews under view. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
