package com.galneza.vpn.ui

import androidx.compose.ui.graphics.Color

// Design tokens
val BgPure = Color(0xFF020202)
val BgApp = Color(0xFF0A0C10)
val BgCard = Color(0xFF161B22)
val BgCardAlt = Color(0xFF0D1117)

val Cyan = Color(0xFF22D3EE)
val CyanDeep = Color(0xFF06B6D4)
val Blue = Color(0xFF3B82F6)
val Green = Color(0xFF22C55E)
val Yellow = Color(0xFFEAB308)
val Purple = Color(0xFFA855F7)
val PurpleDeep = Color(0xFF9333EA)
val Pink = Color(0xFFEC4899)
val Amber = Color(0xFFF59E0B)
val Red = Color(0xFFEF4444)

val TextMain = Color(0xFFE2E8F0)
val TextMid = Color(0xFF94A3B8)
val TextDim = Color(0xFF64748B)
val TextFaint = Color(0xFF334155)

/**
 * Alpha is the top byte: 0x0D is 13/255 and 0x1A is 26/255, so white shows through only faintly
 * over the dark backgrounds.
 */
val LineSoft = Color(0x0DFFFFFF)   // 5%
val LineMid = Color(0x1AFFFFFF)    // 10%
