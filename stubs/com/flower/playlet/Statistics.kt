package com.flower.playlet

import android.util.Log

/** Stand-in for the analytics service (an outside service, not rebuilt here): it only logs each event. */
class Statistics {
    fun track(event: String) = Log.i("Statistics", event)
}
