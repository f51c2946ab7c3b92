/*
 * Draws the profile tab entirely from its parameters: a title, then an AnimatedContent keyed on
 * loggedIn that swaps a sign-in card for the signed-in layout. Every user action leaves through
 * the caller's lambdas, so the screen changes only when the caller passes new values such as
 * loggedIn or sub. The one piece of local state is the copied flag. The copy button sets it, a
 * LaunchedEffect clears it two seconds later, and it drives that button's colour and icon. The
 * plan card branches on sub, and SettingsRow draws the billing and devices rows.
 */
package com.galneza.vpn.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneza.vpn.data.Sub
import com.galneza.vpn.data.T
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Profile screen: an animated switch between the sign-in card (logged out)
 * and the signed-in profile with the user card, the traffic / subscription
 * card, the billing and devices rows and the user id footer.
 *
 * Navigation to subscribe / billing / devices is delegated to the parent
 * via callbacks.
 */
@Composable
fun ProfileScreen(
    t: T,
    loggedIn: Boolean,
    sub: Sub,
    trafficGB: Float,
    limitGB: Float,
    daysLeft: Int,
    userName: String = "User_X99",
    onLogin: () -> Unit,
    onLogout: () -> Unit,
    onSubscribe: () -> Unit,
    onBilling: () -> Unit,
    onDevices: () -> Unit,
) {
    // The clipboard manager is read here, in composable scope, because a composition local cannot
    // be read inside the click lambda that later uses it.
    val clipboard = LocalClipboardManager.current

    // remember keeps the flag across recompositions but not across leaving the composition, so the
    // flag starts as false again whenever the screen is composed anew.
    var copied by remember { mutableStateOf(false) }
    // Keyed on copied, the effect restarts whenever the flag changes. Setting it to true starts a
    // 2000 ms wait followed by a reset. Setting it to false restarts the effect, and the if then
    // does nothing. A second tap while the flag is already true writes the same value, so the
    // effect is not restarted and the two-second window is not extended. If the screen leaves
    // composition during the delay, the coroutine is cancelled.
    LaunchedEffect(copied) {
        if (copied) {
            delay(2000)
            copied = false
        }
    }
    // Whole-number percentage of the limit, clamped to 0..100. For example, 3.49 of 10 GB gives
    // 34.9, which toInt truncates to 34. A value of 12 of 10 GB gives 120, which is clamped to
    // 100. Negative traffic clamps to 0. The limitGB guard matters because 5 / 0 is Infinity,
    // which toInt turns into Int.MAX_VALUE and would show a full bar; any limit of zero or below
    // yields 0 instead.
    val usedPct = if (limitGB > 0f) (trafficGB / limitGB * 100f).toInt().coerceIn(0, 100) else 0

    // PLUS and START map to their own labels, and any other value, Sub.NONE included, falls to
    // t.standard. Only the subtitle under the user name reads this value.
    val planName = when (sub) {
        Sub.PLUS -> t.planPlus
        Sub.START -> t.planStart
        else -> t.standard
    }

    // verticalScroll comes before padding, so the padding sits inside the scrolling content and
    // scrolls with it instead of staying fixed around the viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp),
    ) {
        // Kotlin's String.uppercase() uses the root locale, not the device locale, and the same
        // holds for every uppercased label in this file.
        Text(
            text = t.profile.uppercase(),
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 24.sp,
            fontStyle = FontStyle.Italic,
            fontWeight = FontWeight.Black,
        )
        Spacer(Modifier.height(20.dp))

        // The same spec runs in both directions: incoming content fades in over 400 ms while
        // growing from 92% scale, and outgoing content fades out in 200 ms. The lambda must branch
        // on its logged argument rather than on loggedIn. During the transition both the old and
        // new content are composed, each with its own target state, so reading loggedIn would flip
        // the outgoing content to the new branch mid-animation.
        AnimatedContent(
            targetState = loggedIn,
            transitionSpec = {
                fadeIn(tween(400)) + scaleIn(tween(400, easing = FastOutSlowInEasing), initialScale = 0.92f) togetherWith
                    fadeOut(tween(200))
            },
            modifier = Modifier.fillMaxWidth(),
            label = "authState",
        ) { logged ->
            if (!logged) {
                // ── AUTH BLOCK ────────────────────────────────────────────
                CardBox(Modifier.fillMaxWidth(), RoundedCornerShape(40.dp)) {
                    // CenterHorizontally on this Column centres the avatar, heading and button.
                    // The prompt's textAlign only affects how its wrapped lines sit within its own
                    // width.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Avatar circle
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .clip(CircleShape)
                                .background(cyanDeep.copy(alpha = 0.05f))
                                .border(1.dp, cyanDeep.copy(alpha = 0.1f), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Every Icon in this file passes a null contentDescription, so
                            // accessibility services treat each one as decorative.
                            Icon(
                                imageVector = Icons.Filled.Person,
                                contentDescription = null,
                                modifier = Modifier.size(40.dp),
                                tint = cyanDeep.copy(alpha = 0.4f),
                            )
                        }
                        Spacer(Modifier.height(20.dp))
                        Text(
                            text = t.welcome.uppercase(),
                            color = Color.White,
                            fontSize = 20.sp,
                            fontStyle = FontStyle.Italic,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = t.authPrompt,
                            color = textDim,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(28.dp))
                        // clip precedes background, so the white fill follows the 28 dp corners.
                        // pressScale precedes padding, so the modifier that receives onLogin
                        // covers the whole padded area. Nothing here changes loggedIn; the profile
                        // appears only once the caller passes loggedIn = true.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(28.dp))
                                .background(Color.White)
                                .pressScale(onLogin, scale = 0.97f)
                                .padding(vertical = 20.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.Login,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Color.Black,
                                )
                                Spacer(Modifier.width(12.dp))
                                // The label is black, like the icon beside it, so that it reads
                                // against the white fill of the button.
                                Text(
                                    text = t.googleBtn.uppercase(),
                                    color = Color.Black,
                                    fontSize = 13.sp,
                                    fontStyle = FontStyle.Italic,
                                    fontWeight = FontWeight.Black,
                                )
                            }
                        }
                    }
                }
            } else {
                // ── CONNECTED PROFILE ────────────────────────────────────
                Column(modifier = Modifier.fillMaxWidth()) {

                    // User card
                    CardBox(Modifier.fillMaxWidth(), RoundedCornerShape(35.dp)) {
                        Row(
                            modifier = Modifier.padding(20.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Gradient-framed avatar
                            Box(
                                modifier = Modifier
                                    .size(64.dp)
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(
                                        Brush.linearGradient(
                                            listOf(cyan, Color(0xFF2563EB)),
                                        ),
                                    )
                                    .padding(3.dp),
                            ) {
                                // The inner box is inset by the outer box's 3 dp padding and
                                // clipped to 13 dp, which is the outer 16 dp radius minus that
                                // inset. The corners therefore stay concentric, and the gradient
                                // shows as an even 3 dp frame around the bgApp fill.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(13.dp))
                                        .background(bgApp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The avatar text is a fixed literal; it does not change with
                                    // userName.
                                    Text(
                                        text = "GV",
                                        color = cyan,
                                        fontSize = 20.sp,
                                        fontStyle = FontStyle.Italic,
                                        fontWeight = FontWeight.Black,
                                    )
                                }
                            }
                            Spacer(Modifier.width(16.dp))
                            // weight(1f) gives this column all width left over after the avatar
                            // and spacer, which keeps the logout button at the right edge whatever
                            // the length of the name.
                            Column(
                                modifier = Modifier.weight(1f),
                            ) {
                                // Copy button background — turns green while the copied flag is set.
                                val copyBg by animateColorAsState(
                                    if (copied) green.copy(alpha = 0.2f) else lineSoft,
                                    animationSpec = tween(300),
                                    label = "copyBg",
                                )
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // weight(1f, fill = false) lets a long name shrink to the
                                    // remaining width so the copy button stays visible. A short
                                    // name keeps only its own width, so the button sits right
                                    // after it rather than at the row's end.
                                    Text(
                                        text = userName,
                                        modifier = Modifier.weight(1f, fill = false),
                                        color = Color.White,
                                        fontSize = 17.sp,
                                        fontStyle = FontStyle.Italic,
                                        fontWeight = FontWeight.Black,
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    // Modifier order matters here. Because clip comes first, the
                                    // animated copyBg and the click ripple follow the 8 dp rounded
                                    // shape. Because padding comes after clickable, the 6 dp
                                    // padding lies inside the tap target, which makes a 26 dp
                                    // target around the 14 dp icon.
                                    Box(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(copyBg)
                                            .clickable {
                                                // The copied text is userName, the same string shown
                                                // beside the button, wrapped in an AnnotatedString
                                                // without styles; the suppression covers only this
                                                // call.
                                                @Suppress("DEPRECATION")
                                                clipboard.setText(
                                                    AnnotatedString(userName),
                                                )
                                                // Setting the flag after the clipboard write starts
                                                // the LaunchedEffect above, which turns the icon to
                                                // Check and the tint and background to green for
                                                // about two seconds.
                                                copied = true
                                            }
                                            .padding(6.dp),
                                    ) {
                                        // The icon and tint read copied directly and switch at
                                        // once, while the background goes through
                                        // animateColorAsState and fades over 300 ms.
                                        Icon(
                                            imageVector = if (copied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                                            contentDescription = null,
                                            modifier = Modifier.size(14.dp),
                                            tint = if (copied) green else textDim,
                                        )
                                    }
                                }
                                Spacer(Modifier.height(4.dp))
                                // The subtitle shows planName uppercased, so with Sub.NONE it
                                // reads t.standard.
                                Text(
                                    text = planName.uppercase(),
                                    color = textDim,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            // Logout button
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(lineSoft)
                                    .clickable(onClick = onLogout),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The 48 dp box around this icon calls onLogout on click. The
                                // screen does not change loggedIn itself, so the return to the
                                // sign-in card waits for the caller.
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.Logout,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = textDim,
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    // Traffic balance / active plan card
                    CardBox(Modifier.fillMaxWidth(), RoundedCornerShape(35.dp)) {
                        Column(modifier = Modifier.padding(24.dp)) {
                            // With Sub.NONE the card shows the usage readout, the bar and the
                            // subscribe button; any other value shows the plan badge and the days
                            // left. trafficGB and limitGB are read only in this branch, and
                            // daysLeft only in the other.
                            if (sub == Sub.NONE) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        text = t.dataBalance.uppercase(),
                                        style = cap(10.sp, textDim),
                                    )
                                    // Alignment.Bottom lines up the bottom edges of the 13 sp
                                    // value and the smaller 11 sp limit text that follows it.
                                    Row(verticalAlignment = Alignment.Bottom) {
                                        // Locale.US fixes a dot as the decimal separator whatever
                                        // the device locale, and %.2f keeps two decimals, so 3.5
                                        // is shown as 3.50.
                                        Text(
                                            text = String.format(Locale.US, "%.2f", trafficGB),
                                            color = cyan,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = FontFamily.Monospace,
                                        )
                                        // With limitGB 10 this reads " / 10.00 GB", and the
                                        // leading space separates it from the value. It formats
                                        // the raw values rather than usedPct, so the numbers are
                                        // not clamped the way the bar is.
                                        Text(
                                            text = String.format(Locale.US, " / %.2f GB", limitGB),
                                            color = textDim,
                                            fontSize = 11.sp,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = FontFamily.Monospace,
                                        )
                                    }
                                }
                                Spacer(Modifier.height(12.dp))
                                // The bar receives the clamped integer percentage as a fraction:
                                // 34 becomes 0.34f. It therefore moves in whole-percent steps and
                                // stays within 0..1 even when traffic exceeds the limit or limitGB
                                // is zero.
                                TrafficBar(
                                    usedPct / 100f,
                                    listOf(cyanDeep, blue),
                                )
                                Spacer(Modifier.height(20.dp))
                                // Uses the same cyan-to-blue gradient as the avatar frame.
                                // pressScale sits before padding, so the modifier that receives
                                // onSubscribe covers the full padded area.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(22.dp))
                                        .background(
                                            Brush.linearGradient(listOf(cyan, Color(0xFF2563EB))),
                                        )
                                        .pressScale(onSubscribe, scale = 0.97f)
                                        .padding(vertical = 16.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Icon(
                                            imageVector = Icons.Filled.WorkspacePremium,
                                            contentDescription = null,
                                            modifier = Modifier.size(14.dp),
                                            tint = Color.Black,
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(
                                            text = t.subscription.uppercase(),
                                            color = Color.Black,
                                            fontSize = 12.sp,
                                            fontStyle = FontStyle.Italic,
                                            fontWeight = FontWeight.Black,
                                        )
                                    }
                                }
                            } else {
                                // This branch runs only when sub is not NONE. PLUS gets purple,
                                // the EmojiEvents icon and t.planPlus, and every other value,
                                // START included, gets amber, WorkspacePremium and t.planStart.
                                val isPlus = sub == Sub.PLUS
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // The tile uses the accent colour at 10% alpha, and the
                                        // icon inside uses it at full strength, so the two read as
                                        // one badge.
                                        Box(
                                            modifier = Modifier
                                                .size(40.dp)
                                                .clip(RoundedCornerShape(12.dp))
                                                .background(
                                                    (if (isPlus) purple else amber).copy(alpha = 0.1f),
                                                ),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            Icon(
                                                imageVector = if (isPlus) Icons.Filled.EmojiEvents else Icons.Filled.WorkspacePremium,
                                                contentDescription = null,
                                                modifier = Modifier.size(20.dp),
                                                tint = if (isPlus) purple else amber,
                                            )
                                        }
                                        Spacer(Modifier.width(12.dp))
                                        Column {
                                            Text(
                                                text = (if (isPlus) t.planPlus else t.planStart).uppercase(),
                                                color = Color.White,
                                                fontSize = 14.sp,
                                                fontStyle = FontStyle.Italic,
                                                fontWeight = FontWeight.Black,
                                            )
                                            Spacer(Modifier.height(3.dp))
                                            // The status line is t.active whenever this branch
                                            // runs; it does not depend on daysLeft.
                                            Text(
                                                text = t.active.uppercase(),
                                                style = cap(9.sp, green),
                                            )
                                        }
                                    }
                                    // Shows the raw integer, a space, then the uppercased t.days
                                    // word: daysLeft 12 gives "12 " followed by that word.
                                    // SpaceBetween on the enclosing Row pushes this text to the
                                    // right edge.
                                    Text(
                                        text = "$daysLeft ${t.days.uppercase()}",
                                        color = if (isPlus) purple else amber,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace,
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    // Settings block — Billing & Devices
                    CardBox(Modifier.fillMaxWidth(), RoundedCornerShape(35.dp)) {
                        // Both rows share one CardBox, so its 35 dp corners clip the outer edges
                        // of the two rows. The billing row pairs a 10% blue tile with a separate
                        // lighter blue literal tint.
                        SettingsRow(
                            icon = Icons.Filled.CreditCard,
                            bgColor = blue.copy(alpha = 0.1f),
                            tint = Color(0xFF60A5FA),
                            label = t.billingManagement,
                            onClick = onBilling,
                        )
                        // SettingsRow adds no outer margin, so the divider spans the full card
                        // width and sits flush between the two tap areas.
                        HorizontalDivider(color = lineSoft)
                        SettingsRow(
                            icon = Icons.Filled.Smartphone,
                            bgColor = cyanDeep.copy(alpha = 0.1f),
                            tint = cyan,
                            label = t.devices,
                            onClick = onDevices,
                        )
                    }

                    // The 20 dp gap separates the dimmed footer label from the card above it.
                    Spacer(Modifier.height(20.dp))
                    // Only the t.accountId label is shown here, centred, at 40% opacity and with wide
                    // letter spacing.
                    Text(
                        text = t.accountId.uppercase(),
                        style = cap(8.sp, textMain),
                        modifier = Modifier
                            .fillMaxWidth()
                            .alpha(0.4f),
                        textAlign = TextAlign.Center,
                        letterSpacing = 2.sp,
                    )
                }
            }
        }
    }
}

/**
 * Draws one tappable row: a coloured icon tile, an uppercased label and a trailing chevron. The
 * caller supplies the icon, tile colour, tint and click handler, and the row keeps no state of its
 * own.
 */
@Composable
private fun SettingsRow(
    icon: ImageVector,
    bgColor: Color,
    tint: Color,
    label: String,
    onClick: () -> Unit,
) {
    // clickable precedes padding, so the ripple and the tap area cover the whole row, including
    // its 16 dp padding, and not just the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip precedes background, so bgColor fills a 36 dp square with 12 dp rounded corners,
        // and the 18 dp icon is centred inside it.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(bgColor),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = tint,
            )
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the label the remaining width and pushes the chevron to the row's end.
        // A long label wraps within that width instead of pushing the chevron out.
        Text(
            text = label.uppercase(),
            modifier = Modifier.weight(1f),
            color = textMain,
            fontSize = 13.sp,
            fontStyle = FontStyle.Italic,
            fontWeight = FontWeight.Bold,
        )
        // The chevron always uses textFaint, whatever tint the caller passed for the icon tile.
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = textFaint,
        )
    }
}
