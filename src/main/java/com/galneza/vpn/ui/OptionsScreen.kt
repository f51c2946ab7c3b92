/*
 * Renders the options screen as a stateless composable, so each setting it shows comes in as a
 * parameter and each user action leaves through a callback. Nothing changes on screen until the
 * caller passes new values back. It lays out three cards in a scrolling column: an
 * interface-language switch, a split-tunneling card and an RU-bypass toggle. In the split card,
 * splitMode alone decides the master toggle, whether the mode list is shown, whether the
 * app-picker row is shown and which mode is marked. Color changes run through animateColorAsState
 * tweens, and sections enter and leave through AnimatedVisibility.
 */
package com.galneza.vpn.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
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
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AltRoute
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneza.vpn.data.Lang
import com.galneza.vpn.data.SplitDir
import com.galneza.vpn.data.SplitMode
import com.galneza.vpn.data.T

/**
 * Keeps no setting state of its own, only scroll and animation state. The split controls depend on
 * splitMode and splitDir together. chosenApps is only read inside the APPS-mode picker row, and
 * ruBypass is independent of every split parameter.
 */
@Composable
fun OptionsScreen(
    t: T,
    lang: Lang,
    onLang: (Lang) -> Unit,
    splitMode: SplitMode,
    splitDir: SplitDir,
    chosenApps: Int,
    ruBypass: Boolean,
    onRuBypass: (Boolean) -> Unit,
    onSplitToggle: (Boolean) -> Unit,
    onSplitMode: (SplitMode) -> Unit,
    onSplitDir: (SplitDir) -> Unit,
    onPickApps: () -> Unit,
) {
    // Padding comes after verticalScroll in the chain, so it sits inside the scrolled content and
    // scrolls with it. rememberScrollState keeps the scroll offset across recompositions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp),
    ) {
        // Kotlin's uppercase() is locale-invariant, so the title's casing does not follow the
        // device locale.
        Text(t.options.uppercase(), color = Color.White.copy(alpha = 0.9f), fontSize = 24.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic)
        Spacer(Modifier.height(24.dp))

        // Язык
        CardBox(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
            Row(
                Modifier.padding(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Language, null, tint = textMid, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(14.dp))
                Text(t.settingsInterface.uppercase(), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic, color = textMain, modifier = Modifier.weight(1f))
                Row(
                    Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.3f))
                        .padding(4.dp)
                ) {
                    // This fixed pair list sets the chip order (RU, then EN) and their short
                    // labels. The name is also embedded in each animation label so the two chips'
                    // animations carry distinct labels.
                    listOf(Lang.RU to "RU", Lang.EN to "EN").forEach { (l, name) ->
                        val active = lang == l
                        // animateColorAsState is called inside the loop. Because the list is
                        // fixed, the calls run in the same order on every recomposition, so each
                        // chip keeps its own animation state.
                        val bg = animateColorAsState(
                            if (active) cyan else Color.Transparent,
                            tween(250), label = "langBg$name"
                        )
                        val fg = animateColorAsState(
                            if (active) Color.Black else textDim,
                            tween(250), label = "langTxt$name"
                        )
                        // clickable comes before padding, so the tap target includes the 16×6 dp
                        // padding around the label.
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(bg.value)
                                .clickable { onLang(l) }
                                .padding(horizontal = 16.dp, vertical = 6.dp)
                        ) { Text(name, color = fg.value, fontSize = 10.sp, fontWeight = FontWeight.Black) }
                    }
                }
            }
        }

        // Раздельное туннелирование (мастер-выключатель)
        val splitActive = splitMode != SplitMode.FULL_TUN
        // The card border fades over 350 ms to a cyan tint while split tunneling is on, and back
        // to lineSoft when it is off.
        val cardBorder = animateColorAsState(
            if (splitActive) cyanDeep.copy(alpha = 0.35f) else lineSoft,
            tween(350), label = "splitCardBorder"
        )
        CardBox(Modifier.fillMaxWidth(), borderColor = cardBorder.value) {
            Column(Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val splitIconBg = animateColorAsState(
                        if (splitActive) cyanDeep.copy(alpha = 0.14f) else lineSoft,
                        tween(350), label = "splitIconBg"
                    )
                    val splitIconTint = animateColorAsState(
                        if (splitActive) cyan else textMid,
                        tween(350), label = "splitIconTint"
                    )
                    Box(
                        Modifier
                            .size(38.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(splitIconBg.value),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.AltRoute, null,
                            tint = splitIconTint.value, modifier = Modifier.size(19.dp),
                        )
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(t.settingsSplitTunnel.uppercase(), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic, color = textMain)
                        Spacer(Modifier.height(3.dp))
                        // AnimatedContent is keyed on the boolean, so the subtitle text only
                        // crossfades when split turns on or off, not on a change between two
                        // non-FULL_TUN modes. The outgoing text fades in 150 ms, faster than the
                        // 250 ms fade-in.
                        AnimatedContent(
                            targetState = splitActive,
                            transitionSpec = { fadeIn(tween(250)) togetherWith fadeOut(tween(150)) },
                            label = "splitSubtitle",
                        ) { active ->
                            Text(
                                if (active) t.settingsSplitApps.uppercase() else t.settingsSplitOff.uppercase(),
                                style = cap(8.5.sp, if (active) cyan.copy(alpha = 0.85f) else textDim),
                                letterSpacing = 0.6.sp,
                            )
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    // The toggle sends the negation of splitActive. For example, in WEBSITE mode a
                    // tap sends false. The callback only gets a boolean, so this code never
                    // chooses which mode turning split on leads to, nor that off means FULL_TUN;
                    // the caller decides both.
                    Toggle(splitActive, onClick = { onSplitToggle(!splitActive) })
                }

                // Everything below the header exists only while split is active. On exit, the
                // content stays composed during the 250 ms shrink before it is removed, with a
                // shorter exit than the 300 ms enter.
                AnimatedVisibility(visible = splitActive,
                    enter = fadeIn(tween(300)) + expandVertically(tween(300, easing = FastOutSlowInEasing)),
                    exit = fadeOut(tween(180)) + shrinkVertically(tween(250, easing = FastOutSlowInEasing))) {
                    Column {
                        Spacer(Modifier.height(18.dp))
                        HorizontalDivider(color = lineSoft)
                        Spacer(Modifier.height(18.dp))

                        // The list order sets the display order. FULL_TUN has no row because it is
                        // represented by the toggle being off.
                        listOf(
                            ModeRow(SplitMode.WEBSITE, Icons.Filled.Public, t.settingsProxy, t.settingsModeOff),
                            ModeRow(SplitMode.TELEGRAM, Icons.Filled.Send, t.settingsTelegram, t.settingsModeTelegram),
                            ModeRow(SplitMode.APPS, Icons.Filled.Apps, t.settingsMode, t.settingsModeCustom),
                        ).forEach { row ->
                            val selected = row.mode == splitMode
                            // Tapping the row that is already selected still calls onSplitMode
                            // with the same mode.
                            SplitModeItem(row = row, selected = selected, onClick = { onSplitMode(row.mode) })
                            Spacer(Modifier.height(8.dp))
                        }

                        // This nested visibility depends only on splitMode being APPS. Switching
                        // to WEBSITE or TELEGRAM collapses the picker row while the rest of the
                        // section stays.
                        AnimatedVisibility(visible = splitMode == SplitMode.APPS,
                            enter = fadeIn(tween(250)) + expandVertically(tween(250, easing = FastOutSlowInEasing)),
                            exit = fadeOut(tween(150)) + shrinkVertically(tween(200, easing = FastOutSlowInEasing))) {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 2.dp, bottom = 8.dp)
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(cyanDeep.copy(alpha = 0.08f))
                                    .border(1.dp, cyanDeep.copy(alpha = 0.35f), RoundedCornerShape(16.dp))
                                    .pressScale(onClick = onPickApps, scale = 0.98f)
                                    .padding(14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(Icons.Filled.Apps, null, tint = cyan, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(12.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(t.settingsPickApps.uppercase(), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic)
                                    Spacer(Modifier.height(2.dp))
                                    // t.settingsPickSelected must take exactly one integer argument. For
                                    // example, with chosenApps = 3 the count is formatted in and
                                    // the result uppercased. Zero, and any negative count, falls
                                    // back to settingsPickEmpty.
                                    Text(
                                        if (chosenApps > 0) String.format(t.settingsPickSelected, chosenApps).uppercase()
                                        else t.settingsPickEmpty.uppercase(),
                                        style = cap(9.sp, if (chosenApps > 0) cyan else textDim),
                                    )
                                }
                                // The chevron is decorative (its content description is null); the
                                // tap is handled by the enclosing row.
                                Icon(Icons.Filled.ChevronRight, null, tint = textFaint, modifier = Modifier.size(18.dp))
                            }
                        }

                        Spacer(Modifier.height(6.dp))
                        // The direction control shows for every split mode, not only APPS.
                        Text(t.settingsDirection.uppercase(), style = cap(9.sp, textDim), letterSpacing = 2.sp)
                        Spacer(Modifier.height(10.dp))
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(Color.Black.copy(alpha = 0.3f))
                                .border(1.dp, lineSoft, RoundedCornerShape(14.dp))
                                .padding(4.dp)
                        ) {
                            // Each Triple supplies the direction, its localized label and its
                            // icon. The label is reused in the animation labels, so those labels
                            // change when the interface language changes.
                            listOf(
                                Triple(SplitDir.TUNNEL, t.settingsDirThrough, Icons.Filled.Shield),
                                Triple(SplitDir.BYPASS, t.settingsDirBypass, Icons.Filled.CallSplit),
                            ).forEach { (dir, label, ic) ->
                                val active = dir == splitDir
                                val bg = animateColorAsState(
                                    if (active) cyan else Color.Transparent, tween(250),
                                    label = "dirBg$label"
                                )
                                val fg = animateColorAsState(
                                    if (active) Color.Black else textDim, tween(250),
                                    label = "dirTxt$label"
                                )
                                // weight(1f) gives the two segments equal widths within the 4
                                // dp-padded track.
                                Row(
                                    Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(10.dp))
                                        .background(bg.value)
                                        .clickable { onSplitDir(dir) }
                                        .padding(vertical = 10.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Icon(ic, null, tint = fg.value, modifier = Modifier.size(13.dp))
                                    Spacer(Modifier.width(6.dp))
                                    Text(label.uppercase(), color = fg.value, fontSize = 10.sp, fontWeight = FontWeight.Black)
                                }
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.Info, null, tint = textFaint, modifier = Modifier.size(12.dp))
                            Spacer(Modifier.width(6.dp))
                            // This restart hint sits at the bottom of the split section, so it is
                            // hidden together with the section when split is off.
                            Text(t.settingsRestart.uppercase(), style = cap(8.sp, textFaint), letterSpacing = 1.sp)
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Обход RU
        val ruBorder = animateColorAsState(
            if (ruBypass) green.copy(alpha = 0.35f) else lineSoft,
            tween(350), label = "ruCardBorder"
        )
        CardBox(Modifier.fillMaxWidth(), borderColor = ruBorder.value) {
            Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                val ruIconBg = animateColorAsState(
                    if (ruBypass) green.copy(alpha = 0.14f) else lineSoft,
                    tween(350), label = "ruIconBg"
                )
                val ruIconTint = animateColorAsState(
                    if (ruBypass) green else textMid,
                    tween(350), label = "ruIconTint"
                )
                Box(
                    Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(ruIconBg.value),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.AccountBalance, null,
                        tint = ruIconTint.value, modifier = Modifier.size(19.dp),
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(t.settingsBypassRu.uppercase(), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic, color = textMain)
                    Spacer(Modifier.height(3.dp))
                    // This subtitle swaps between the two bypass strings with the same fade timing
                    // as the split subtitle.
                    AnimatedContent(
                        targetState = ruBypass,
                        transitionSpec = { fadeIn(tween(250)) togetherWith fadeOut(tween(150)) },
                        label = "ruSubtitle",
                    ) { active ->
                        Text(
                            if (active) t.settingsBypassRuSub.uppercase() else t.settingsBypassRuProxy.uppercase(),
                            style = cap(8.5.sp, if (active) green.copy(alpha = 0.85f) else textDim),
                            letterSpacing = 0.6.sp,
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                // The toggle passes a green track color, unlike the split toggle, which uses the
                // default track. A tap sends !ruBypass, so the switch only moves once the caller
                // supplies the new value.
                Toggle(ruBypass, onClick = { onRuBypass(!ruBypass) }, trackOn = green)
            }
        }

        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Draws one selectable split-mode card. Border, background and title color animate over 250 ms,
 * and their labels include the mode so each card's animations are named apart. The icon tint and
 * the radio indicator are not animated, so they switch instantly.
 */
@Composable
private fun SplitModeItem(row: ModeRow, selected: Boolean, onClick: () -> Unit) {
    val borderColor = animateColorAsState(
        if (selected) cyanDeep.copy(alpha = 0.5f) else lineSoft,
        tween(250), label = "modeBorder${row.mode}"
    )
    val modeBg = animateColorAsState(
        if (selected) cyanDeep.copy(alpha = 0.07f) else Color(0x08FFFFFF),
        tween(250), label = "modeBg${row.mode}"
    )
    val titleColor = animateColorAsState(
        if (selected) cyan else Color.White,
        tween(250), label = "modeTitle${row.mode}"
    )
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(modeBg.value)
            .border(1.dp, borderColor.value, RoundedCornerShape(16.dp))
            .pressScale(onClick = onClick, scale = 0.98f)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(row.icon, null, tint = if (selected) cyan else textDim, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(row.title.uppercase(), color = titleColor.value, fontSize = 12.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic)
            Spacer(Modifier.height(2.dp))
            Text(row.desc.uppercase(), style = cap(9.sp, textDim))
        }
        // Radio-style indicator: a selected card gets a filled cyan circle, while an unselected
        // card gets an empty ring in lineMid.
        Box(
            Modifier
                .size(18.dp)
                .clip(CircleShape)
                .background(if (selected) cyan else Color.Transparent)
                .border(1.dp, if (selected) cyan else lineMid, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The 6 dp black dot is only composed when selected, so it appears and disappears
            // without animation.
            if (selected) Box(Modifier.size(6.dp).clip(CircleShape).background(Color.Black))
        }
    }
}
