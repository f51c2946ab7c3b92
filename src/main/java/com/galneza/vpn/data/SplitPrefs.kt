/*
 * Holds the split-tunnelling settings (mode, direction, chosen app packages and the Russian-domain
 * bypass flag) in memory and in a SharedPreferences file. load restores them with defaults for
 * missing or unknown values, save updates the fields and writes every key, and packages maps the
 * current mode to a package list. lastMode tracks the most recent mode other than FULL_TUN.
 */
package com.galneza.vpn.data

import android.content.Context

object SplitPrefs {
    private const val PREFS = "gigabit_split"
    private const val KEY_MODE = "mode"
    private const val KEY_DIR = "dir"
    private const val KEY_APPS = "apps"
    private const val KEY_RU_BYPASS = "ruBypass"
    private const val KEY_LAST_MODE = "lastMode"   // последний НЕ full-tun режим

    var mode = SplitMode.FULL_TUN; private set
    var dir = SplitDir.TUNNEL; private set
    var apps: Set<String> = emptySet(); private set
    var ruBypass = true; private set   // РФ напрямую (geosite-lite)
    var lastMode = SplitMode.WEBSITE; private set
    val enabled get() = mode != SplitMode.FULL_TUN

    fun load(context: Context) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // valueOf throws on an empty or unknown name, so a missing key (read as "") becomes
        // FULL_TUN through runCatching.
        mode = runCatching { SplitMode.valueOf(p.getString(KEY_MODE, "") ?: "") }.getOrDefault(SplitMode.FULL_TUN)
        // A stored FULL_TUN is also replaced with WEBSITE, so lastMode is never FULL_TUN after
        // load.
        lastMode = runCatching { SplitMode.valueOf(p.getString(KEY_LAST_MODE, "") ?: "") }.getOrDefault(SplitMode.WEBSITE)
            .takeIf { it != SplitMode.FULL_TUN } ?: SplitMode.WEBSITE
        dir = runCatching { SplitDir.valueOf(p.getString(KEY_DIR, "") ?: "") }.getOrDefault(SplitDir.TUNNEL)
        apps = p.getStringSet(KEY_APPS, emptySet())?.toSet() ?: emptySet()
        ruBypass = p.getBoolean(KEY_RU_BYPASS, true)
    }

    /**
     * Each argument defaults to the current value, so save(ctx, ruBypass = false) keeps mode, dir
     * and apps.
     */
    fun save(
        context: Context, mode: SplitMode = this.mode, dir: SplitDir = this.dir,
        apps: Set<String> = this.apps, ruBypass: Boolean = this.ruBypass,
    ) {
        this.mode = mode; this.dir = dir; this.apps = apps; this.ruBypass = ruBypass
        // Saving FULL_TUN keeps the previous lastMode; saving APPS sets it to APPS.
        if (mode != SplitMode.FULL_TUN) lastMode = mode
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_MODE, mode.name).putString(KEY_LAST_MODE, lastMode.name)
            .putString(KEY_DIR, dir.name).putStringSet(KEY_APPS, apps)
            .putBoolean(KEY_RU_BYPASS, ruBypass).apply()
    }

    /**
     * Пакеты для текущего режима:
     *  WEBSITE — переданные браузеры;
     *  TELEGRAM— пакеты Telegram;
     *  APPS    — выбранные приложения;
     *  FULL_TUN— пустой список.
     */
    fun packages(browsers: List<String>): List<String> = when (mode) {
        SplitMode.FULL_TUN -> emptyList()
        SplitMode.WEBSITE -> browsers
        SplitMode.TELEGRAM -> TELEGRAM_PACKAGES
        SplitMode.APPS -> apps.toList()
    }
}
