/*
 * Small Compose building blocks for the UI: a heavy-weight text style helper, a bordered card
 * column, country flags drawn from plain shapes, a press-to-shrink click modifier, a hand-drawn
 * toggle switch and a square-cornered icon button. A country code picks one of two flag drawers,
 * or an icon tile for unknown codes. Pressing and toggling drive spring or tween animations from
 * interaction or checked state. Callers own the checked state and the click handlers; the only
 * remembered state is the interaction source and the animation values.
 */
package com.galneza.vpn.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * Переиспользуемые строительные блоки интерфейса.
 * Здесь же лежат флаги стран, нарисованные вручную — без картинок.
 */

/** Стиль подписи: заданные размер и цвет, начертание Black. */
internal fun cap(size: TextUnit, color: Color) =
    TextStyle(color = color, fontSize = size, fontWeight = FontWeight.Black)

/** Карточка-поверхность: скруглённый блок со штрихом и фоном. */
@Composable
internal fun CardBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(24.dp),
    bg: Color = bgCard,
    borderColor: Color = lineSoft,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Clip comes first so the background and the content take the shape; the border is drawn last
    // with the same shape, on top of the fill.
    Column(
        modifier = modifier
            .clip(shape)
            .background(bg)
            .border(1.dp, borderColor, shape),
        content = content,
    )
}

// ─────────────────── Флаги стран — нарисованы вручную, без картинок ───────────────────

@Composable
internal fun CountryFlag(code: String, modifier: Modifier = Modifier) {
    // The match is exact and case-sensitive, so "de" or an empty string gets the fallback tile;
    // none of the branches set a size, so the caller's modifier must.
    when (code) {
        "DE" -> FlagStripes(listOf(Color.Black, Color(0xFFDD0000), Color(0xFFFFCE00)), modifier)
        "NL" -> FlagStripes(listOf(Color(0xFFAE1C28), Color.White, Color(0xFF21468B)), modifier)
        "SE" -> FlagCross(Color(0xFF006AA7), Color(0xFFFECC00), modifier)
        "FI" -> FlagCross(Color.White, Color(0xFF003580), modifier)
        else -> Box(
            modifier = modifier.background(cyanDeep.copy(alpha = 0.15f), RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // No content description is passed, so accessibility services get no label for the
            // tile.
            Icon(Icons.Filled.Bolt, null, Modifier.size(14.dp), tint = cyan)
        }
    }
}

/**
 * Draws horizontal stripes top to bottom in list order, each of equal height, inside a 5dp rounded
 * clip.
 */
@Composable
private fun FlagStripes(colors: List<Color>, modifier: Modifier) {
    Column(modifier = modifier.clip(RoundedCornerShape(5.dp))) {
        // weight(1f) splits the column height evenly, so three colours give three thirds; it needs
        // a bounded height from the caller, and an empty list draws nothing.
        colors.forEach { Box(modifier = Modifier.fillMaxWidth().weight(1f).background(it)) }
    }
}

/**
 * Draws a cross of one colour over a background, with the vertical bar set left of centre.
 */
@Composable
private fun FlagCross(bg: Color, cross: Color, modifier: Modifier) {
    Canvas(modifier = modifier.clip(RoundedCornerShape(5.dp))) {
        // The background is painted first so both bars land on top of it and overlap at the
        // crossing.
        drawRect(bg)
        val w = size.width * 0.2f
        val h = size.height * 0.22f
        // On a 30×20 canvas the vertical bar is 6 wide starting at x = 9.6, spanning the full
        // height.
        drawRect(cross, topLeft = Offset(size.width * 0.32f, 0f), size = Size(w, size.height))
        // The horizontal bar is centred: with height 20, h = 4.4 and it starts at y = 7.8.
        drawRect(cross, topLeft = Offset(0f, (size.height - h) / 2f), size = Size(size.width, h))
    }
}

// ─────────────────── Отклик на нажатие ───────────────────

/** Лёгкая реакция на нажатие: элемент чуть «садится» под пальцем
 *  (спринг-сжатие до 0.96, без ripple). */
@Composable
internal fun Modifier.pressScale(
    onClick: () -> Unit,
    enabled: Boolean = true,
    scale: Float = 0.96f,
): Modifier {
    // Remembered so the same source survives recomposition; a new one each time would lose the
    // pressed state mid-gesture.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) scale else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label = "pressScale",
    )
    // graphicsLayer scales only the drawing, so layout size and neighbours stay put; indication =
    // null removes the ripple.
    return this
        .graphicsLayer { scaleX = pressScale; scaleY = pressScale }
        .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick)
}

// ─────────────────── Переключатель — нарисован, а не Material3 ───────────────────

@Composable
internal fun Toggle(checked: Boolean, onClick: () -> Unit, trackOn: Color = cyanDeep) {
    // The track colour fades over 250 ms; the knob's left offset springs between 3dp (off) and
    // 23dp (on), so when on it spans 23–40dp of the 44dp track.
    val track by animateColorAsState(if (checked) trackOn else Color(0xFF1E293B), tween(250), label = "toggleTrack")
    // Спринг на положении ручки — с лёгким перелётом.
    val knobStart by animateDpAsState(
        if (checked) 23.dp else 3.dp,
        spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label = "toggleKnob",
    )
    // RoundedCornerShape(50) is a percentage, giving pill ends; CenterStart centres the knob
    // vertically.
    Box(
        modifier = Modifier
            .size(44.dp, 24.dp).clip(RoundedCornerShape(50)).background(track).clickable(onClick = onClick),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The bouncy spring can overshoot past 3dp on the way back, and padding rejects negative
        // values, so the offset is held at zero or more.
        Box(
            modifier = Modifier
                .padding(start = knobStart.coerceAtLeast(0.dp))
                .size(17.dp).background(Color.White, CircleShape),
        )
    }
}

/** Круглая кнопка-иконка с тонким штрихом. */
@Composable
internal fun RoundIconButton(icon: ImageVector, size: Dp = 40.dp, tint: Color = textDim, onClick: () -> Unit) {
    // The 12dp corner radius stays fixed whatever size is passed.
    Box(
        modifier = Modifier
            .size(size).clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.05f))
            .border(1.dp, lineMid, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is half the button size: 40dp gives 20dp.
        Icon(icon, null, Modifier.size(size / 2), tint = tint)
    }
}
