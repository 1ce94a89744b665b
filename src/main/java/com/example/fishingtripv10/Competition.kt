package com.example.fishingtripv10

// A fishing competition: event details, the entered teams and the event stopwatch state.
class Competition(
    val id: String,
    var title: String = "",
    var date: String = "",
    var time: String = "08:00",
    var venue: String = "",
    var type: Int = 0,
    var maxTeams: Int = 10,
    var orgName: String = "",
    var orgEmail: String = "",
    var orgPhones: String = "",
    var info: String = "",
    val teams: MutableList<Team> = mutableListOf(),
    var received: Boolean = false,
    var online: Boolean = false,
    var invitedMe: Boolean = false,
    var archive: Boolean = false,
    var results: String = "",
    var durMin: Int = 240,          // duration, minutes
    // stopwatch state
    var swBase: Long = 0,
    var swResumed: Long = 0,
    var swStartEpoch: Long = 0,
    var swDone: Boolean = false,
    val swCatches: MutableList<Long> = mutableListOf(),
    val swClocks: MutableList<Long> = mutableListOf())
