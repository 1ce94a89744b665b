/*
 * Checks that a launch without a saved session opens the login form on its sign-up fields, and
 * that the Log in tab adds the password-reset link.
 */
package com.example.fishingtripv10

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun signedOutStartShowsTheLoginForm() {
        val a = launch()
        assertEquals(Screen.LOGIN, a.screen)
        for (t in listOf("Welcome", "Create account", "Log in", "Show password")) assertTrue(t, a.hasText(t))
        val hints = views(a.window.decorView).filterIsInstance<android.widget.EditText>().filter { it.isShown }.map { it.hint.toString() }
        // views walks depth first, so the hints come in layout order; only shown fields count.
        assertEquals(listOf("Your name", "Email", "Choose a password"), hints)
        // The log-in tab drops the name and offers the reset.
        a.click("Log in")
        assertTrue(a.hasText("Forgot your password?"))
    }
}
