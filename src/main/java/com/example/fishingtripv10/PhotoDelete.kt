package com.example.fishingtripv10

import android.app.RecoverableSecurityException
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import java.io.File

/** Asks for confirmation, then deletes a photo from wherever it lives. Phone gallery photos go through
 *  [deleteFromPhone]; trip, received and catch photos lose their app file and their record is updated.
 *  Session photos are plain app files. */
fun MainActivity.deleteGalleryItem(item: GalleryItem, after: () -> Unit) {
    // Only "m" and "x" keys with a uri count as phone photos. Any other key, even one with a uri,
    // takes the app-file branches below.
    val fromPhone = item.uri != null && (item.key.startsWith("m") || item.key.startsWith("x"))
    darkDialog()
        .setTitle(tr("Delete this photo?"))
        .setMessage(if (fromPhone) tr("It will be deleted from your phone gallery too.") else tr("This cannot be undone."))
        .setPositiveButton(tr("Delete")) { _, _ ->
            when {
                fromPhone -> deleteFromPhone(item, after)
                item.key.startsWith("t") -> {
                    // Keys are the prefix letter followed by the record id, so "t" + id picks out
                    // the trip photo record.
                    val p = tripPhotos.firstOrNull { "t" + it.id == item.key }
                    if (p != null) {
                        File(tripPhotoDir(), p.file).delete()
                        tripPhotos.remove(p)
                        saveTripPhotosTo(prefs, tripPhotos); scheduleSync()
                    }
                    // This runs even when no record matched, so the caller still gets its
                    // callback.
                    after()
                }
                // "k" items have no stored list, so only the file is removed.
                item.key.startsWith("k") -> { item.file?.delete(); after() }
                item.key.startsWith("r") -> {
                    val p = received.firstOrNull { "r" + it.id == item.key }
                    // Received photos are saved locally, and no sync is scheduled for them.
                    if (p != null) { File(receivedDir(), p.file).delete(); received.remove(p); saveReceivedTo(prefs, received) }
                    after()
                }
                item.key.startsWith("c") -> {
                    catches.firstOrNull { "c" + it.id == item.key }?.let { c ->
                        if (c.photo.isNotEmpty()) File(catchPhotoDir(), c.photo).delete()
                        c.photo = ""                 // photo removed; the catch entry stays
                        saveCatchesTo(prefs, catches); scheduleSync()
                    }
                    after()
                }
            }
        }
        .setNegativeButton(tr("Cancel"), null).show()
}

/** Deletes the underlying phone photo. On Android 11+ a system delete request is launched through
 *  [deleteLauncher]; older versions delete directly, falling back to the system's permission dialog
 *  when the photo isn't the app's own. */
private fun MainActivity.deleteFromPhone(item: GalleryItem, after: () -> Unit) {
    val uri = item.uri ?: return
    // This is set before any launch so the launcher's result can find it. Every path that won't
    // reach the launcher clears it.
    afterDelete = after                               // picked up by deleteLauncher once the system confirms
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent = MediaStore.createDeleteRequest(contentResolver, listOf(uri))
            deleteLauncher.launch(IntentSenderRequest.Builder(intent.intentSender).build())
        } else {
            // No launcher result comes on this path, so the pending callback is cleared and after
            // runs here, or a toast says that nothing was deleted.
            if (contentResolver.delete(uri, null, null) > 0) { afterDelete = null; after() }
            else { afterDelete = null; Toast.makeText(this, tr("Couldn't delete the photo."), Toast.LENGTH_LONG).show() }
        }
    } catch (e: RecoverableSecurityException) {
        // The exception carries the system's own permission prompt. Launching it routes the
        // outcome through deleteLauncher, as on Android 11+.
        try { deleteLauncher.launch(IntentSenderRequest.Builder(e.userAction.actionIntent.intentSender).build()) }
        catch (e2: Exception) { afterDelete = null; Toast.makeText(this, tr("Couldn't delete the photo."), Toast.LENGTH_LONG).show() }
    } catch (e: Exception) {
        afterDelete = null; Toast.makeText(this, tr("Couldn't delete the photo."), Toast.LENGTH_LONG).show()
    }
}
