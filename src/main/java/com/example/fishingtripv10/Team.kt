package com.example.fishingtripv10

// Team name, captain, email and phone.
class Team(
    var name: String = "",
    var captain: String = "",
    var email: String = "",
    var phone: String = "",
)
