/*
 * Hosts the Compose UI of a VPN client and wires it to the VPN service, the backend API and the
 * stored preferences. GigabitApp holds all screen state in remembered values and hands it down to
 * the tab screens and sheets, which report changes back through callbacks. On start it restores
 * the session and split-tunnel preferences, loads the account and then the locations and plans.
 * While logged in it refreshes the account every 30 seconds. Connecting first asks for the
 * notification permission on Android 13+, then VPN consent through VpnService.prepare, and only
 * then starts GigabitVpnService with the chosen server and the account uuid.
 */
package com.galneza.vpn

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneza.vpn.data.AppApi
import com.galneza.vpn.data.Conn
import com.galneza.vpn.data.DEFAULT_PLANS
import com.galneza.vpn.data.Lang
import com.galneza.vpn.data.SERVERS
import com.galneza.vpn.data.Session
import com.galneza.vpn.data.SplitDir
import com.galneza.vpn.data.SplitMode
import com.galneza.vpn.data.SplitPrefs
import com.galneza.vpn.data.Sub
import com.galneza.vpn.data.tr
import com.galneza.vpn.ui.AppsSheet
import com.galneza.vpn.ui.BillingSheet
import com.galneza.vpn.ui.DevicesSheet
import com.galneza.vpn.ui.HomeScreen
import com.galneza.vpn.ui.OptionsScreen
import com.galneza.vpn.ui.ProfileScreen
import com.galneza.vpn.ui.QrSheet
import com.galneza.vpn.ui.ServersScreen
import com.galneza.vpn.ui.SubSheet
import com.galneza.vpn.ui.bgApp
import com.galneza.vpn.ui.bgCardAlt
import com.galneza.vpn.ui.cap
import com.galneza.vpn.ui.cyan
import com.galneza.vpn.ui.cyanDeep
import com.galneza.vpn.ui.lineMid
import com.galneza.vpn.ui.lineSoft
import com.galneza.vpn.ui.textFaint
import com.galneza.vpn.ui.textMid
import com.galneza.vpn.vpn.GigabitVpnService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Only sets GigabitApp as content. All state lives in remember rather than rememberSaveable, so
 * recreating the activity resets it, and the LaunchedEffect(Unit) startup block then reloads
 * session and preferences.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { GigabitApp() }
    }
}

/**
 * Root composable that owns every piece of UI state. Tab screens and sheets get plain values plus
 * callbacks, and each callback writes back into the state declared here.
 */
