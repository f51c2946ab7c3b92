package com.galneza.vpn.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.galneza.vpn.data.SplitMode

/**
 * Pairs each SplitMode with its icon and text for OptionsScreen.
 */
internal data class ModeRow(val mode: SplitMode, val icon: ImageVector, val title: String, val desc: String)
