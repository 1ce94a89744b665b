/*
 * Builds the screen for picking a trip's location: a WebView runs a Leaflet map whose setPin
 * function reports every tap, search jump or starting pin back through the "Android" bridge into
 * the local picked state, which enables the confirm button. A search runs geocode on a background
 * thread and moves the map with flyTo through evaluateJavascript. Confirming writes the
 * coordinates, and sometimes the search text, to the trip, saves it, reschedules its reminder and
 * tears down the WebView with leaveMap before reopening the editor. After that, nameFromPin may
 * fill in a place name asynchronously.
 */
package com.example.fishingtripv10

import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale

/** Interactive Leaflet map (OpenStreetMap tiles) for placing the trip pin. */
fun MainActivity.showMap(t: Trip) {
    // Marks the map as the current screen for this trip and turns on backCallback while it shows.
    screen = Screen.MAP; current = t; backCallback.isEnabled = true
    val ctx = this
    val v = LinearLayout(ctx); v.orientation = LinearLayout.VERTICAL

    // picked holds the latest pin from the page. pickedName and namedAt hold the last successful
    // search and its coordinates, so a pin tapped later can be told apart from the searched spot.
    var picked: Pair<Double, Double>? = null
    var pickedName = ""
    var namedAt: Pair<Double, Double>? = null

    val searchRow = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(12), dp(8), dp(12), dp(4))
    }
    val search = EditText(ctx).apply {
        hint = tr("Search for a place"); setTextColor(colText); setHintTextColor(colHint)
        inputType = InputType.TYPE_CLASS_TEXT
        maxLines = 1
        backgroundTintList = tint(colAccent)
    }
    val hint = TextView(ctx).apply {
        text = tr("Tap the map to drop a pin.")
        setTextColor(colText); setPadding(dp(12), dp(6), dp(12), dp(6))
    }
    // The button starts disabled and dimmed until a pin arrives. Its real click handler is set
    // further down, because it needs the search state.
    val use: Button = filledButton(tr("Use this place")) {}; use.isEnabled = false; use.alpha = 0.5f

    val web = WebView(ctx).apply {
        @Suppress("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        // Append an app identifier to the WebView's user agent
        settings.userAgentString = settings.userAgentString + " FishingTripPlanner/1.0"
        // The page's setPin calls this for every pin, so picked always holds the most recent one.
        addJavascriptInterface(MapBridge { lat, lng ->
            picked = lat to lng
            hint.text = "\uD83D\uDCCD ${coordsLabel(ctx, lat, lng)}"
            use.isEnabled = true; use.alpha = 1f
        }, "Android")
        // Without a saved pin, the map opens at latitude 20, longitude 0 and zoom 2, and __PIN__
        // becomes empty. With a pin such as 47.5, 8.2, it centres there at zoom 12 and calls
        // setPin, which also enables the button.
        val hasPin = t.lat != null && t.lng != null
        val html = """
<!DOCTYPE html>
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1.0">
<link rel="stylesheet" href="https://cdnjs.cloudflare.com/ajax/libs/leaflet/1.9.4/leaflet.css">
<style>html, body, #map { height: 100%; margin: 0; }</style>
</head>
<body>
<div id="map"></div>
<script src="https://cdnjs.cloudflare.com/ajax/libs/leaflet/1.9.4/leaflet.js"></script>
<script>
var map = L.map('map').setView([__LAT__, __LNG__], __ZOOM__);
L.tileLayer('https://tile.openstreetmap.org/{z}/{x}/{y}.png', {
  maxZoom: 19,
  attribution: '&copy; OpenStreetMap contributors'
}).addTo(map);
var marker = null;
function setPin(lat, lng) {
  if (marker) {
    marker.setLatLng([lat, lng]);
  } else {
    marker = L.circleMarker([lat, lng], {radius: 10, color: '#1B5E20', weight: 3, fillColor: '#2E7D32', fillOpacity: 0.9}).addTo(map);
  }
  Android.picked(lat, lng);
}
function flyTo(lat, lng) {
  map.setView([lat, lng], 13);
  setPin(lat, lng);
}
map.on('click', function (e) { setPin(e.latlng.lat, e.latlng.lng); });
__PIN__
</script>
</body>
</html>
""".replace("__LAT__", (t.lat ?: 20.0).toString())
         .replace("__LNG__", (t.lng ?: 0.0).toString())
         .replace("__ZOOM__", if (hasPin) "12" else "2")
         .replace("__PIN__", if (hasPin) "setPin(${t.lat}, ${t.lng});" else "")
        loadDataWithBaseURL("https://localhost/", html, "text/html", "UTF-8", null)
    }

    val go = filledButton(tr("Go")) {
        val query = search.text.toString().trim()
        if (query.isEmpty()) return@filledButton
        hint.text = tr("Searching...")
        // Any exception from geocode is treated the same as no match. The result is applied back
        // on the UI thread.
        Thread {
            val found = try {
                geocode(query)
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                if (found == null) {
                    hint.text = tr("Couldn't find that place. Try another name or tap the map.")
                } else {
                    // The query and its coordinates are recorded before flyTo, so that the pin
                    // reported by flyTo's setPin can match namedAt in the Use handler.
                    pickedName = query; namedAt = found
                    val (lat, lng) = found
                    web.evaluateJavascript("flyTo($lat, $lng);", null)
                }
            }
        }.start()
    }
    // Zero width with weight 1 lets the field take all the width the Go button leaves.
    searchRow.addView(search, LinearLayout.LayoutParams(0, wrap, 1f))
    searchRow.addView(go)

    use.setOnClickListener {
        // Nothing happens until a pin has been picked.
        val (lat, lng) = picked ?: return@setOnClickListener
        t.lat = lat; t.lng = lng
        // A search name only fills an empty place, never replaces a typed one, and only names the
        // searched spot, not a pin tapped after it.
        if (t.place.isBlank() && pickedName.isNotBlank() && picked == namedAt) t.place = pickedName
        saveTrips(); scheduleReminder(ctx, t)
        leaveMap()
        showEditor(ctx, t)
        // A tapped pin has no name; look one up and refresh the editor if
        // it is still showing. Skip if the user already typed a place by hand.
        nameFromPin(t) {
            // The lookup can finish after the user has moved on, so the editor is redrawn only if
            // it still shows this same trip object.
            if (screen == Screen.EDITOR && current === t) showEditor(ctx, t)
        }
    }

    v.addView(
        header(tr("Pick the place"), true),
        LinearLayout.LayoutParams(match, wrap)
            .apply { setMargins(dp(12), dp(8), dp(12), 0) }
    )
    v.addView(searchRow, LinearLayout.LayoutParams(match, wrap))
    // Zero height with weight 1 gives the map all the vertical space the other rows leave.
    v.addView(web, LinearLayout.LayoutParams(match, 0, 1f))
    v.addView(hint, LinearLayout.LayoutParams(match, wrap))
    v.addView(use, LinearLayout.LayoutParams(match, wrap)
        .apply { setMargins(dp(12), 0, dp(12), dp(8)) })
    // Kept here so that leaveMap can find and destroy the WebView later.
    mapView = web
    show(v)
}

