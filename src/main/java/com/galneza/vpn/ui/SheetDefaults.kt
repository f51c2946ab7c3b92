/*
 * Provides a reusable composable lambda that draws a small rounded bar filled with the translucent
 * lineMid colour.
 */
package com.galneza.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * RoundedCornerShape(50) is a percentage, so each corner radius is half the 4 dp height, giving
 * fully round ends. Padding comes before size, so the 44 by 4 dp bar sits inside a 22 dp tall box.
 */
object SheetDefaults {
    // Pill-shaped drag handle shown at the top of a sheet
    internal val DragHandle: @Composable () -> Unit = {
        Box(
            Modifier
                .padding(top = 12.dp, bottom = 6.dp)
                .size(44.dp, 4.dp)
                .clip(RoundedCornerShape(50))
                .background(lineMid)
        )
    }
}
