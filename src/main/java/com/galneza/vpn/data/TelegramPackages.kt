package com.galneza.vpn.data

/** Пакеты клиентов Telegram — режим TELEGRAM. */
val TELEGRAM_PACKAGES = listOf(
    "org.telegram.messenger",
    "org.telegram.messenger.web",
    "org.thunderdog.challegram",
)
