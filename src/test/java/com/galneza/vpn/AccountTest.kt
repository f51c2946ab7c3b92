/*
 * Robolectric tests that drive MainActivity through AppDriver against Backend.stub. They check
 * sign-in and restore after a restart, the 30-second refresh, logout, paying for and cancelling a
 * plan, the devices and link sheets, sign-in error toasts and copying the name. Each test signs in
 * with an email made unique by nanoTime, so backend traffic and payments never carry over between
 * tests. Texts are matched as uppercased RU strings, because the UI uppercases what it shows.
 */
package com.galneza.vpn

import android.accounts.Account
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galneza.vpn.data.RU
import com.galneza.vpn.data.Session
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class AccountTest {
    /**
     * Declared before the rule, so the stub starts and sets its system properties before the
     * activity launches and the app reads them.
     */
    private val backend = Backend.stub
    @get:Rule val rule = appRule()
    private val app = AppDriver(rule)
    private val email = "user${System.nanoTime()}@example.com"

    private fun signedIn() {
        // Sign-in is reached from the Profile tab. signIn returns only once the email is shown.
        app.click(RU.profile.uppercase())
        app.signIn(email)
    }

    @Test fun signInShowsTheFreePlanAndARestartRestoresIt() {
        signedIn()
        assertTrue(app.shown(RU.standard.uppercase()))
        assertEquals(email, Session.name)
        // 2_684_354_560 bytes is 2.5 × 1024³. Against the free plan's 10 GB, Home should show 2.50
        // of 10.00 GB and 75% left.
        backend.addTraffic(email, 2_684_354_560)   // 2.5 GB
        // Recreating the activity checks that the session and its traffic are restored, not just
        // kept in memory.
        rule.activityRule.scenario.recreate()
        app.click(RU.home.uppercase())
        app.waitText("2.50")
        assertTrue(app.shown("/ 10.00 GB"))
        assertTrue(app.shown("75%"))
        app.click(RU.profile.uppercase())
        assertTrue(app.shown(email))
    }

    @Test fun signedInAccountRefreshesEvery30Seconds() {
        signedIn()
        backend.addTraffic(email, 1_073_741_824)
        // Advancing the compose clock by 30 s triggers the refresh, and the added 1_073_741_824
        // bytes (1024³) appear as 1.00.
        rule.mainClock.advanceTimeBy(30_000)
        app.waitText("1.00")
    }

    @Test fun logoutForgetsTheAccount() {
        signedIn()
        // On Profile, the textless buttons are copy at index 0 and logout at index 1.
        app.iconButton(1)   // logout
        app.waitText(RU.googleBtn.uppercase())
        assertNull(Session.token)
        // Besides Session, the stored token in the gigabit_session preferences must be gone too.
        val prefs = rule.activity.getSharedPreferences("gigabit_session", Context.MODE_PRIVATE)
        assertNull(prefs.getString("token", null))
    }

    @Test fun paidPlanNeedsPaymentThenShowsOnHomeAndProfile() {
        signedIn()
        app.click(RU.subscription.uppercase())
        app.waitText(RU.benefitsPlusTitle.uppercase())
        // click takes the last matching node, which is the Plus card's button. Before markPaid,
        // the backend refuses the activation with a "payment required" toast.
        app.click(RU.activate.uppercase())
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.contains("payment required") == true }
        backend.markPaid(email)
        app.click(RU.activate.uppercase())
        app.waitText("30 ${RU.days.uppercase()}")
        assertTrue(app.shown(RU.planPlus.uppercase()))
        app.click(RU.home.uppercase())
        // Plus has no traffic cap, so Home switches to the unlimited label.
        assertTrue(app.shown(RU.unlimited.uppercase()))
    }

    @Test fun billingShowsThePlanAndCancelBringsFreeBack() {
        signedIn()
        backend.markPaid(email)
        app.click(RU.subscription.uppercase())
        app.waitText(RU.planStart.uppercase())
        // Index 0 is the first activate button, the one on the Start card.
        rule.onAllNodes(hasText(RU.activate.uppercase()) and hasClickAction())[0].performClick()
        app.waitText("30 ${RU.days.uppercase()}")
        app.click(RU.billingManagement.uppercase())
        app.waitText(RU.active.uppercase())
        // The expected date is now plus 30 days of 86_400_000 ms each, formatted as dd.MM.yyyy,
        // matching the billing sheet's next-payment date.
        val date = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() + 30L * 86_400_000))
        assertTrue(app.shown(date))
        // From billing, the subscription button opens the plan sheet again; closing it returns to
        // the account screen.
        app.click(RU.subscription.uppercase())   // change plan
        app.waitText(RU.benefitsPlusTitle.uppercase())
        app.click(RU.close.uppercase())
        app.click(RU.billingManagement.uppercase())
        app.click(RU.cancelSub.uppercase())
        // After cancelling, the plan reads as standard and the billing sheet has closed.
        app.waitText(RU.standard.uppercase())
        assertFalse("the sheet closes", app.shown(RU.cancelSub.uppercase()))
    }

    @Test fun devicesShowThisPhoneAndOpenTheLinkSheet() {
        signedIn()
        app.click(RU.devices.uppercase())
        app.waitText(RU.thisDevice.uppercase())
        assertTrue(app.shown(RU.inNetwork.uppercase()))
        app.click(RU.addDevice.uppercase())
        app.waitText(RU.linkDeviceDesc)
        // The link sheet replaces the devices sheet instead of stacking on top of it.
        assertFalse(app.shown(RU.thisDevice.uppercase()))
    }

    @Test fun signInErrorsEndAsTheCodeSays() {
        app.click(RU.profile.uppercase())
        app.click(RU.googleBtn.uppercase())
        // A cancelled sign-in shows no toast. Any other status code is shown in the toast with its
        // number.
        app.signInResult(Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        assertNull("a cancel is silent", ShadowToast.getTextOfLatestToast())
        app.click(RU.googleBtn.uppercase())
        app.signInResult(Intent().putExtra("googleSignInStatus", Status(7)))
        assertEquals("Не удалось войти: код 7", ShadowToast.getTextOfLatestToast())
        app.click(RU.googleBtn.uppercase())
        // An account that carries no email ends in the "Google не вернул email" toast.
        app.signInResult(Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("id", null, null, null, null, null, null, 0L, "id", emptySet())))
        assertEquals("Google не вернул email", ShadowToast.getTextOfLatestToast())
        app.click(RU.googleBtn.uppercase())   // an account without Google's ID token: the backend doesn't take the email alone
        app.signInResult(Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(Account(email, "com.google"))))
        // The backend answers asynchronously, so the test waits for the toast and then checks that
        // no token was saved.
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Не удалось войти: invalid id token" }
        assertNull(Session.token)
    }

    @Test fun copyPutsTheNameOnTheClipboard() {
        // Robolectric's text measures about a pixel a character: a name this long fills the row
        val name = "very.long.name.".repeat(10) + email
        app.click(RU.profile.uppercase())
        app.signIn(name)
        app.iconNode(0).assertWidthIsEqualTo(26.dp)   // the copy button: a 14 dp icon and 6 dp padding each side
        // Index 0 among textless buttons is the copy button.
        app.iconButton(0)
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip
        // The clipboard must hold the full name, even though the row is filled by a name this
        // long.
        assertEquals(name, clip?.getItemAt(0)?.text.toString())
    }
}
