package com.example.fishingtripv10

import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast
import java.io.File
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONObject

// ---- Competition JSON: every field by its name. The same object is a shared competition file. ----
fun competitionToJson(c: Competition): JSONObject {
    val teams = JSONArray()
    for (t in c.teams) teams.put(
        JSONObject().put("name", t.name).put("captain", t.captain).put("email", t.email).put("phone", t.phone)
    )
    return JSONObject().put("id", c.id).put("title", c.title).put("date", c.date).put("time", c.time)
        .put("venue", c.venue).put("type", c.type).put("maxTeams", c.maxTeams)
        .put("orgName", c.orgName).put("orgEmail", c.orgEmail).put("orgPhones", c.orgPhones)
        .put("info", c.info).put("teams", teams).put("received", c.received).put("online", c.online)
        .put("invitedMe", c.invitedMe).put("archive", c.archive).put("results", c.results)
        .put("durMin", c.durMin).put("swBase", c.swBase).put("swResumed", c.swResumed)
        .put("swStartEpoch", c.swStartEpoch).put("swDone", c.swDone)
        .put("swCatches", JSONArray(c.swCatches)).put("swClocks", JSONArray(c.swClocks))
}

/** Throws when the object has no id, so a file without one is no competition. */
fun competitionFromJson(o: JSONObject): Competition {
    val id = o.getString("id")
    require(id.isNotBlank())
    val teams = o.optJSONArray("teams") ?: JSONArray()
    val catches = o.optJSONArray("swCatches") ?: JSONArray()
    val clocks = o.optJSONArray("swClocks") ?: JSONArray()
    return Competition(
        id = id, title = o.optString("title"), date = o.optString("date"),
        time = o.optString("time", "08:00"), venue = o.optString("venue"), type = o.optInt("type", 0),
        maxTeams = o.optInt("maxTeams", 10), orgName = o.optString("orgName"),
        orgEmail = o.optString("orgEmail"), orgPhones = o.optString("orgPhones"), info = o.optString("info"),
        teams = MutableList(teams.length()) { i ->
            val t = teams.getJSONObject(i)
            Team(t.optString("name"), t.optString("captain"), t.optString("email"), t.optString("phone"))
        },
        received = o.optBoolean("received"), online = o.optBoolean("online"),
        invitedMe = o.optBoolean("invitedMe"), archive = o.optBoolean("archive"),
        results = o.optString("results"), durMin = o.optInt("durMin", 240),
        swBase = o.optLong("swBase"), swResumed = o.optLong("swResumed"),
        swStartEpoch = o.optLong("swStartEpoch"), swDone = o.optBoolean("swDone"),
        swCatches = MutableList(catches.length()) { catches.getLong(it) },
        swClocks = MutableList(clocks.length()) { clocks.getLong(it) },
    )
}

// ---- Competition persistence ----
fun saveCompetitionsTo(prefs: SharedPreferences, list: List<Competition>) {
    val arr = JSONArray()
    for (c in list) arr.put(competitionToJson(c))
    prefs.edit().putString("competitions", arr.toString()).apply()
}

/** Any malformed entry empties the whole list, as for trips. */
fun loadCompetitionsFrom(prefs: SharedPreferences): MutableList<Competition> {
    val raw = prefs.getString("competitions", null) ?: return mutableListOf()
    return try {
        val arr = JSONArray(raw)
        MutableList(arr.length()) { competitionFromJson(arr.getJSONObject(it)) }
    } catch (_: Exception) { mutableListOf() }
}

/**
 * A competition's photo folder, filesDir/competitions/<id>, not created here. Separators and dots
 * are removed, so the id stays a single folder name.
 */
fun MainActivity.competitionDir(c: Competition): File =
    File(filesDir, "competitions/" + c.id.replace(Regex("[^A-Za-z0-9-]"), ""))

