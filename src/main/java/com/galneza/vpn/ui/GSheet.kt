/*
 * Provides the shared frame for every modal sheet and the standard pieces placed inside it. GSheet
 * opens a Material bottom sheet that always goes straight to full height and puts the caller's
 * content into a scrolling, padded column. SheetHeader, SheetButton and CloseTextButton are built
 * to sit in that column and share the same rounded, uppercase style. Dismissing by scrim tap or
 * drag, by the header cross or by the close button all end in whichever callback the caller
 * passes, usually the same onDismiss.
 */
package com.galneza.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneza.vpn.data.T

/**
 * Нижний лист, в котором живут все модалки: тёмная карточка, ручка-пилюля сверху.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GSheet(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // skipPartiallyExpanded = true removes the half-open state, so the sheet opens at full height
    // and a downward drag dismisses it. The pill drag handle comes from SheetDefaults.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = bgCard,
        contentColor = textMain,
        scrimColor = Color.Black.copy(alpha = 0.6f),
        dragHandle = SheetDefaults.DragHandle,
    ) {
        // verticalScroll keeps tall content, such as SubSheet's two plan cards, reachable on short
        // screens. It comes before the paddings, so the paddings scroll with the content, and
        // navigationBarsPadding keeps the last button above the system navigation bar.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(start = 24.dp, end = 24.dp, top = 8.dp, bottom = 24.dp),
            content = content,
        )
    }
}

/** Заголовок листа с кнопкой-крестиком. */
@Composable
internal fun SheetHeader(title: String, onClose: () -> Unit) {
    // The title takes the remaining width through weight, so a long title wraps instead of pushing
    // the cross off the row.
    Row(Modifier.fillMaxWidth().padding(bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title.uppercase(), color = Color.White, fontSize = 18.sp,
            fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic, modifier = Modifier.weight(1f),
        )
        RoundIconButton(Icons.Filled.Close, size = 36.dp, onClick = onClose)
    }
}

/** Кнопка «Закрыть» во всю ширину внизу листа. */
@Composable
internal fun CloseTextButton(t: T, onClick: () -> Unit) {
    // clip comes before background and border, so both follow the 18dp rounded corners. pressScale
    // is placed before padding, so the whole padded box reacts to a press, not just the text.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White.copy(alpha = 0.05f))
            .border(1.dp, lineMid, RoundedCornerShape(18.dp))
            .pressScale(onClick, scale = 0.97f)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(t.close.uppercase(), style = cap(11.sp, textMid), letterSpacing = 2.sp)
    }
}

/** Основная кнопка листа: цветная заливка, чёрный текст. */
@Composable
internal fun SheetButton(text: String, color: Color, enabled: Boolean = true, onClick: () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (enabled) color else color.copy(alpha = 0.35f))
            .pressScale(onClick, enabled = enabled, scale = 0.97f)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text.uppercase(), style = cap(12.sp, Color.Black), fontStyle = FontStyle.Italic)
    }
    // Each SheetButton adds its own 10dp gap below it, which spaces out stacked buttons, such as
    // billing's two buttons and the close button under them.
    Spacer(Modifier.height(10.dp))
}
