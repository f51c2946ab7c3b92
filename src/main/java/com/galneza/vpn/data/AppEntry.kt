package com.galneza.vpn.data

import android.graphics.drawable.Drawable

/** Установленное приложение для выбора в AppsSheet. */
data class AppEntry(val label: String, val pkg: String, val icon: Drawable?)
