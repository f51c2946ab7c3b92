/*
 * Drives MainActivity through AppDriver and checks what the screens show: the home screen, the
 * location list loaded from the backend, switching the language, picking a location, and the
 * split-tunnelling app picker. The app starts in Russian, and labels are matched in upper case as
 * the screens show them. The last test also checks what the picker stores in SplitPrefs.
 */
package com.galneza.vpn

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galneza.vpn.data.EN
import com.galneza.vpn.data.RU
import com.galneza.vpn.data.SplitPrefs
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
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

    /**
     * The location list must come from the backend: Finland shows with its one node, and Sweden,
     * which is only among the built-in servers, must not appear.
     */
    @Test fun startShowsHomeAndTheBackendsServers() {
        app.waitText("GIGABITVPN")
        assertTrue(app.shown(RU.disconnected.uppercase()))
        assertTrue(app.shown("ГЕРМАНИЯ"))
        app.click(RU.locations.uppercase())
        app.waitText("ФИНЛЯНДИЯ")
        assertTrue(app.shown("1 СЕРВЕР"))
        assertFalse("built-in servers are replaced", app.shown("ШВЕЦИЯ"))
    }

    /**
     * After EN is picked in the options, each tab is visited to check that it shows only English
     * text.
     */
    @Test fun languageSwitchChangesEveryScreen() {
        app.click(RU.options.uppercase())
        app.click("EN")
        assertTrue(app.shown(EN.settingsInterface.uppercase()))
        app.click(EN.home.uppercase())
        assertTrue(app.shown(EN.disconnected.uppercase()))
        assertTrue(app.shown(EN.connectionTime.uppercase()))
        app.click(EN.locations.uppercase())
        app.waitText("FINLAND")
        assertTrue(app.shown("HELSINKI"))
        assertTrue(app.shown("1 SERVER"))
        app.click(EN.profile.uppercase())
        assertTrue(app.shown(EN.googleBtn.uppercase()))
        assertFalse(app.shown(RU.profile.uppercase()))
    }

    /**
     * Choosing a location goes back to the home screen, which then shows it in place of the first
     * choice, Germany.
     */
    @Test fun pickingALocationSelectsItAndReturnsHome() {
        app.click(RU.locations.uppercase())
        app.waitText("НИДЕРЛАНДЫ")
        app.click("НИДЕРЛАНДЫ")
        assertTrue(app.shown(RU.connectionTime.uppercase()))
        assertTrue(app.shown("НИДЕРЛАНДЫ"))
        assertFalse(app.shown("ГЕРМАНИЯ"))
    }

    /**
     * Zeta is installed before Alpha, so a sorted list shows that the picker orders by label, not
     * by install order.
     */
    @Test fun appPickerListsFiltersAndSavesTheChosenApps() {
        app.install("com.example.zeta", "Zeta")
        app.install("com.example.alpha", "Alpha")
        app.click(RU.options.uppercase())
        app.iconButton(0)   // split tunnelling on
        app.click(RU.settingsMode.uppercase())
        app.waitText("Zeta")
        // Compares the top edge of each label's node in root coordinates.
        val top = { label: String -> rule.onNode(hasText(label)).fetchSemanticsNode().boundsInRoot.top }
        assertTrue("sorted by label", top("Alpha") < top("Zeta"))
        assertFalse("this app is left out", app.shown("com.galneza.vpn"))
        // The search field filters by label text, so "zet" hides Alpha.
        rule.onNode(hasSetTextAction()).performTextInput("zet")
        assertFalse(app.shown("Alpha"))
        app.click("Zeta")
        app.click(RU.close.uppercase())
        // The options screen then shows the count of chosen apps, and SplitPrefs keeps the package
        // name, not the label.
        assertTrue(app.shown(String.format(RU.settingsPickSelected, 1).uppercase()))
        assertEquals(setOf("com.example.zeta"), SplitPrefs.apps)
    }
}
