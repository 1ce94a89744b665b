package com.example.fishingtripv10

// Placeholder until the catches issue: Screen.CATCHES, my biggest catches.
fun MainActivity.showCatches() = showHome()
