package com.example.fishingtripv10

class `GalleryScreenKt$$ExternalSyntheticLambda11`(
    val items: List<*>,
    val activity: MainActivity,
    val others: List<*>,
    val trip: Trip,
    val onDone: () -> Unit,
) : Runnable {
    override fun run() {
        // This forwards its captured values unchanged, in this order.
        `attachAllToTrip$lambda$86$lambda$85`(items, activity, others, trip, onDone)
    }
}
