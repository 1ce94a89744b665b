/*
 * Holds one person's id, name, email, status and optional since text.
 */
package com.example.fishingtripv10

internal class Person(val id: String, val name: String, val email: String, val status: String, val since: String = "")
