/*
 * Renders a vertically scrolling list of server locations as rounded, tappable cards. Each card
 * shows a flag, a localized name and city, and a node count colored by online status. Selection is
 * owned by the caller: a tap only reports the server through onSelect, and the highlight follows
 * whatever selected is passed back on the next recomposition. The border and name colors animate
 * between the active and inactive looks.
 */
package com.galneza.vpn.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galneza.vpn.data.Lang
import com.galneza.vpn.data.ServerItem
import com.galneza.vpn.data.T
import com.galneza.vpn.data.nodesLabel

/**
 * t supplies only the header text, while lang picks the localized name, city and node label for
 * every card.
 */
@Composable
fun ServersScreen(
    t: T, lang: Lang, servers: List<ServerItem>,
    selected: ServerItem, onSelect: (ServerItem) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp)
    ) {
        Text(
            t.locations.uppercase(), color = Color.White.copy(alpha = 0.9f),
            fontSize = 24.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic
        )
        Spacer(Modifier.height(20.dp))
        // The active card is found by comparing ids, so a selected object with the same id as a
        // list entry highlights that entry. Every server is composed at once, because a plain
        // Column has no lazy loading.
        servers.forEach { s ->
            val active = s.id == selected.id
            // Over 300 ms the border fades to half-transparent cyanDeep when active and back to
            // lineSoft otherwise. The label only names the animation for tooling.
            val border by animateColorAsState(
                if (active) cyanDeep.copy(alpha = 0.5f) else lineSoft,
                tween(300), label = "srvBorder${s.id}"
            )
            val tCol by animateColorAsState(
                if (active) cyan else Color.White, tween(300), label = "srvName${s.id}"
            )
            // clip comes before background so the card fill takes the rounded shape. pressScale
            // comes before padding, so the whole card, padding included, reacts to presses.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(bgCard)
                    .border(1.dp, border, RoundedCornerShape(28.dp))
                    .pressScale(
                        onClick = { onSelect(s) },
                        scale = 0.97f
                    )
                    .padding(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CountryFlag(
                    code = s.code,
                    modifier = Modifier.size(40.dp, 25.dp)
                )
                Spacer(Modifier.width(16.dp))
                Column {
                    Text(
                        s.name(lang).uppercase(), color = tCol, fontSize = 14.sp,
                        fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        s.city(lang).uppercase(), color = textFaint, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    )
                }
                // The weighted spacer takes all leftover width, which pushes the node label to the
                // right edge.
                Spacer(Modifier.weight(1f))
                // An online server's node count is shown in green, and an offline one in textDim.
                Text(
                    nodesLabel(lang, s.nodes).uppercase(),
                    color = if (s.online) green else textDim, fontSize = 11.sp,
                    fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic
                )
            }
            // This gap follows every card, including the last one.
            Spacer(Modifier.height(8.dp))
        }
    }
}
