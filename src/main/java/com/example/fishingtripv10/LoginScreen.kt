package com.example.fishingtripv10

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.InputType
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

// Minimum password length, explained up front and checked locally before
// making a network call.
const val MIN_PASSWORD = 8

/**
 * The entry screen when you're signed out: create an account or log in.
 *
 * [startWithLogin] opens on the "Log in" tab instead of "Create account".
 */
fun MainActivity.showLogin(startWithLogin: Boolean = false) {
    screen = Screen.LOGIN; current = null; backCallback.isEnabled = true

    // Create account is the default tab unless startWithLogin is true.
    var isSignUp = !startWithLogin
    var showPassword = false   // the password field starts hidden

    val root = vertical().apply {
        setPadding(dp(20), dp(28), dp(20), dp(24))
    }

    // Logo and welcome text sit above the card; the card holds only the tabs
    // and the form.
    root.addView(GoldLogoView(this@showLogin), LinearLayout.LayoutParams(dp(190), dp(130)).apply {
        gravity = Gravity.CENTER_HORIZONTAL
    })
    root.addView(TextView(this@showLogin).apply {
        text = tr("Welcome")
        textSize = 26f; setTypeface(typeface, Typeface.BOLD)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        // Space between the logo and the title.
        setPadding(0, dp(12), 0, dp(4))
    })
    root.addView(TextView(this@showLogin).apply {
        text = tr("Plan your trips and share them with your fishing friends.")
        textSize = 15f; setTextColor(colHint); gravity = Gravity.CENTER
        setLineSpacing(0f, 1.2f)
    })

    val card = sectionCard(root, "")
    card.getChildAt(0).visibility = View.GONE        // no empty title row above the tabs

    // Two tabs: create an account or log in.
    val tabs = LinearLayout(this@showLogin).apply {
        orientation = LinearLayout.HORIZONTAL
        // Translucent pill behind the tabs.
        val pill = faded(colBg, 0x99)
        background = roundedBox(pill, faded(colAccent, 0x40), 24, 1)
        setPadding(dp(4), dp(4), dp(4), dp(4))
    }
    fun tab(text: String) = TextView(this@showLogin).apply {
        this.text = text; textSize = 15f; setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER; minHeight = dp(44)
    }
    val signUpTab = tab(tr("Create account"))
    val logInTab = tab(tr("Log in"))
    // Zero width with weight 1 gives the two tabs equal widths, whatever their label lengths.
    tabs.addView(signUpTab, LinearLayout.LayoutParams(0, wrap, 1f))
    tabs.addView(logInTab, LinearLayout.LayoutParams(0, wrap, 1f))
    card.addView(tabs, LinearLayout.LayoutParams(match, wrap).apply { bottomMargin = dp(10) })

    // One form whose fields change with the tab: "Your name" appears only while
    // creating an account, and the password hint switches. Built once, shown/hidden.
    fun input(hint: String, type: Int, autofill: String): EditText =
        loginField(card, hint, type, autofill)

    val nameInput = input(tr("Your name"), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS, "name")
    val emailInput = input(tr("Email"), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "emailAddress")
    val passwordInput = input(tr("Password"), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, "password")

    // Show / hide the password.
    val showHide = TextView(this@showLogin).apply {
        textSize = 14f; setTypeface(typeface, Typeface.BOLD); setTextColor(colAccent)
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        minHeight = dp(44); setPadding(dp(8), 0, dp(4), 0)
        setOnClickListener {
            showPassword = !showPassword
            updateShow(passwordInput, showPassword, this)
        }
    }
    updateShow(passwordInput, showPassword, showHide)    // sets initial "Show password"

    // The password rule, shown only while creating an account.
    val rule = TextView(this@showLogin).apply {
        text = tr("At least %s characters.", MIN_PASSWORD); textSize = 13f; setTextColor(colHint)
    }
    card.addView(LinearLayout(this@showLogin).apply {
        orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        addView(rule, LinearLayout.LayoutParams(0, wrap, 1f))
        addView(showHide)
    })

    // Where errors and status messages appear, under the fields.
    val message = TextView(this@showLogin).apply {
        textSize = 14f; setLineSpacing(0f, 1.2f); setPadding(0, dp(8), 0, 0)
        visibility = View.GONE
    }
    fun say(text: String, bad: Boolean) {
        message.text = text
        message.setTextColor(if (bad) colDanger else colBright)
        message.visibility = View.VISIBLE
    }
    card.addView(message)

    // The main action — its text and purpose follow the tab.
    val action = filledButton("", {})
    add(card, action, match)

    // "Forgot your password?" — hidden while creating an account. It needs the
    // email first, then asks the backend to send a reset link.
    val forgotButton = textButton(tr("Forgot your password?"), colAccent, {})
    add(card, forgotButton, match)

    fun render() {
        // The active tab is a filled accent pill, the other is bare text.
        for ((view, active) in listOf(signUpTab to isSignUp, logInTab to !isSignUp)) {
            view.background = if (active) buttonBox(20) else null
            view.setTextColor(if (active) colOnAccent else colText)
        }
        nameInput.visibility = if (isSignUp) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE, so the row keeps its height.
        rule.visibility = if (isSignUp) View.VISIBLE else View.INVISIBLE
        passwordInput.hint = if (isSignUp) tr("Choose a password") else tr("Password")
        // Choosing a password and entering one use different autofill hints; set
        // here so the hint follows the mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordInput.setAutofillHints(
                if (isSignUp) "newPassword" else "password"
            )
        }
        action.text = if (isSignUp) tr("Create account") else tr("Log in")
        // Hidden while creating an account.
        forgotButton.visibility = if (isSignUp) View.GONE else View.VISIBLE
        message.visibility = View.GONE
    }
    signUpTab.setOnClickListener { isSignUp = true; render() }
    logInTab.setOnClickListener { isSignUp = false; render() }
    // Applies the starting tab before the screen is shown; both tab clicks call this same
    // function.
    render()

    // The action is a network request, so it's disabled and changes label while
    // in flight.
    fun busy(on: Boolean) {
        // The button is dimmed as well as disabled, so a second tap cannot send another request
        // while one is running.
        action.isEnabled = !on; action.alpha = if (on) 0.6f else 1f
        // Turning busy off calls render(), which restores the action label but also hides the
        // message, so anything said before busy(false) is cleared.
        if (on) action.text = tr("Please wait...") else render()
    }

    action.setOnClickListener {
        val name = nameInput.text.toString().trim()
        val email = emailInput.text.toString().trim()
        // The password is not trimmed, so leading or trailing spaces count as characters.
        val password = passwordInput.text.toString()
        when {
            isSignUp && name.isBlank() -> { say(tr("Type your name."), true); return@setOnClickListener }
            !looksLikeEmail(email) -> { say(tr("That email address doesn't look right."), true); return@setOnClickListener }
            // In sign-up mode the length rule runs first; in log-in mode only an empty password is
            // rejected, so existing accounts with shorter passwords can still log in.
            isSignUp && password.length < MIN_PASSWORD ->
                { say(tr("The password needs at least %s characters.", MIN_PASSWORD), true); return@setOnClickListener }
            password.isEmpty() -> { say(tr("Type your password."), true); return@setOnClickListener }
        }
        hideKeyboard(passwordInput)
        busy(true)
        // signUp returns false when the account still needs email confirmation; signIn's result is
        // not used, so loggedIn becomes true once signIn returns.
        var loggedIn = false
        online(
            work = {
                if (isSignUp) loggedIn = Backend.signUp(name, email, password)
                else { Backend.signIn(email, password); loggedIn = true }
            },
            failed = { busy(false) },
            done = {
                busy(false)
                if (loggedIn) {
                    // Only reached when the backend reports a logged-in session; otherwise the
                    // form switches to the log-in tab and waits for confirmation.
                    afterLogin()
                } else {
                    // Switch to the log-in tab first; render() hides the message,
                    // so it is shown afterwards.
                    isSignUp = false; render()
                    // This must come after render(), because render() hides the message view.
                    say(tr("We sent a confirmation link to %s. Open it, then log in here.", email), false)
                }
            },
        )
    }

    // The reset only needs the email.
    forgotButton.setOnClickListener {
        val email = emailInput.text.toString().trim()
        if (!looksLikeEmail(email)) {
            // The reset is never requested without a valid-looking email in the field above.
            say(tr("Type your email above first."), true)
            return@setOnClickListener
        }
        online(work = { Backend.resetPassword(email) }, done = {
            say(tr("We sent you an email with a link to choose a new password."), false)
        })
    }

    // The whole column is wrapped in a ScrollView so the form can still be scrolled when it is
    // taller than the screen.
    show(ScrollView(this@showLogin).apply { addView(root) })
}

