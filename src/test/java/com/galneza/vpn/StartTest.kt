package com.galneza.vpn

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galneza.vpn.data.EN
import com.galneza.vpn.data.RU
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val backend = Backend.stub
    @get:Rule val rule = appRule()
    private val app = AppDriver(rule)

    @Test fun startShowsHomeAndTheBackendsServers() {
        app.waitText("GIGABITVPN")
        assertTrue(app.shown(RU.disconnected.uppercase()))
        assertTrue(app.shown("ГЕРМАНИЯ"))
        app.click(RU.locations.uppercase())
        app.waitText("ФИНЛЯНДИЯ")
        assertTrue(app.shown("1 СЕРВЕР"))
        assertFalse("built-in servers are replaced", app.shown("ШВЕЦИЯ"))
    }
}
