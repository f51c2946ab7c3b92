package com.galneza.vpn.data

/** Режим сплит-туннелинга.
 *  APPS — per-app выборочно. FULL_TUN = полный туннель. */
enum class SplitMode { FULL_TUN, WEBSITE, TELEGRAM, APPS }