/** Show or hide what's typed in [field], keeping the cursor where it was. */
private fun updateShow(field: EditText, show: Boolean, button: TextView) {
    // Changing inputType moves the cursor to the start. selectionEnd is saved here and restored
    // below, and it is -1 when the field has no selection, hence the clamp to 0.
    val at = field.selectionEnd
    field.inputType = InputType.TYPE_CLASS_TEXT or
        if (show) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        else InputType.TYPE_TEXT_VARIATION_PASSWORD
    // Switching a field to a password type makes Android apply a monospace font, so the default is
    // set again to keep the font the same whether the password is shown or hidden.
    field.typeface = Typeface.DEFAULT
    field.setSelection(at.coerceAtLeast(0))
    button.text = if (show) tr("Hide password") else tr("Show password")
}

/** After signing in: remember the name, sync, greet, and go home. */
fun MainActivity.afterLogin() {
    // A blank backend name leaves any saved owner_name unchanged.
    if (Backend.name.isNotBlank()) {
        prefs.edit().putString("owner_name", Backend.name).apply()
    }
    loadSharedCache()
    syncTrips()
    // syncMedia runs only after pullShared finishes, in its callback.
    pullShared { syncMedia() }
    registerPush(); scheduleFriendAlertChecks(this)
    Toast.makeText(this, tr("Welcome, %s!", ownerName()), Toast.LENGTH_SHORT).show()
    showHome()
}

/**
 * An empty string does not match, so an empty email field is rejected here too.
 */
private fun looksLikeEmail(s: String) = Patterns.EMAIL_ADDRESS.matcher(s).matches()

/** Dismiss the keyboard. */
private fun MainActivity.hideKeyboard(field: View) {
    val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    im.hideSoftInputFromWindow(field.windowToken, 0)
}

/**
 * A labelled input on the sign-in form. [autofill] is the Android autofill hint
 * — it lets the OS offer, generate, and save credentials; it has no effect
 * below API 26, so it's only set on API 26 and above.
 */
private fun MainActivity.loginField(
    root: LinearLayout, hint: String, type: Int, autofill: String,
): EditText = EditText(this).apply {
    this.hint = hint; inputType = type; textSize = 16f
    setTextColor(colText); setHintTextColor(colHint)
    backgroundTintList = tint(colAccent); setSingleLine()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setAutofillHints(autofill)
}.also { root.addView(it, LinearLayout.LayoutParams(match, wrap).apply { topMargin = dp(6) }) }