/** The photos of every stored competition, dated by the competition's day. */
fun MainActivity.competitionGalleryItems(): List<GalleryItem> = competitions.flatMap { c ->
    val day = parseDay(c.date)?.timeInMillis
    (competitionDir(c).listFiles() ?: emptyArray()).filter { it.isFile }.sortedBy { it.name }.map { f ->
        GalleryItem(
            "k${c.id}/${f.name}", null, f, day ?: f.lastModified(), false, c.title,
            c.venue.ifBlank { "–" }, c.orgName.ifBlank { if (c.received) tr("Unknown") else ownerName() },
            c.received,
        )
    }
}

/** Stores [c] as received, in place of an earlier received copy [old]. UI thread only. */
private fun MainActivity.keepReceived(c: Competition, old: Competition?) {
    c.received = true
    if (old != null) competitions[competitions.indexOf(old)] = c else competitions.add(c)
    saveCompetitionsTo(prefs, competitions)
}

/** Imports a competition file (its JSON object). Called on a worker thread. */
fun MainActivity.importCompetitionFrom(uri: Uri) {
    val c = try {
        contentResolver.openInputStream(uri)?.use { readLimited(it, 1_000_000) }
            ?.let { competitionFromJson(JSONObject(it.toString(Charsets.UTF_8))) }
    } catch (e: Exception) { null }
    runOnUiThread {
        val old = competitions.firstOrNull { it.id == c?.id }
        val text = when {
            c == null -> tr("That file is not a competition invitation.")
            old != null && !old.received -> tr("This competition is already yours.")
            else -> {
                keepReceived(c, old)
                if (old == null) tr("Invitation added to your competitions.") else tr("Invitation updated.")
            }
        }
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }
}

/** Hands each file entry of the zip at [uri] to [each], with the stream positioned on it. */
private fun MainActivity.eachZipEntry(uri: Uri, each: (String, ZipInputStream) -> Unit) {
    contentResolver.openInputStream(uri)?.use { input ->
        ZipInputStream(input).use { z ->
            var e = z.nextEntry
            while (e != null) {
                if (!e.isDirectory) each(e.name, z)
                e = z.nextEntry
            }
        }
    }
}

/**
 * Imports a competition package (zip: competition.json and its photos). Called on a worker thread;
 * false when the file is no such package, so it can be tried as a shared photo.
 */
fun MainActivity.importCompetitionPackage(uri: Uri): Boolean {
    // First pass: the competition. The stream is used up, so the photos take a second pass.
    var json: String? = null
    try {
        eachZipEntry(uri) { name, z ->
            if (name == "competition.json") json = readLimited(z, 1_000_000)?.toString(Charsets.UTF_8)
        }
    } catch (e: Exception) { return false }
    val c = try { competitionFromJson(JSONObject(json ?: return false)) } catch (e: Exception) { return false }
    // Read off the UI thread like importFrom's duplicate check; my own competition is left untouched.
    if (competitions.any { it.id == c.id && !it.received }) {
        runOnUiThread { Toast.makeText(this, tr("This competition is already yours."), Toast.LENGTH_LONG).show() }
        return true
    }
    val dir = competitionDir(c).apply { mkdirs() }
    var count = 0
    try {
        eachZipEntry(uri) { name, z ->
            // Only the entry's last name part is kept, so nothing is written outside the folder.
            val file = name.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
            if (name == "competition.json" || file.isEmpty() || file.startsWith(".")) return@eachZipEntry
            val bytes = readLimited(z, 25_000_000) ?: return@eachZipEntry
            File(dir, file).writeBytes(bytes)
            count++
        }
    } catch (e: Exception) {
        runOnUiThread { Toast.makeText(this, tr("Couldn't save the photo."), Toast.LENGTH_LONG).show() }
        return true
    }
    runOnUiThread {
        keepReceived(c, competitions.firstOrNull { it.id == c.id })
        Toast.makeText(this, tr("Competition with %s photos added.", count), Toast.LENGTH_LONG).show()
        // Its photos are a colleague's, as after a shared photo's import.
        galleryFilter = 2
        showGallery()
    }
    return true
}
