/*
 * Builds the account bottom sheets: choosing a paid plan, managing billing, listing devices and
 * the device-link screen. Each one wraps its content in GSheet, starts with SheetHeader and ends
 * with CloseTextButton. The sheets keep no state of their own. Everything they show comes from
 * parameters, and every press is handed back through a callback, so the caller decides what
 * changes and when a sheet opens or closes. SubSheet builds one card per paid plan, and Benefit
 * lays out one icon-and-text row inside a card.
 */
package com.galneza.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneza.vpn.data.PlanInfo
import com.galneza.vpn.data.Sub
import com.galneza.vpn.data.T

/** Выбор платного тарифа: Start и Plus с преимуществами и ценой. Пока busy — кнопки неактивны. */
@Composable
fun SubSheet(t: T, plans: List<PlanInfo>, busy: Boolean, onPick: (PlanInfo) -> Unit, onDismiss: () -> Unit) {
    GSheet(onDismiss) {
        SheetHeader(t.subscription, onDismiss)
        // Only plans whose sub is not NONE get a card, so with DEFAULT_PLANS the free plan is
        // skipped and Start then Plus are drawn in list order. An empty list, or one with only
        // free plans, leaves just the close button.
        plans.filter { it.sub != Sub.NONE }.forEach { p ->
            val plus = p.sub == Sub.PLUS
            val accent = if (plus) purple else amber
            CardBox(Modifier.fillMaxWidth().padding(bottom = 14.dp), RoundedCornerShape(28.dp)) {
                Column(Modifier.padding(20.dp)) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            (if (plus) t.planPlus else t.planStart).uppercase(), color = accent, fontSize = 20.sp,
                            fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic, modifier = Modifier.weight(1f),
                        )
                        // The price comes from the PlanInfo, not from T, so plans sent by the
                        // backend show their own price; for example, 199 is drawn as "199 ₽".
                        Text("${p.priceRub} ₽", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                        Spacer(Modifier.width(4.dp))
                        Text("/ ${t.month1}".uppercase(), style = cap(9.sp, textDim))
                    }
                    Spacer(Modifier.height(12.dp))
                    Text((if (plus) t.benefitsPlusTitle else t.benefitsStartTitle).uppercase(), style = cap(9.sp, textDim), letterSpacing = 2.sp)
                    Spacer(Modifier.height(10.dp))
                    Benefit(Icons.Filled.Speed, accent, if (plus) t.speedPlusTitle else t.speedStartTitle, if (plus) t.speedPlusSub else t.speedStartSub)
                    // The unlimited and devices rows are the same on every card. Only the title,
                    // the benefits caption and the speed row depend on the plan.
                    Benefit(Icons.Filled.AllInclusive, accent, t.unlimitedTitle, t.unlimitedSub)
                    Benefit(Icons.Filled.Devices, accent, t.devicesTitle, t.devicesSub)
                    Spacer(Modifier.height(6.dp))
                    // busy dims and disables the button on every card at once. The whole PlanInfo
                    // is passed to onPick, not just its id.
                    SheetButton(t.activate, accent, enabled = !busy) { onPick(p) }
                }
            }
        }
        CloseTextButton(t, onDismiss)
    }
}

@Composable
private fun Benefit(icon: ImageVector, tint: Color, title: String, sub: String) {
    Row(Modifier.padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The tile behind the icon uses the accent at 12% alpha, while the icon itself is drawn in
        // the full accent.
        Box(Modifier.size(30.dp).clip(RoundedCornerShape(10.dp)).background(tint.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(16.dp), tint)
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(sub, color = textDim, fontSize = 10.sp)
        }
    }
}

/** Подписка и счета: статус, автопродление, дата платежа, отмена и смена тарифа. */
@Composable
fun BillingSheet(
    t: T, sub: Sub, autoRenew: Boolean, expDate: String,
    onAutoRenew: (Boolean) -> Unit, onCancel: () -> Unit, onChangePlan: () -> Unit, onDismiss: () -> Unit,
) {
    // Any sub other than NONE counts as active. That alone picks the green "active" label over the
    // dim "inactive" one.
    val active = sub != Sub.NONE
    GSheet(onDismiss) {
        SheetHeader(t.billingManagement, onDismiss)
        CardBox(Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
            Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                // PLUS and START map to their plan names, and anything else falls back to the
                // standard wording.
                Text(
                    when (sub) { Sub.PLUS -> t.planPlus; Sub.START -> t.planStart; else -> t.standard }.uppercase(),
                    color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic,
                    modifier = Modifier.weight(1f),
                )
                Text((if (active) t.active else t.inactive).uppercase(), style = cap(10.sp, if (active) green else textDim))
            }
        }
        Text(t.subManagement.uppercase(), style = cap(9.sp, textDim), letterSpacing = 2.sp)
        Spacer(Modifier.height(10.dp))
        CardBox(Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
            Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(t.autoRenewal.uppercase(), color = textMain, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Toggle does not flip anything itself. It reports the opposite of the current
                // value, and the switch only moves once the caller passes the new autoRenew back
                // in.
                Toggle(autoRenew, onClick = { onAutoRenew(!autoRenew) })
            }
            Row(Modifier.padding(start = 20.dp, end = 20.dp, bottom = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(t.nextPayment.uppercase(), color = textMain, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // A blank expDate, such as when no paid plan is active, shows a dash instead of an
                // empty cell.
                Text(expDate.ifBlank { "—" }, color = cyan, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
            }
        }
        // The change-plan button reuses the subscription title. What it opens is up to the caller
        // through onChangePlan.
        SheetButton(t.subscription, cyan, onClick = onChangePlan)
        // Cancel goes straight to onCancel; this sheet asks for no confirmation.
        SheetButton(t.cancelSub, red, onClick = onCancel)
        CloseTextButton(t, onDismiss)
    }
}

/** Устройства: этот телефон (в сети) и кнопка добавления. */
@Composable
fun DevicesSheet(t: T, onAdd: () -> Unit, onDismiss: () -> Unit) {
    GSheet(onDismiss) {
        SheetHeader(t.devices, onDismiss)
        CardBox(Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
            Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                // Only the current phone is listed, and it is always marked as online; no device
                // data is passed into this sheet.
                Icon(Icons.Filled.Smartphone, null, Modifier.size(20.dp), cyan)
                Spacer(Modifier.width(14.dp))
                Text(t.thisDevice.uppercase(), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic, modifier = Modifier.weight(1f))
                Box(Modifier.size(8.dp).clip(CircleShape).background(green))
                Spacer(Modifier.width(6.dp))
                Text(t.inNetwork.uppercase(), style = cap(9.sp, green))
            }
        }
        SheetButton(t.addDevice, cyan, onClick = onAdd)
        CloseTextButton(t, onDismiss)
    }
}

/** Привязка устройства: у API нет вызова привязки, поэтому вместо кода — заглушка. */
@Composable
fun QrSheet(t: T, onDismiss: () -> Unit) {
    GSheet(onDismiss) {
        SheetHeader(t.linkDeviceUnavailable, onDismiss)
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // A plain grey square fills the place of the code, so the layout keeps its size while
            // linking is unavailable.
            Box(Modifier.size(180.dp).clip(RoundedCornerShape(24.dp)).background(lineMid))
        }
        Spacer(Modifier.height(16.dp))
        Text(t.linkDeviceDesc, color = textDim, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(16.dp))
        CloseTextButton(t, onDismiss)
    }
}
