package com.galneza.vpn.data

/**
 * SplitPrefs falls back to TUNNEL when nothing valid is stored.
 */
enum class SplitDir { TUNNEL, BYPASS }  // через туннель / мимо
