/*
 * Checks the VPN connection end to end: MainActivity starts GigabitVpnService, TunnelCore receives
 * the client configuration, and ShadowVpnBuilder records the packages let in or kept out. Each
 * test first signs in as a new user and goes home. After each test the service is stopped and the
 * service queue is run. The tests read TunnelCore.config for the chosen server's address, the
 * routing rules and the split settings.
 */
package com.galneza.vpn

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galneza.vpn.data.Conn
import com.galneza.vpn.data.RU
import com.galneza.vpn.vpn.GigabitVpnService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import tunnel.TunnelCore

@RunWith(AndroidJUnit4::class)
class TunnelTest {
    private val backend = Backend.stub
    @get:Rule val rule = appRule()
    private val app = AppDriver(rule)

    /**
     * ShadowVpnBuilder's lists live in a companion object, so they keep entries from earlier tests
     * unless cleared; nanoTime makes each test's email new.
     */
    @Before fun signedInHome() {
        ShadowVpnBuilder.allowed.clear()
        ShadowVpnBuilder.disallowed.clear()
        app.click(RU.profile.uppercase())
        app.signIn("vpn${System.nanoTime()}@example.com")
        app.click(RU.home.uppercase())
    }

    /**
     * Stopping the service and running services leaves TunnelCore stopped before the next test.
     */
    @After fun stopTunnel() {
        GigabitVpnService.stop(rule.activity)
        app.runServices()
    }

    /**
     * TunnelCore.config is set only while the tunnel runs, so this throws when called after a
     * stop.
     */
    private fun config() = JSONObject(TunnelCore.config!!)

    @Test fun powerButtonConnectsAndDisconnects() {
        app.power()
        app.grantAndConsent()
        // The service hasn't run yet, so the screen still shows connecting.
        assertTrue(app.shown(RU.connecting.uppercase()))
        app.runServices()
        app.waitText(RU.protected.uppercase())
        val vnext = config().getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0)
        assertEquals("127.0.0.1", vnext.getString("address"))
        assertEquals(8443, vnext.getInt("port"))
        val service = shadowOf(app.service!!.get())
        assertTrue(service.lastForegroundNotification != null)
        // Moves the compose clock forward 2 s, so the connection timer shows 00:02.
        rule.mainClock.advanceTimeBy(2_000)
        app.waitText("00:02")

        app.disconnect()
        app.waitText(RU.disconnected.uppercase())
        assertFalse(TunnelCore.running)
        assertTrue(service.isForegroundStopped)
        assertTrue(app.shown("00:00"))
    }

    /**
     * Switching to the Netherlands while connected ends the tunnel, and reconnecting uses that
     * server's address, localhost.
     */
    @Test fun pickingAnotherServerWhileConnectedStopsTheTunnel() {
        app.connect()
        app.click(RU.locations.uppercase())
        app.click("НИДЕРЛАНДЫ")
        app.runServices()
        assertEquals(Conn.DISCONNECTED, GigabitVpnService.state.value)
        assertTrue(app.shown("НИДЕРЛАНДЫ"))
        app.connect()
        assertEquals("localhost", config().getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings")
            .getJSONArray("vnext").getJSONObject(0).getString("address"))
    }

    /**
     * Packages are installed first because ShadowVpnBuilder refuses any package that isn't
     * installed.
     */
    @Test fun splitSettingsLetInOrKeepOutExactlyTheirPackages() {
        app.install("com.example.browser", "Browser", browser = true)
        app.install("org.telegram.messenger", "Telegram")
        app.install("com.example.chat", "Chat")
        app.connect()
        // Without split tunnelling, no package is let in or kept out.
        assertEquals(emptyList<String>(), ShadowVpnBuilder.allowed + ShadowVpnBuilder.disallowed)
        app.disconnect()

        app.click(RU.options.uppercase())
        app.iconButton(0)   // split tunnelling on: WEBSITE, TUNNEL
        app.click(RU.home.uppercase())
        app.connect()
        // Only the package installed as a browser is let in.
        assertEquals(listOf("com.example.browser"), ShadowVpnBuilder.allowed)
        app.disconnect()

        app.click(RU.options.uppercase())
        app.click(RU.settingsTelegram.uppercase())
        app.click(RU.settingsDirBypass.uppercase())
        app.click(RU.home.uppercase())
        app.connect()
        // Only disallowed is checked here, since allowed still holds the browser from the last
        // connect.
        assertEquals(listOf("org.telegram.messenger"), ShadowVpnBuilder.disallowed)
        app.disconnect()

        app.click(RU.options.uppercase())
        app.click(RU.settingsMode.uppercase())   // APPS with none chosen opens the picker
        app.waitText("Chat")
        app.click("Chat")
        app.click(RU.close.uppercase())
        app.click(RU.settingsDirThrough.uppercase())
        app.click(RU.home.uppercase())
        // Cleared so that the browser left from the WEBSITE run doesn't count.
        ShadowVpnBuilder.allowed.clear()
        app.connect()
        assertEquals(listOf("com.example.chat"), ShadowVpnBuilder.allowed)
    }

    /**
     * While RU bypass is on, the first routing rule sends listed Russian domains directly; turned
     * off, no routing rules remain.
     */
    @Test fun ruDomainsGoDirectOnlyWhileTheRuSwitchIsOn() {
        app.connect()
        val rule0 = config().getJSONObject("routing").getJSONArray("rules").getJSONObject(0)
        assertEquals("direct", rule0.getString("outboundTag"))
        assertTrue(rule0.getJSONArray("domain").toString().contains("domain:gosuslugi.ru"))
        app.disconnect()

        app.click(RU.options.uppercase())
        app.iconButton(1)   // RU bypass off
        app.click(RU.home.uppercase())
        app.connect()
        assertEquals(0, config().getJSONObject("routing").getJSONArray("rules").length())
    }
}
