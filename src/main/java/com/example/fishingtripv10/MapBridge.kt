package com.example.fishingtripv10

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** The map page's `Android` object: its `Android.picked(lat, lng)` hands the pin to the screen. */
class MapBridge(private val onPicked: (Double, Double) -> Unit) {
    // The page calls in on a WebView thread; the views are touched on the UI thread.
    @JavascriptInterface
    fun picked(lat: Double, lng: Double) {
        Handler(Looper.getMainLooper()).post { onPicked(lat, lng) }
    }
}