@Composable
fun GigabitApp() {
    // t is rebuilt from lang on every recomposition, so switching language in Options retranslates
    // every screen at once.
    var lang by remember { mutableStateOf(Lang.RU) }
    val t = tr(lang)
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // The connection state comes from the service's StateFlow. It drives the shield tint, the
    // duration timer, the power toggle and the server-switch stop.
    val conn by GigabitVpnService.state.collectAsState()
    // Серверы/тарифы: сначала встроенные, затем подтягиваем с бэка.
    // Если бэк недоступен — остаются встроенные.
    var servers by remember { mutableStateOf(SERVERS) }
    var plans by remember { mutableStateOf(DEFAULT_PLANS) }
    // Starts as the first built-in server. After locations are fetched it is replaced by the entry
    // with the same id, or by the first fetched one.
    var server by remember { mutableStateOf(SERVERS[0]) }
    // Null means logged out. token, uuid, plan, trafficUsed, trafficLimit and expire are all read
    // from it below.
    var account by remember { mutableStateOf<AppApi.Account?>(null) }
    // Shared by Google sign-in and subscribeTo. It is set before each backend call and cleared
    // after success or failure, and only SubSheet receives it.
    var busy by remember { mutableStateOf(false) }
    var tab by remember { mutableIntStateOf(0) } // 0 Home · 1 Servers · 2 Options · 3 Profile
    // Shown while logged out and restored by onLogout, which also stops the service, clears
    // account and clears Session.
    var userName by remember { mutableStateOf("User_X99") }
    var autoRenew by remember { mutableStateOf(true) }

    // Раздельное туннелирование.
    var splitMode by remember { mutableStateOf(SplitMode.FULL_TUN) }
    var splitDir by remember { mutableStateOf(SplitDir.TUNNEL) }
    // Package names toggled in AppsSheet. It is persisted through SplitPrefs.save(apps = …) on
    // every tap.
    var splitApps by remember { mutableStateOf<Set<String>>(emptySet()) }
    var ruBypass by remember { mutableStateOf(true) }

    // Seconds spent in CONNECTED. It is reset to 0 whenever conn becomes anything else.
    var duration by remember { mutableIntStateOf(0) }

    // Each flag renders its sheet after the main Column, so sheets draw over the tabs.
    // DevicesSheet can close itself and open QrSheet, and BillingSheet can hand over to SubSheet.
    var showSub by remember { mutableStateOf(false) }
    var showBilling by remember { mutableStateOf(false) }
    var showDevices by remember { mutableStateOf(false) }
    var showQr by remember { mutableStateOf(false) }
    var showApps by remember { mutableStateOf(false) }

    // Данные аккаунта.
    val loggedIn = account != null
    // The plan string maps to Sub through AppApi.planToSub; without an account it is Sub.NONE.
    val sub = account?.let { AppApi.planToSub(it.plan) } ?: Sub.NONE
    // A Long divided by the Float GB gives fractional gigabytes, e.g. 1_610_612_736 bytes /
    // 1_073_741_824 = 1.5.
    val trafficGB = ((account?.trafficUsed ?: 0L) / GB)
    val limitGB = ((account?.trafficLimit ?: 0L) / GB)
    // expire is in seconds, so it is scaled to milliseconds. With 1.5 days remaining, 129_600_000
    // / 86_400_000 = 1, plus 1 gives 2. Two days past expiry gives -2 + 1 = -1, which is clamped
    // to 0. With no account or a non-positive expire it shows 30.
    val daysLeft = account?.expire?.takeIf { it > 0 }
        ?.let { ((it * 1000L - System.currentTimeMillis()) / 86_400_000L).toInt() + 1 }
        ?.coerceAtLeast(0) ?: 30

    // Восстановление сессии + подтягивание серверов/тарифов с бэка.
    LaunchedEffect(Unit) {
        // Both loads must run before Session.token and the SplitPrefs fields are read below.
        Session.load(ctx)
        SplitPrefs.load(ctx)
        // The UI only reads these local copies. Every later change updates the copy and calls
        // SplitPrefs.save with just the changed field.
        splitMode = SplitPrefs.mode; splitDir = SplitPrefs.dir; splitApps = SplitPrefs.apps; ruBypass = SplitPrefs.ruBypass
        // Runs only when a token was saved. If AppApi.me fails, a toast is shown and account stays
        // null, so the UI stays logged out.
        Session.token?.let { tok ->
            userName = Session.name.ifBlank { "User_X99" }
            runCatching { AppApi.me(tok) }.onSuccess { account = it }
                .onFailure { Toast.makeText(ctx, "Не удалось: ${it.message}", Toast.LENGTH_LONG).show() }
        }
        // Empty lists are ignored so the built-in servers and plans stay. A fetch failure is
        // swallowed with no toast.
        runCatching { AppApi.fetchLocations() }.onSuccess { (locs, plansList) ->
            if (locs.isNotEmpty()) { servers = locs; server = locs.firstOrNull { it.id == server.id } ?: locs[0] }
            if (plansList.isNotEmpty()) plans = plansList
        }
    }

    // Пока залогинены — раз в 30 с сверяем аккаунт (обновляется трафик).
    LaunchedEffect(account?.token) {
        // Keyed on the token, so the loop restarts on login or token change and is cancelled on
        // logout, where the null token returns at once.
        val tok = account?.token ?: return@LaunchedEffect
        // Refresh failures are ignored and the previous account is kept. The loop only ends when
        // the effect is cancelled.
        while (true) { delay(30_000); runCatching { AppApi.me(tok) }.onSuccess { account = it } }
    }

    // Restarts on every conn change. A non-connected state zeroes the counter, and CONNECTED
    // counts up from 0 once per second until the next change cancels the loop.
    LaunchedEffect(conn) {
        if (conn != Conn.CONNECTED) { duration = 0; return@LaunchedEffect }
        while (true) { delay(1000); duration += 1 }
    }

    // Reads account and server when invoked, not when remembered, so the latest selection is used.
    // It does nothing when logged out or when the server host is blank.
    val startVpn = remember(ctx) {
        {
            val acc = account
            if (acc != null && server.host.isNotBlank()) GigabitVpnService.start(ctx, server, acc.uuid)
        }
    }
    // Only RESULT_OK starts the VPN. A declined consent dialog leaves the state untouched.
    val vpnConsent = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        if (res.resultCode == Activity.RESULT_OK) startVpn()
    }
    // The grant result is ignored, so a denied notification permission still moves on to VPN
    // consent. A null from prepare means consent already exists.
    val notifPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        val prep = VpnService.prepare(ctx)
        if (prep == null) startVpn() else vpnConsent.launch(prep)
    }

    // Google-вход: получаем email и ID-токен и авторизуемся на бэке.
    val googleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; it is handled by
            // the catch below.
            val acc = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
            val email = acc.email
            if (email.isNullOrBlank()) {
                Toast.makeText(ctx, "Google не вернул email", Toast.LENGTH_LONG).show()
            } else {
                // A blank display name becomes null, so the email is used as the name until the
                // backend answers.
                userName = acc.displayName?.ifBlank { null } ?: email
                busy = true
                scope.launch {
                    runCatching { AppApi.authGoogle(email, acc.idToken) }.onSuccess {
                        // The session is persisted before Session.name is read, so the name the
                        // backend returns replaces the Google one.
                        AppApi.persistSession(ctx, it)
                        account = it
                        userName = Session.name.ifBlank { email }
                    }.onFailure {
                        Toast.makeText(ctx, "Не удалось войти: ${it.message}", Toast.LENGTH_LONG).show()
                    }
                    busy = false
                }
            }
        } catch (e: ApiException) {
            // Пользователь отменил — молча; иное — показать.
            if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                // Any status other than SIGN_IN_CANCELLED is shown with its numeric code; a cancel
                // stays silent.
                Toast.makeText(ctx, "Не удалось войти: код ${e.statusCode}", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Does nothing while logged out. onDone runs only on success, so a failed subscribe keeps the
    // calling sheet open with the error toast.
    fun subscribeTo(planId: String, onDone: () -> Unit) {
        val tok = account?.token ?: return
        busy = true
        scope.launch {
            runCatching { AppApi.subscribe(tok, planId) }
                .onSuccess { account = it; onDone() }
                .onFailure { Toast.makeText(ctx, "Не удалось: ${it.message}", Toast.LENGTH_LONG).show() }
            busy = false
        }
    }

    // Header on top, the tab area weighted to fill the middle, navigation at the bottom. Tab
    // changes slide by index: going to a higher tab (e.g. 0→3) enters from the right with dir = 1
    // while the old tab leaves left, and going to a lower one reverses the direction.
    Column(
        Modifier
            .fillMaxSize()
            .background(bgApp)
            .statusBarsPadding()
    ) {
        // ── Шапка: GIGABIT(белый курсив) VPN(cyan курсив) · PROTOCOL GIGABITLINK ──
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 18.dp, end = 24.dp, bottom = 14.dp),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically,
        ) {
            Column {
                // Two spans in one Text so both words share one baseline and size while the
                // colours differ.
                Text(
                    buildAnnotatedString {
                        withStyle(
                            SpanStyle(color = Color.White, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic),
                        ) { append("GIGABIT") }
                        withStyle(
                            SpanStyle(color = cyanDeep, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic),
                        ) { append("VPN") }
                    },
                    fontSize = 20.sp,
                    letterSpacing = (-0.3).sp,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    "PROTOCOL GIGABITLINK",
                    letterSpacing = 2.4.sp,
                    style = cap(8.sp, Color.White.copy(alpha = 0.20f)),
                )
            }
            // The shield tint fades over 400 ms to cyan while connected and to textMid in every
            // other state.
            Box(
                Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White.copy(alpha = 0.05f))
                    .border(1.dp, lineMid, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                val shColor by animateColorAsState(
                    if (conn == Conn.CONNECTED) cyan else textMid, tween(400), label = "shieldTint"
                )
                Icon(Icons.Filled.Shield, null, Modifier.size(20.dp), tint = shColor)
            }
        }

        // ── Вкладки (с анимацией перехода) ──
        AnimatedContent(
            targetState = tab,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            transitionSpec = {
                val dir = if (targetState > initialState) 1 else -1
                (slideInHorizontally(tween(350, easing = FastOutSlowInEasing)) { it * dir } +
                 fadeIn(tween(350)))
                    .togetherWith(
                        slideOutHorizontally(tween(350, easing = FastOutSlowInEasing)) { -dir * it } +
                        fadeOut(tween(200))
                    )
            },
            label = "tabs",
        ) { currentTab ->
        when (currentTab) {
            0 -> HomeScreen(
                t = t,
                lang = lang,
                conn = conn,
                durationSec = duration,
                server = server,
                sub = sub,
                trafficGB = trafficGB,
                limitGB = limitGB,
                daysLeft = daysLeft,
                onToggle = {
                    when (conn) {
                        // Only DISCONNECTED starts a connection. Every other state falls to the
                        // else branch and stops the service, so tapping during an in-between state
                        // cancels it.
                        Conn.DISCONNECTED -> {
                            // Without an account the toggle just opens the Profile tab so the user
                            // can sign in.
                            if (account == null) { tab = 3 } else {
                                // 1) уведомления (Android 13+)
                                // 2) разрешение VPN — через системный диалог
                                val needNotif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                    ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                                    PackageManager.PERMISSION_GRANTED
                                // Notification permission comes first, and its callback then runs
                                // the VPN prepare step. Otherwise prepare is checked directly:
                                // null starts at once, and a non-null intent goes to the consent
                                // launcher.
                                when {
                                    needNotif -> notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                                    else -> if (VpnService.prepare(ctx) == null) startVpn() else VpnService.prepare(ctx)?.let { vpnConsent.launch(it) }
                                }
                            }
                        }
                        else -> GigabitVpnService.stop(ctx)
                    }
                },
                onServers = { tab = 1 },
            )
            // Picking a server returns to Home. A live tunnel is stopped and not restarted, so the
            // user reconnects with the toggle to use the new server.
            1 -> ServersScreen(t, lang, servers, server, onSelect = { s ->
                server = s
                tab = 0
                // Пока подключены — останавливаем туннель к прежнему серверу.
                if (GigabitVpnService.state.value == Conn.CONNECTED && account != null) {
                    GigabitVpnService.stop(ctx)
                }
            })
            // The master switch restores SplitPrefs.lastMode when turned on and forces FULL_TUN
            // when turned off. Choosing APPS, through either the switch or the mode picker, with
            // no apps chosen opens the app picker right away. chosenApps passes only the count.
            2 -> OptionsScreen(
                t = t,
                lang = lang,
                onLang = { lang = it },
                splitMode = splitMode,
                splitDir = splitDir,
                chosenApps = splitApps.size,
                ruBypass = ruBypass,
                onRuBypass = { on ->
                    ruBypass = on
                    SplitPrefs.save(ctx, ruBypass = on)
                },
                onSplitToggle = { on ->
                    // Главный тумблер: вкл → последний сохранённый режим, выкл → полный.
                    val m = if (on) SplitPrefs.lastMode else SplitMode.FULL_TUN
                    splitMode = m
                    SplitPrefs.save(ctx, mode = m)
                    if (m == SplitMode.APPS && splitApps.isEmpty()) showApps = true
                },
                onSplitMode = { m ->
                    splitMode = m
                    SplitPrefs.save(ctx, mode = m)
                    if (m == SplitMode.APPS && splitApps.isEmpty()) showApps = true
                },
                onSplitDir = { d ->
                    splitDir = d
                    SplitPrefs.save(ctx, dir = d)
                },
                onPickApps = { showApps = true },
            )
            else -> ProfileScreen(
                t = t,
                loggedIn = loggedIn,
                sub = sub,
                trafficGB = trafficGB,
                limitGB = limitGB,
                daysLeft = daysLeft,
                userName = userName,
                onLogin = {
                    if (WEB_CLIENT_ID.isBlank() || WEB_CLIENT_ID.startsWith("YOUR_")) {
                        // Shown whenever WEB_CLIENT_ID is blank or starts with YOUR_, which
                        // includes the case where the gigabit.web.client.id property is unset.
                        Toast.makeText(ctx, "Google-вход не настроен (WEB_CLIENT_ID не задан)", Toast.LENGTH_SHORT).show()
                    } else {
                        // Requests an ID token for WEB_CLIENT_ID plus the email. googleLauncher
                        // reads both, and it rejects a result without an email.
                        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(WEB_CLIENT_ID)
                            .requestEmail()
                            .build()
                        googleLauncher.launch(GoogleSignIn.getClient(ctx, gso).signInIntent)
                    }
                },
                onLogout = {
                    GigabitVpnService.stop(ctx)
                    account = null
                    Session.clear(ctx)
                    userName = "User_X99"
                },
                onSubscribe = { showSub = true },
                onBilling = { showBilling = true },
                onDevices = { showDevices = true },
            )
        }
        }

        // ── Нижняя навигация: Главная · Серверы · Параметры · Профиль (анимированная) ──
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(76.dp)
                .background(bgCardAlt)
                .drawBehind {
                    // A 1 dp line near y = 0 draws a divider along the top edge of the navigation
                    // bar.
                    drawLine(
                        lineSoft,
                        Offset(0f, 0.5f),
                        Offset(size.width, 0.5f),
                        1.dp.toPx(),
                    )
                },
            verticalAlignment = Alignment.Top,
        ) {
            // The third element of each entry is the tab index and must match the values handled
            // by the when above: 0, 1, 2, then 3 for Profile.
            val navItems = listOf(
                Triple(Icons.Filled.PowerSettingsNew, t.home, 0),
                Triple(Icons.Filled.Public, t.locations, 1),
                Triple(Icons.Filled.Settings, t.options, 2),
                Triple(Icons.Filled.Person, t.profile, 3),
            )
            navItems.forEach { (icon, label, index) ->
                val active = tab == index
                // Each item animates its icon colour, a 3 dp upward lift and its label colour over
                // 300 ms. The index in each label keeps the four animations apart.
                val iconColor by animateColorAsState(
                    if (active) cyan else textFaint, tween(300), label = "navTint$index"
                )
                val navTargetLift by animateDpAsState(
                    if (active) (-3).dp else 0.dp, tween(300, easing = FastOutSlowInEasing), label = "navLift$index"
                )
                val labelColor by animateColorAsState(
                    if (active) cyan else textFaint.copy(0.7f), tween(300), label = "navLabel$index"
                )
                Column(
                    Modifier
                        .weight(1f).fillMaxHeight()
                        .clickable { tab = index },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    Icon(
                        icon, null,
                        Modifier
                            .size(22.dp)
                            .offset(y = navTargetLift),
                        tint = iconColor,
                    )
                    Spacer(Modifier.height(5.dp))
                    // Locale.ROOT keeps the uppercase labels the same whatever the device locale.
                    Text(label.uppercase(Locale.ROOT), color = labelColor, fontSize = 9.sp, fontWeight = FontWeight.Black)
                }
            }
        }
    }

    // ── Модалки ──
    if (showSub) SubSheet(t, plans, busy, { p -> subscribeTo(p.id) { showSub = false } }) { showSub = false }
    // expire is in seconds and is formatted as dd.MM.yyyy, with an empty string when there is no
    // expiry. autoRenew is only held in local state. The downgrade button subscribes to plan id
    // "free" and closes on success, and the change-plan button swaps this sheet for SubSheet.
    if (showBilling) {
        val expDate = account?.expire?.takeIf { it > 0 }
            ?.let { SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(it * 1000)) } ?: ""
        BillingSheet(t, sub, autoRenew, expDate, { autoRenew = it },
            { subscribeTo("free") { showBilling = false } },
            { showBilling = false; showSub = true }) { showBilling = false }
    }
    if (showDevices) {
        // The first callback closes this sheet and opens QrSheet in the same step, so only one of
        // the two is ever shown.
        DevicesSheet(t, { showDevices = false; showQr = true }) { showDevices = false }
    }
    if (showQr) QrSheet(t) { showQr = false }
    // Each tap toggles one package in or out of the set and saves the whole set straight away, so
    // closing the sheet needs no extra save.
    if (showApps) AppsSheet(t, splitApps, { pkg ->
        splitApps = if (splitApps.contains(pkg)) splitApps - pkg else splitApps + pkg
        SplitPrefs.save(ctx, apps = splitApps)
    }) { showApps = false }
}

/**
 * 2^30 as a Float, so byte counts divided by it give fractional gigabytes instead of truncated
 * whole numbers.
 */
private const val GB = 1_073_741_824f

/** Web client ID Google-входа: JVM-свойство gigabit.web.client.id, если задано. */
private val WEB_CLIENT_ID = System.getProperty("gigabit.web.client.id") ?: "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
