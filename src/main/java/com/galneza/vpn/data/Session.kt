/*
 * Keeps the auth token and user name in memory and mirrors them into a SharedPreferences file;
 * load must run first, otherwise token stays null and name stays empty.
 */
package com.galneza.vpn.data

import android.content.Context

/** Сессия: токен и имя пользователя (хранятся в prefs). */
object Session {
    private const val PREFS = "gigabit_session"
    private const val KEY_TOKEN = "token"
    private const val KEY_NAME = "name"

    var token: String? = null
        private set
    var name: String = ""
        private set

    fun load(context: Context) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        token = p.getString(KEY_TOKEN, null)
        name = p.getString(KEY_NAME, "") ?: ""
    }

    fun save(context: Context, token: String, name: String) {
        // The fields are set before the asynchronous apply, so readers see the new values at once.
        this.token = token
        this.name = name
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_TOKEN, token).putString(KEY_NAME, name).apply()
    }

    fun clear(context: Context) {
        token = null
        name = ""
        // clear removes every key in this prefs file.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