/**
 * Does nothing when no map is held, so repeated calls leave state unchanged.
 */
fun MainActivity.leaveMap() {
    val wv = mapView ?: return
    (wv.parent as? ViewGroup)?.removeView(wv)
    wv.destroy()
    mapView = null
}

/** Looks up a friendly name for a tapped pin, only if the user hasn't typed one. */
fun MainActivity.nameFromPin(t: Trip, onNamed: () -> Unit) {
    val lat = t.lat
    val lng = t.lng
    // Skips the lookup when a place is already set or either coordinate is missing.
    if (!t.place.isBlank() || lat == null || lng == null) return
    Thread {
        val resolved = placeName(lat, lng)
        val coords = String.format(Locale.US, "%.3f, %.3f", lat, lng)
        // A result equal to the three-decimal coordinate text counts as no real name. For example,
        // 47.1234, 8.4567 gives "47.123, 8.457". Locale.US keeps the decimal point a dot.
        val gotRealName = resolved != coords
        runOnUiThread {
            // The user may have typed a name or moved the pin while the lookup ran, so both are
            // checked again here.
            if (gotRealName && t.place.isBlank() && t.lat == lat && t.lng == lng) {
                t.place = resolved
                saveTrips(); scheduleReminder(this, t)
                onNamed()
            }
        }
    }.start()
}
