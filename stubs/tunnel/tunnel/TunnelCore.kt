package tunnel

import org.json.JSONObject

/**
 * STAND-IN for the VLESS-REALITY tunnel core (a native engine that no registry here serves).
 * It takes the client configuration and the tun descriptor, checks that the configuration names a
 * VLESS outbound with an address and that the descriptor is open, keeps both while it "runs", and
 * forgets them on stop. It moves no packets.
 */
object TunnelCore {
    /** The configuration it runs with; null when stopped. */
    @Volatile var config: String? = null
        private set
    @Volatile var tunFd: Int = -1
        private set

    val running: Boolean get() = config != null

    /** Starts with [config] on the tun descriptor [tunFd]; false when either is unusable. */
    fun start(config: String, tunFd: Int): Boolean {
        val outbounds = runCatching { JSONObject(config).getJSONArray("outbounds") }.getOrNull() ?: return false
        val vless = (0 until outbounds.length()).map { outbounds.getJSONObject(it) }
            .firstOrNull { it.optString("protocol") == "vless" } ?: return false
        val address = vless.optJSONObject("settings")?.optJSONArray("vnext")?.optJSONObject(0)?.optString("address")
        if (address.isNullOrBlank() || tunFd < 0) return false
        this.config = config
        this.tunFd = tunFd
        return true
    }

    fun stop() {
        config = null
        tunFd = -1
    }
}
