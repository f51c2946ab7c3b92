/*
 * Defines shared Compose colours as 32-bit ARGB constants: opaque backgrounds, accent hues, text
 * shades and two translucent white line colours.
 */
package com.galneza.vpn.ui

import androidx.compose.ui.graphics.Color

// Design tokens
val bgPure = Color(0xFF020202)
val bgApp = Color(0xFF0A0C10)
val bgCard = Color(0xFF161B22)
val bgCardAlt = Color(0xFF0D1117)

val cyan = Color(0xFF22D3EE)
val cyanDeep = Color(0xFF06B6D4)
val blue = Color(0xFF3B82F6)
val green = Color(0xFF22C55E)
val yellow = Color(0xFFEAB308)
val purple = Color(0xFFA855F7)
val purpleDeep = Color(0xFF9333EA)
val pink = Color(0xFFEC4899)
val amber = Color(0xFFF59E0B)
val red = Color(0xFFEF4444)

val textMain = Color(0xFFE2E8F0)
val textMid = Color(0xFF94A3B8)
val textDim = Color(0xFF64748B)
val textFaint = Color(0xFF334155)

/**
 * The top byte is alpha, so 0x0D gives 13/255 and, below, 0x1A gives 26/255 of white.
 */
val lineSoft = Color(0x0DFFFFFF)   // 5%
val lineMid = Color(0x1AFFFFFF)    // 10%
