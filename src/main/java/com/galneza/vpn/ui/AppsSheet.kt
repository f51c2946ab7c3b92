/*
 * Shows a sheet where the user picks apps by package name, with a text filter over the list.
 * AppsSheet loads launcher apps once on an IO dispatcher through loadApps and keeps the result and
 * the query in remembered state. It derives the filtered list from both. It never holds the
 * selection itself: it reads the selected set and reports taps through onToggle, so the caller
 * owns and updates that set. Each AppRow animates its colors when its package enters or leaves the
 * set, and rememberIconPainter rasterizes each app's icon once per package.
 */
package com.galneza.vpn.ui

import android.content.Context
import android.content.Intent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.galneza.vpn.data.AppEntry
import com.galneza.vpn.data.T
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sheet with a searchable, scrollable list of apps, each shown with icon, label, package and a
 * check marker.
 */
@Composable
fun AppsSheet(
    t: T,
    selected: Set<String>,
    onToggle: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    var apps by remember { mutableStateOf<List<AppEntry>>(emptyList()) }
    var query by remember { mutableStateOf("") }

    // Keyed on Unit, the load runs once when the sheet enters composition. Until it finishes, apps
    // stays empty, so the list is blank while the selected-count line already reflects the
    // caller's set.
    LaunchedEffect(Unit) { apps = withContext(Dispatchers.IO) { loadApps(context) } }

    // Recomputed only when apps or query change. A blank query, even one of only spaces, shows
    // every app. Otherwise the filter keeps rows whose label or package contains the query,
    // ignoring case, so "MAP" matches a package containing "maps".
    val shown = remember(apps, query) {
        if (query.isBlank()) apps
        else apps.filter { a ->
            a.label.contains(query, ignoreCase = true) || a.pkg.contains(query, ignoreCase = true)
        }
    }

    GSheet(onDismiss) {
        SheetHeader(t.settingsPickApps, onDismiss)

        // search field
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.Black.copy(alpha = 0.35f))
                .border(1.dp, lineSoft, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Search, null, Modifier.size(18.dp), textDim)
            Spacer(Modifier.width(10.dp))
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The placeholder shows only while the query is truly empty. A query of spaces
                // hides it, yet the list still shows all apps, because the filter tests isBlank
                // rather than isEmpty.
                if (query.isEmpty()) {
                    Text(t.settingsPickSearch.uppercase(), style = cap(11.sp, textFaint))
                }
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(cyan),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        // t.settingsPickSelected must hold a format specifier for one integer, the selected count.
        // Formatting uses the default locale.
        Text(
            String.format(t.settingsPickSelected, selected.size).uppercase(),
            letterSpacing = 1.sp,
            style = cap(9.sp, if (selected.isNotEmpty()) cyan else textDim),
        )
        Spacer(Modifier.height(12.dp))

        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
            // Rows are keyed by package name, which loadApps makes unique with distinctBy.
            // LazyColumn rejects duplicate keys, and the keys also let each row keep its animation
            // state across filtering.
            items(shown, key = { it.pkg }) { app ->
                AppRow(app, app.pkg in selected) { onToggle(app.pkg) }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            t.settingsRestart.uppercase(),
            letterSpacing = 1.sp,
            style = cap(8.sp, textFaint),
        )

        Spacer(Modifier.height(8.dp))
        CloseTextButton(t, onDismiss)
    }
}

@Composable
private fun AppRow(app: AppEntry, checked: Boolean, onClick: () -> Unit) {
    // Border and background each animate over 200 ms toward the checked or unchecked target, so
    // toggling fades rather than jumps. The label carries the package name to tell the animations
    // apart in inspection tools.
    val borderColor by animateColorAsState(
        if (checked) cyanDeep.copy(alpha = 0.50f) else lineSoft, tween(200), label = "appBorder${app.pkg}",
    )
    val bg by animateColorAsState(
        if (checked) cyanDeep.copy(alpha = 0.07f) else Color(0x08FFFFFF), tween(200), label = "appBg${app.pkg}",
    )

    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(14.dp))
            .pressScale(onClick, scale = 0.98f)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val painter = rememberIconPainter(app)
        // A null painter means the entry has no icon or conversion failed. The fallback is a
        // tinted box of the same 32dp size holding a generic Android glyph, so rows with and
        // without icons stay aligned.
        if (painter != null) {
            Image(painter, null, Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)))
        } else {
            Box(
                Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(cyanDeep.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Android, null, Modifier.size(18.dp), cyan) }
        }

        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The label and the package name below it are each cut to a single line, so long names
            // never grow the row's height.
            Text(app.label, color = Color.White, fontSize = 12.sp, fontStyle = FontStyle.Italic, fontWeight = FontWeight.Bold, maxLines = 1)
            Spacer(Modifier.height(2.dp))
            Text(app.pkg, style = cap(8.sp, textFaint), maxLines = 1)
        }

        // check marker
        Box(
            Modifier
                .size(22.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(if (checked) cyan else Color.Transparent)
                .border(1.dp, if (checked) cyan else lineMid, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The check glyph is drawn only when checked. The unchecked marker is an empty box
            // outlined with lineMid.
            if (checked) Icon(Icons.Filled.Check, null, Modifier.size(14.dp), Color.Black)
        }
    }
}

/** Turns an AppEntry's cached Drawable into a Compose painter (40dp square bitmap), or null if it has none or it fails. */
@Composable
private fun rememberIconPainter(app: AppEntry): Painter? {
    val density = LocalDensity.current
    // The cache is keyed on the package alone, so a later AppEntry with the same pkg but a
    // different icon reuses the old painter. The bitmap is 40dp in pixels, for example 120px at 3x
    // density, then drawn scaled into the 32dp slot. coerceAtLeast(1) keeps the size positive for
    // toBitmap, and runCatching turns any exception from the conversion into null.
    return remember(app.pkg) {
        val icon = app.icon ?: return@remember null
        val px = with(density) { 40.dp.roundToPx() }.coerceAtLeast(1)
        runCatching {
            BitmapPainter(icon.toBitmap(px, px).asImageBitmap())
        }.getOrNull()
    }
}

/** Installed apps that have a launcher entry, this app left out, sorted by label. Blocking: call off the main thread. */
internal fun loadApps(context: Context): List<AppEntry> {
    val pm = context.packageManager
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    // An app with several launcher activities yields one resolve result per activity; distinctBy
    // keeps the first per package. The own-package filter runs first, so this app never appears.
    // Sorting on the lowercased label keeps case from splitting the order, putting "alpha" before
    // "Beta".
    return pm.queryIntentActivities(launcher, 0)
        .map { it.activityInfo.applicationInfo }
        .filter { it.packageName != context.packageName }
        .distinctBy { it.packageName }
        .map { AppEntry(it.loadLabel(pm).toString(), it.packageName, it.loadIcon(pm)) }
        .sortedBy { it.label.lowercase() }
}
