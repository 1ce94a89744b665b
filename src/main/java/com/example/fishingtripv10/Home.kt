package com.example.fishingtripv10

// Placeholder until the home issue: the start page and the account page.
fun MainActivity.showHome() {
    screen = Screen.HOME; current = null; backCallback.isEnabled = false
    val root = vertical()
    root.add(header(tr("Hi, %s", ownerName()), false))
    show(root)
}

fun MainActivity.showAccount() = showHome()
