package com.example.fishingtripv10

// === Team.kt — team and captain details ===
// Team name, captain, email and phone.
class Team(
    var name: String = "",
    var captain: String = "",
    var email: String = "",
    var phone: String = "",
)
