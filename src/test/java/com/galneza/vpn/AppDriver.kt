package com.galneza.vpn

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.rules.ActivityScenarioRule
import backend.BackendStub
import com.galneza.vpn.data.RU
import com.galneza.vpn.vpn.GigabitVpnService
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The backend stand-in, started once per class loader before AppApi reads its address and the app its client ID. */
object Backend {
    val stub: BackendStub = BackendStub.start(GoogleIdTokens.keys.public, GoogleIdTokens.CLIENT_ID).also {
        System.setProperty("gigabit.api.base", it.base)
        System.setProperty("gigabit.web.client.id", GoogleIdTokens.CLIENT_ID)
    }
}

/** Google's part of sign-in: ID tokens for the app's client ID, signed with the key the backend trusts as Google's. */
object GoogleIdTokens {
    const val CLIENT_ID = "gigabit-test.apps.googleusercontent.com"
    val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()!!

    fun issue(email: String): String {
        val base64 = Base64.getUrlEncoder().withoutPadding()
        val claims = JSONObject().put("iss", "https://accounts.google.com").put("aud", CLIENT_ID).put("email", email)
            .put("email_verified", true).put("exp", System.currentTimeMillis() / 1000 + 3600)
        val signed = base64.encodeToString("""{"alg":"RS256","typ":"JWT"}""".toByteArray()) + "." + base64.encodeToString(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keys.private); update(signed.toByteArray()) }.sign()
        return signed + "." + base64.encodeToString(signature)
    }
}

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

fun appRule(): AppRule = createAndroidComposeRule<MainActivity>()

/** Drives MainActivity as its user does, and does Android's part where Android would act. */
class AppDriver(private val rule: AppRule) {
    var service: ServiceController<GigabitVpnService>? = null
        private set
    private var startId = 0

    fun waitText(text: String, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** The last clickable node with the text [text]: the bottom bar's item, a row, a button. */
    fun click(text: String) {
        val node = rule.onAllNodes(hasText(text) and hasClickAction()).onLast()
        runCatching { node.performScrollTo() }   // inside a scrolling screen or sheet
        node.performClick()
        rule.waitForIdle()
    }

    /** The [index]-th clickable node with no text: Home's power button; Profile's copy and logout buttons. */
    fun iconButton(index: Int) {
        iconNode(index).performClick()
        rule.waitForIdle()
    }

    fun iconNode(index: Int): SemanticsNodeInteraction {
        val text = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        return rule.onAllNodes(hasClickAction() and !text and !hasAnyDescendant(text))[index]
    }

    fun power() = iconButton(0)

    /** Google's sign-in activity returns [data] for the intent the app started. */
    fun signInResult(data: Intent) {
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        rule.waitForIdle()
    }

    fun signIn(email: String) {
        click(RU.googleBtn.uppercase())
        val account = GoogleSignInAccount.zaa(email, GoogleIdTokens.issue(email), email, null, null, null, null, 0L, email, emptySet())
        signInResult(Intent().putExtra("googleSignInAccount", account))
        waitText(email)
    }

    /** Android grants the notification permission and the VPN consent the app asks for. */
    fun grantAndConsent() {
        if (rule.activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            val request = shadowOf(rule.activity).lastRequestedPermission
            shadowOf(rule.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            rule.waitForIdle()
        }
        val consent = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        rule.waitForIdle()
    }

    /** Android runs the services the app started or stopped through intents. */
    fun runServices() {
        val app = shadowOf(rule.activity.application)
        while (true) {
            val intent = app.nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(GigabitVpnService::class.java, intent).create().also { service = it }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        rule.waitForIdle()
    }

    /** Power button → permission → consent → the service runs; and the power button again. */
    fun connect() {
        power()
        grantAndConsent()
        runServices()
    }

    fun disconnect() {
        power()
        runServices()
    }

    /** Installs [pkg] with a launcher entry, and with an http handler when [browser]. */
    fun install(pkg: String, label: String, browser: Boolean = false) {
        val pm = shadowOf(rule.activity.packageManager)
        val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app } }
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
        if (browser) pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), info)
    }
}
