/*
 * Draws the VPN home screen entirely from values the caller passes in: connection state, session
 * seconds, chosen server, plan, traffic figures and days left. User actions leave only through the
 * onToggle and onServers callbacks. Apart from Compose animation state, nothing is stored here.
 * Each visual part picks its target color, size or icon from conn or sub in a when expression, and
 * animate*AsState or AnimatedContent eases between targets whenever those inputs change.
 * TrafficBar draws the animated plan bar, formatTime turns seconds into the timer text, and
 * SpinningRefresh supplies the rotating icon shown while connecting.
 */
package com.galneza.vpn.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.galneza.vpn.data.Conn
import com.galneza.vpn.data.Lang
import com.galneza.vpn.data.ServerItem
import com.galneza.vpn.data.Sub
import com.galneza.vpn.data.T
import java.util.Locale

/**
 * Главный экран: статус, таймер сессии, кнопка подключения,
 * карточка сервера и карточка подписки с полосой трафика.
 */
@Composable
fun HomeScreen(
    t: T,
    lang: Lang,
    conn: Conn,
    durationSec: Int,
    server: ServerItem,
    sub: Sub,
    trafficGB: Float,
    limitGB: Float,
    daysLeft: Int,
    onToggle: () -> Unit,
    onServers: () -> Unit,
) {
    // Only CONNECTED counts here, so during CONNECTING the timer stays dimmed and the glow stays
    // off until the connection completes.
    val connected = conn == Conn.CONNECTED
    // Used share as a whole percent, truncated and clamped. For example, 3 GB of 10 GB gives 30,
    // and 2.999 of 10 gives 29.99, truncated to 29. Usage above the limit clamps to 100. A limit
    // of zero or below skips the division and yields 0.
    val usedPct = if (limitGB > 0f) ((trafficGB / limitGB) * 100f).toInt().coerceIn(0, 100) else 0
    // Remaining share shown in the free-tier text. With usedPct 30 it is 70, and with no usable
    // limit it is 100.
    val percent = 100 - usedPct

    // The column scrolls so the two cards stay reachable on short screens, and the 24 dp
    // horizontal padding sits inside the scrolling area.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(14.dp))
        // ─── Status pill ───
        // AnimatedContent with scaleIn for smooth OFF→SYNCING→PROTECTED.
        val status = when (conn) {
            // Any state other than CONNECTED or CONNECTING falls to the else branch and shows the
            // disconnected label.
            Conn.CONNECTED    -> t.protected
            Conn.CONNECTING   -> t.connecting
            else              -> t.disconnected
        }
        // The pill's text, fill and border colors all follow conn with the same 400 ms tween, so
        // they shift together. If conn changes mid-tween, each color animates from its current
        // value toward the new target.
        val pillText by animateColorAsState(
            targetValue = when (conn) {
                Conn.CONNECTED    -> green
                Conn.CONNECTING   -> yellow
                else              -> textDim
            },
            animationSpec = tween(400, easing = FastOutSlowInEasing), label = "pillText",
        )
        val pillBg by animateColorAsState(
            targetValue = when (conn) {
                Conn.CONNECTED    -> green.copy(0.10f)
                Conn.CONNECTING   -> yellow.copy(0.10f)
                else              -> Color(0x14FFFFFF)
            },
            animationSpec = tween(400, easing = FastOutSlowInEasing), label = "pillBg",
        )
        val pillLine by animateColorAsState(
            targetValue = when (conn) {
                Conn.CONNECTED    -> green.copy(alpha = 0.30f)
                Conn.CONNECTING   -> yellow.copy(alpha = 0.30f)
                else              -> lineSoft
            },
            animationSpec = tween(400, easing = FastOutSlowInEasing), label = "pillLine",
        )
        // RoundedCornerShape(50) means 50 percent corners, which gives fully rounded ends at any
        // width. Clip, background and border use the same shape so the fill and outline match.
        Box(
            Modifier
                .clip(RoundedCornerShape(50))
                .background(pillBg)
                .border(1.dp, pillLine, RoundedCornerShape(50))
                .padding(horizontal = 24.dp, vertical = 7.dp),
        ) {
            // The target is the label string, not conn, so the swap animates only when the visible
            // text changes. The new text fades and scales in from 0.9 over 250 ms while the old
            // one fades out in 150 ms.
            AnimatedContent(
                targetState = status,
                transitionSpec = {
                    (fadeIn(tween(250)) + scaleIn(tween(250, easing = FastOutSlowInEasing), initialScale = 0.9f))
                        .togetherWith(fadeOut(tween(150)))
                },
                label = "pillLabel",
            ) { s ->
                Text(
                    s.uppercase(),
                    style = cap(10.sp, pillText),
                    letterSpacing = 2.4.sp,
                )
            }
        }

        // ─── Timer (dimmed when not connected) — fade+subtle lift ───
        val timerAlpha by animateFloatAsState(
            targetValue = if (connected) 1f else 0.10f,
            animationSpec = tween(600, easing = FastOutSlowInEasing), label = "timerAlpha",
        )
        // Paired with timerAlpha: when disconnected, the timer sinks 8 dp and fades to 10 percent,
        // and both return over the same 600 ms when connected.
        val timerY by animateDpAsState(
            targetValue = if (connected) 0.dp else 8.dp,
            animationSpec = tween(600, easing = FastOutSlowInEasing), label = "timerY",
        )
        // alpha and offset come before padding so the fade and lift apply to the whole padded
        // block. Because offset moves only where the content is drawn, the elements below do not
        // move with the lift.
        Column(
            Modifier
                .alpha(timerAlpha)
                .offset(y = timerY)
                .padding(top = 22.dp, bottom = 26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The timer is always rendered from durationSec, even when dimmed. The monospace font
            // gives every digit the same width, so the text does not shift as seconds tick.
            Text(
                formatTime(durationSec),
                color = Color.White,
                fontFamily = FontFamily.Monospace,
                fontSize = 52.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-1).sp,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                t.connectionTime.uppercase(),
                style = cap(9.sp, textFaint),
                letterSpacing = 4.sp,
            )
        }

        // ─── Big power button ───
        //  - border color: animateColor (smooth cyan ↔ yellow tween)
        //  - bg color: animateColor
        //  - inner content: AnimatedContent icon swap (power ↔ refresh) with scale+fade
        //  - subtle outer glow via radial gradient when connected (animateFloat)
        Box(Modifier.padding(bottom = 32.dp), contentAlignment = Alignment.Center) {
            // Background of the power button per state, tweened over 400 ms like the pill colors.
            val btnBg by animateColorAsState(
                targetValue = when (conn) {
                    Conn.CONNECTED    -> bgApp
                    Conn.CONNECTING   -> bgCard
                    else              -> bgCardAlt
                },
                animationSpec = tween(400, easing = FastOutSlowInEasing), label = "btnBg",
            )
            // The border goes cyan when connected, half-transparent yellow while connecting, and
            // the mid line color otherwise.
            val btnLine by animateColorAsState(
                targetValue = when (conn) {
                    Conn.CONNECTED    -> cyan
                    Conn.CONNECTING   -> yellow.copy(alpha = 0.55f)
                    else              -> lineMid
                },
                animationSpec = tween(400, easing = FastOutSlowInEasing), label = "btnLine",
            )
            // Glow вокруг кнопки — только в connected.
            val glow by animateFloatAsState(
                targetValue = if (connected) 1f else 0f,
                animationSpec = tween(700, easing = FastOutSlowInEasing), label = "glow",
            )
            // The tint applies only to the power icon; the spinner shown while connecting uses its
            // own yellow tint.
            val iconTint by animateColorAsState(
                targetValue = if (connected) cyan else Color(0xFF1E293B),
                animationSpec = tween(400, easing = FastOutSlowInEasing), label = "iconTint",
            )
            // The modifier order is size, press handling, glow, then clip, background and border.
            // enabled is false only while conn is CONNECTING, and onToggle is passed through
            // unchanged, so the caller decides what a tap does in each state.
            Box(
                modifier = Modifier
                    .size(144.dp)
                    .pressScale(
                        onClick = onToggle,
                        enabled = conn != Conn.CONNECTING,
                        scale = 0.94f,
                    )
                    .drawBehind {
                        // drawBehind comes before clip, so the glow is not cut to the rounded
                        // square. The circle and its gradient share a radius of 0.8 × minDimension,
                        // about 115 dp for the 144 dp button, so the halo reaches past the button's
                        // edges. Below 0.01 the glow is invisible, so drawing is skipped.
                        if (glow > 0.01f) {
                            val rInner = size.minDimension * 0.8f
                            drawCircle(
                                brush = Brush.radialGradient(
                                    listOf(cyanDeep.copy(alpha = 0.25f * glow), Color.Transparent),
                                    radius = rInner,
                                ),
                                radius = rInner,
                            )
                        }
                    }
                    .clip(RoundedCornerShape(32.dp))
                    .background(btnBg)
                    .border(1.dp, btnLine, RoundedCornerShape(32.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The target is conn itself, so moving between CONNECTED and DISCONNECTED also
                // replays the fade and scale, even though both states show the same power icon.
                // The incoming content grows from 0.7 over 300 ms.
                AnimatedContent(
                    targetState = conn,
                    transitionSpec = {
                        (fadeIn(tween(300)) + scaleIn(tween(300, easing = FastOutSlowInEasing), initialScale = 0.7f))
                            .togetherWith(fadeOut(tween(150)))
                    },
                    label = "btnIcon",
                ) { c ->
                    if (c == Conn.CONNECTING) {
                        // Composed only for CONNECTING. The outgoing spinner may still turn during
                        // its 150 ms fade-out.
                        SpinningRefresh()
                    } else {
                        // The icon has no content description; the status pill carries the state
                        // as text.
                        Icon(
                            Icons.Filled.PowerSettingsNew,
                            contentDescription = null,
                            tint = iconTint,
                            modifier = Modifier.size(52.dp),
                        )
                    }
                }
            }
        }

        // ─── Server card (tap → servers) ───
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(bgCard)
                .border(1.dp, lineSoft, RoundedCornerShape(24.dp))
                .pressScale(onClick = onServers, scale = 0.98f)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 44 dp badge on a two-color gradient, with the same lineSoft border as the card
            // around it.
            Box(
                Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(cyanDeep.copy(alpha = 0.22f), Color(0xFF1D4ED8).copy(alpha = 0.22f)),
                        ),
                    )
                    .border(1.dp, lineSoft, RoundedCornerShape(14.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The flag is sized 26 by 17 dp from server.code inside the 44 dp badge.
                CountryFlag(server.code, Modifier.size(26.dp, 17.dp))
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) takes the remaining row width, which pushes the chevron to the trailing
            // edge.
            Column(Modifier.weight(1f)) {
                Text(
                    t.locationLabel.uppercase(),
                    style = cap(8.sp, Color.White.copy(alpha = 0.3f)),
                    letterSpacing = 2.sp,
                )
                Spacer(Modifier.height(2.dp))
                // The server name is resolved for the current lang and then upper-cased for
                // display.
                Text(
                    server.name(lang).uppercase(),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            Icon(
                Icons.Filled.ChevronRight,
                null, tint = textFaint, modifier = Modifier.size(16.dp),
            )
        }

        // ─── Subscription card ───
        CardBox(
            Modifier
                .fillMaxWidth()
                .padding(top = 24.dp)
                .padding(bottom = 20.dp),
            RoundedCornerShape(28.dp),
        ) {
            Column(Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge colors come from the plan: PLUS is purple, START is amber, and
                    // NONE or any other value gets cyan on a faint cyan-deep fill.
                    val (badgeBg, badgeFg) = when (sub) {
                        Sub.PLUS  -> Pair(purple.copy(0.2f), purple)
                        Sub.START -> Pair(amber.copy(0.2f), amber)
                        else      -> Pair(cyanDeep.copy(0.1f), cyan)
                    }
                    Box(
                        Modifier.size(32.dp).clip(RoundedCornerShape(10.dp)).background(badgeBg),
                        contentAlignment = Alignment.Center,
                    ) {
                        // This uses the same three-way split as the colors above, so each plan
                        // pairs its icon with its own tint.
                        Icon(
                            if (sub == Sub.PLUS) Icons.Filled.EmojiEvents
                            else if (sub == Sub.START) Icons.Filled.WorkspacePremium
                            else Icons.Filled.Shield,
                            null, tint = badgeFg, modifier = Modifier.size(16.dp),
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Column {
                        // The label names the plan for PLUS and START; every other plan value
                        // shows the traffic label.
                        Text(
                            (if (sub == Sub.PLUS) t.planPlus else if (sub == Sub.START) t.planStart else t.traffic).uppercase(),
                            style = cap(9.sp, textDim),
                            letterSpacing = 1.sp,
                        )
                        Spacer(Modifier.height(2.dp))
                        // Any plan other than NONE reads as unlimited. For NONE, the remaining
                        // percent is placed in a per-language string, for example 70 percent left
                        // when 30 percent is used.
                        Text(
                            if (sub != Sub.NONE) t.unlimited.uppercase()
                            else (if (lang == Lang.RU) "\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c $percent%" else "$percent% left").uppercase(),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontStyle = FontStyle.Italic,
                            fontWeight = FontWeight.Black,
                        )
                    }
                    // This flexible spacer pushes the figures on the right to the card's trailing
                    // edge.
                    Spacer(Modifier.weight(1f))
                    // Only the free tier shows traffic figures; paid plans show days left instead.
                    if (sub == Sub.NONE) {
                        Row(verticalAlignment = Alignment.Bottom) {
                            // Locale.US fixes the decimal point regardless of device settings, so
                            // 3.456 is shown as 3.46.
                            Text(
                                String.format(Locale.US, "%.2f", trafficGB),
                                color = cyan,
                                fontFamily = FontFamily.Monospace,
                                fontSize = 22.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic,
                            )
                            Spacer(Modifier.width(4.dp))
                            // The limit uses the same two-decimal US format, with a slash and unit
                            // added, so 10 becomes / 10.00 GB.
                            Text(
                                String.format(Locale.US, "/ %.2f GB", limitGB),
                                color = textDim,
                                fontFamily = FontFamily.Monospace,
                                fontSize = 11.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                    } else {
                        Row(verticalAlignment = Alignment.Bottom) {
                            // daysLeft is drawn in purple for PLUS and in amber for any other paid
                            // plan.
                            Text(
                                daysLeft.toString(),
                                color = if (sub == Sub.PLUS) purple else amber,
                                fontFamily = FontFamily.Monospace,
                                fontSize = 22.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic,
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(t.days.uppercase(), style = cap(10.sp, textDim))
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
                // Progress bar: the fill width eases to the new value over 600 ms.
                val barFraction = if (sub == Sub.NONE) usedPct / 100f else 1f
                // The bar gradient by plan: purple to pink for PLUS, amber to cyan for START, and
                // cyan-deep to blue otherwise.
                val barColors = when (sub) {
                    Sub.PLUS  -> listOf(purpleDeep, pink)
                    Sub.START -> listOf(amber, cyan)
                    else      -> listOf(cyanDeep, blue)
                }
                // On the free tier the bar fills with the used share, so 30 percent gives 0.3 and
                // the bar grows as traffic is spent while the text counts what remains. Any paid
                // plan draws a full bar.
                TrafficBar(fraction = barFraction, colors = barColors)
            }
        }
    }
}

/**
 * Draws an 8 dp pill track with a gradient fill whose width eases to the given fraction.
 */
@Composable
fun TrafficBar(
    fraction: Float,
    colors: List<Color>,
    modifier: Modifier = Modifier,
) {
    // The fraction is clamped to 0..1 before animating, so a value of 1.4 draws a full bar and a
    // negative value draws an empty one.
    val frac by animateFloatAsState(
        targetValue = fraction.coerceIn(0f, 1f),
        animationSpec = tween(600, easing = FastOutSlowInEasing), label = "barFill",
    )
    // The track clips to the pill shape before painting its dark background and border, so both
    // follow the rounded ends.
    Box(
        modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(50))
            .background(Color.Black.copy(0.6f))
            .border(1.dp, lineSoft, RoundedCornerShape(50))
    ) {
        // The fill takes frac of the track width and then insets by 2 dp inside that width, so at
        // frac 0 nothing shows and at 1 the fill sits 2 dp clear of the border.
        Box(
            Modifier
                .fillMaxWidth(frac)
                .fillMaxHeight()
                .padding(2.dp)
                .clip(RoundedCornerShape(50))
                .background(Brush.linearGradient(colors))
        )
    }
}

/**
 * Minutes are never rolled into hours: 3725 seconds gives 62:05, and an hour or more keeps adding
 * minutes, reaching three digits at 6000 seconds. Locale.US keeps the digits ASCII whatever the
 * device locale is.
 */
private fun formatTime(totalSec: Int): String {
    val m = totalSec / 60
    val s = totalSec % 60
    return "%02d:%02d".format(Locale.US, m, s)
}

@Composable
private fun SpinningRefresh() {
    // The infinite transition restarts whenever this composable enters composition, so each
    // CONNECTING phase begins at 0 degrees.
    val transition = rememberInfiniteTransition(label = "spin")
    // The angle runs from 0 to 360 degrees linearly over 900 ms, then jumps back to 0. Because 0
    // and 360 look identical, the rotation appears continuous.
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
        label = "spinAngle",
    )
    // The yellow tint matches the CONNECTING color used by the pill and the button border.
    Icon(
        Icons.Filled.Refresh,
        contentDescription = null,
        tint = yellow,
        modifier = Modifier
            .size(34.dp)
            .rotate(angle),
    )
}
