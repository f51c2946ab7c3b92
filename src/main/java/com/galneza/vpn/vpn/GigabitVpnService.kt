/*
 * Runs the device VPN and publishes its connection state. The UI calls start or stop on the
 * companion, which store the target server and uuid and send an intent to the service.
 * onStartCommand then reads that target, goes to the foreground, builds the tun interface with the
 * split-tunnel choice and starts TunnelCore with a JSON client config. Each failure, a STOP intent
 * or a revoke ends in shutdown, which stops the core, closes tun and sets the state to
 * DISCONNECTED. target and the state flow live in the companion, so the UI and the service share
 * them within the process.
 */
package com.galneza.vpn.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.galneza.vpn.R
import com.galneza.vpn.data.Conn
import com.galneza.vpn.data.Lang
import com.galneza.vpn.data.RU_BYPASS_DOMAINS
import com.galneza.vpn.data.ServerItem
import com.galneza.vpn.data.SplitDir
import com.galneza.vpn.data.SplitPrefs
import java.net.InetAddress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject
import tunnel.TunnelCore

/**
 * VPN-сервис: tun-интерфейс (с учётом раздельного туннелирования) + ядро VLESS-REALITY.
 * Работает в foreground с уведомлением; состояние — в [state].
 */
class GigabitVpnService : VpnService() {
    /**
     * Owned by the service. close() is the only place where it is closed and reset to null.
     */
    private var tun: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A STOP action, or a null target such as after stop(), shuts the service down instead of
        // connecting.
        val (server, uuid) = target?.takeIf { intent?.action != ACTION_STOP } ?: run { shutdown(); return START_NOT_STICKY }
        // startForeground runs before any slow work, because a service launched with
        // startForegroundService must enter the foreground promptly.
        startForeground(NOTIFICATION_ID, notification(server))
        _state.value = Conn.CONNECTING
        // Any earlier core and tun are torn down first, so a second start while connected replaces
        // the tunnel instead of running two.
        close()
        // Loaded before builder and clientConfig read SplitPrefs, so both see the same settings
        // for this start.
        SplitPrefs.load(this)
        // establish() returns null when VPN consent is missing, and it may also throw. Both cases
        // become a null tun and end in shutdown.
        tun = runCatching { builder(server).establish() }.getOrNull()
        val fd = tun ?: run { shutdown(); return START_NOT_STICKY }
        // The core gets the raw descriptor number while tun keeps ownership of it. Only a true
        // result moves the state to CONNECTED; false shuts down.
        if (TunnelCore.start(clientConfig(server, uuid, SplitPrefs.ruBypass), fd.fd)) _state.value = Conn.CONNECTED
        else shutdown()
        // START_NOT_STICKY keeps the system from restarting the service on its own after it has
        // been killed.
        return START_NOT_STICKY
    }

    /**
     * Called when the user or another VPN app takes the VPN over. shutdown sets the state to
     * DISCONNECTED so the UI follows.
     */
    override fun onRevoke() = shutdown()

    override fun onDestroy() {
        // Covers a stop that did not pass through shutdown. After shutdown, tun is already null,
        // so this only stops the core again.
        close()
        _state.value = Conn.DISCONNECTED
        super.onDestroy()
    }

    /** Весь IPv4 в туннель; при раздельном — только выбранные пакеты (TUNNEL) или все, кроме них (BYPASS). */
    private fun builder(server: ServerItem): Builder {
        val b = Builder().setSession(server.name(Lang.EN)).setMtu(1500)
            .addAddress(InetAddress.getByName("172.19.0.1"), 30)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
        // The builder takes either allowed or disallowed apps, not both. dir picks one branch for
        // every package, so the two lists are never mixed.
        if (SplitPrefs.enabled) {
            // Не установленный пакет Builder отвергает — пропускаем его.
            SplitPrefs.packages(browsers()).forEach { pkg ->
                runCatching {
                    // runCatching per package means one app that is not installed is skipped
                    // instead of aborting the whole builder.
                    if (SplitPrefs.dir == SplitDir.TUNNEL) b.addAllowedApplication(pkg) else b.addDisallowedApplication(pkg)
                }
            }
        }
        return b
    }

    /** Установленные приложения, открывающие http-ссылки. */
    private fun browsers(): List<String> =
        packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_ALL)
            .map { it.activityInfo.packageName }.distinct()

    private fun notification(server: ServerItem): Notification {
        // Creating a channel with an existing ID only updates it, so calling this on every start
        // is harmless. Low importance keeps the ongoing notification silent.
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(server.name(Lang.EN))
            .setOngoing(true)
            .build()
    }

    /** Остановка ядра и закрытие tun. */
    private fun close() {
        // stop() is called even when nothing is running. tun is reset to null, so a repeated
        // close() has no descriptor left to close.
        TunnelCore.stop()
        tun?.close()
        tun = null
    }

    private fun shutdown() {
        // Core and tun are closed before the state changes. The notification is then removed and
        // the service stops itself.
        close()
        _state.value = Conn.DISCONNECTED
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    companion object {
        private const val ACTION_STOP = "com.galneza.vpn.STOP"
        private const val CHANNEL = "vpn"
        private const val NOTIFICATION_ID = 1

        /**
         * The state starts as DISCONNECTED and is exposed read-only through state.
         */
        private val _state = MutableStateFlow(Conn.DISCONNECTED)
        val state: StateFlow<Conn> = _state

        // Сервер и uuid для следующего запуска сервиса.
        private var target: Pair<ServerItem, String>? = null

        fun start(ctx: Context, server: ServerItem, uuid: String) {
            // target is set before the intent goes out, so onStartCommand finds it. CONNECTING is
            // published right away, so the UI reacts before the service even runs.
            target = server to uuid
            _state.value = Conn.CONNECTING
            ctx.startForegroundService(Intent(ctx, GigabitVpnService::class.java))
        }

        fun stop(ctx: Context) {
            // target is cleared first, so any start command that arrives afterwards, with or
            // without the STOP action, shuts down.
            target = null
            ctx.startService(Intent(ctx, GigabitVpnService::class.java).setAction(ACTION_STOP))
        }

        /** Конфиг клиента VLESS-REALITY; при ruBypass домены RU_BYPASS_DOMAINS идут напрямую. */
        internal fun clientConfig(server: ServerItem, uuid: String, ruBypass: Boolean): String {
            // Every server-specific value, including flow, REALITY keys, SNI, host and port, comes
            // from the ServerItem; the config itself holds no such values.
            val user = JSONObject().put("id", uuid).put("encryption", "none").put("flow", server.flow)
            val vnext = JSONObject().put("address", server.host).put("port", server.port).put("users", JSONArray().put(user))
            val reality = JSONObject().put("serverName", server.sni).put("publicKey", server.publicKey)
                .put("shortId", server.shortId).put("fingerprint", server.fingerprint)
            val proxy = JSONObject().put("tag", "proxy").put("protocol", "vless")
                .put("settings", JSONObject().put("vnext", JSONArray().put(vnext)))
                .put("streamSettings", JSONObject().put("network", "tcp").put("security", "reality").put("realitySettings", reality))
            val rules = JSONArray()
            // With ruBypass on, one rule sends RU_BYPASS_DOMAINS to the direct outbound. With it
            // off, the rules array stays empty.
            if (ruBypass) {
                rules.put(JSONObject().put("type", "field").put("domain", JSONArray(RU_BYPASS_DOMAINS)).put("outboundTag", "direct"))
            }
            // One tun inbound and two outbounds. proxy comes first, and direct exists only as the
            // target of the bypass rule.
            return JSONObject()
                .put("inbounds", JSONArray().put(JSONObject().put("tag", "tun-in").put("protocol", "tun")))
                .put("outbounds", JSONArray().put(proxy).put(JSONObject().put("tag", "direct").put("protocol", "freedom")))
                .put("routing", JSONObject().put("domainStrategy", "IPIfNonMatch").put("rules", rules))
                .toString()
        }
    }
}
