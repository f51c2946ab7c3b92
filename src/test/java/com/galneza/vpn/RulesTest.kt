/*
 * Checks the rules under the app's jobs without the UI: how AppApi.parseLocations checks, fills
 * in, filters and orders a locations reply; that AppApi failures are IllegalStateExceptions whose
 * message is the backend's error text or the HTTP status; how SplitPrefs recovers from bad stored
 * values and remembers the last split mode; and the plural forms nodesLabel picks. Several checks
 * call AppApi over the network, so they need a backend to answer.
 */
package com.galneza.vpn

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galneza.vpn.data.AppApi
import com.galneza.vpn.data.Lang
import com.galneza.vpn.data.SplitMode
import com.galneza.vpn.data.SplitPrefs
import com.galneza.vpn.data.Sub
import com.galneza.vpn.data.TELEGRAM_PACKAGES
import com.galneza.vpn.data.nodesLabel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

/** The rules that the jobs rest on: the API's replies and errors, split settings, plural forms. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val backend = Backend.stub
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test fun locationsReplyIsCheckedFilteredAndSorted() {
        // A reply without "ok": true is refused, even when it has a servers list.
        assertThrows(IllegalStateException::class.java) { AppApi.parseLocations("""{"servers":[]}""") }
        // Of the four plans, promo is dropped; the rest come out as free, plus199, plus299, which
        // is both ascending speed (50, 200, 1000) and id order.
        val (servers, plans) = AppApi.parseLocations(
            """{"ok":true,"servers":[{"id":"x","nameRu":"Икс","nodes":0}],
               "plans":{"plus299":{"speedMbps":1000},"promo":{"speedMbps":1},"free":{"speedMbps":50},"plus199":{"speedMbps":200}}}""",
        )
        // Only nameRu is given, so the English name falls back to it.
        assertEquals("Икс", servers[0].name(Lang.EN))
        // A node count of 0 is read as 1.
        assertEquals(1, servers[0].nodes)
        assertEquals(listOf("free", "plus199", "plus299"), plans.map { it.id })
        assertEquals(listOf(Sub.NONE, Sub.START, Sub.PLUS), plans.map { it.sub })
    }

    @Test fun accountErrorsCarryTheBackendsText() {
        // With no "error" field, the message is the plain word "error".
        assertEquals("error", assertThrows(IllegalStateException::class.java) { AppApi.parseAccount("{}") }.message)
        assertEquals("email required", assertThrows(IllegalStateException::class.java) { runBlocking { AppApi.login(" ", "", null) } }.message)
        assertEquals("unknown token", assertThrows(IllegalStateException::class.java) { runBlocking { AppApi.me("nope") } }.message)
        // A real account token gets subscribe past the token check, so "gold" fails on the plan
        // check instead.
        val token = runBlocking { AppApi.authGoogle("rules@example.com", GoogleIdTokens.issue("rules@example.com")) }.token
        assertEquals("unknown plan", assertThrows(IllegalStateException::class.java) { runBlocking { AppApi.subscribe(token, "gold") } }.message)
        // The message comes from the status, not the "not found" body of the 404.
        assertEquals("HTTP 404", assertThrows(IllegalStateException::class.java) { AppApi.http("GET", "${AppApi.BASE}/nope") }.message)
    }

    @Test fun splitPrefsFallBackAndKeepTheLastSplitMode() {
        // commit() writes at once, so the load below sees these values.
        ctx.getSharedPreferences("gigabit_split", Context.MODE_PRIVATE).edit()
            .putString("mode", "BOGUS").putString("lastMode", "FULL_TUN").putString("dir", "").commit()
        SplitPrefs.load(ctx)
        // An unknown stored mode falls back to FULL_TUN, and FULL_TUN stored as lastMode falls
        // back to WEBSITE.
        assertEquals(SplitMode.FULL_TUN, SplitPrefs.mode)
        assertEquals(SplitMode.WEBSITE, SplitPrefs.lastMode)
        SplitPrefs.save(ctx, mode = SplitMode.TELEGRAM)
        // In TELEGRAM mode the given package list is ignored.
        assertEquals(TELEGRAM_PACKAGES, SplitPrefs.packages(listOf("browser")))
        SplitPrefs.save(ctx, mode = SplitMode.FULL_TUN)
        SplitPrefs.load(ctx)
        // Saving FULL_TUN keeps the last split mode TELEGRAM across a reload, and FULL_TUN lets no
        // package list through.
        assertEquals(SplitMode.TELEGRAM, SplitPrefs.lastMode)
        assertEquals(emptyList<String>(), SplitPrefs.packages(listOf("browser")))
    }

    @Test fun nodeCountsTakeTheRightPluralForm() {
        // Russian picks by the last digits: 1 gives "сервер"; 3 and 22 give "сервера"; 11 and 112
        // end in 11–14 and give "серверов".
        assertEquals(listOf("1 сервер", "3 сервера", "11 серверов", "22 сервера", "112 серверов"),
            listOf(1, 3, 11, 22, 112).map { nodesLabel(Lang.RU, it) })
        // English uses the singular only for 1, so 0 takes "servers".
        assertEquals(listOf("1 server", "0 servers"), listOf(1, 0).map { nodesLabel(Lang.EN, it) })
    }
}
