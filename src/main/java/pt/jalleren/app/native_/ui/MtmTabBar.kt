/*
 * Draws a fixed-height rounded row holding one icon-and-label item per tab constant, tinting the
 * current tab gold and the rest translucent white. The caller owns the selection: tapping an item
 * only reports that tab through onSelect, so the highlight moves only when the caller recomposes
 * the bar with a new selected value.
 */
package pt.jalleren.app.native_.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Floating bottom tab bar: a rounded translucent pill with one item per [MtmTab]. */
@Composable
fun MtmTabBar(
    selected: MtmTab,
    onSelect: (MtmTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background is applied before the border and padding, so the fill covers the whole pill
    // and the horizontal padding only insets the items.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(62.dp)
            .background(MtmColors.Surface.copy(alpha = 0.86f), RoundedCornerShape(30.dp))
            .border(1.dp, MtmColors.White.copy(alpha = 0.1f), RoundedCornerShape(30.dp))
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Iterating entries in a fixed order keeps each unkeyed remember call at the same position
        // across recompositions.
        for (tab in MtmTab.entries) {
            val active = tab == selected
            val tint = if (active) MtmColors.Gold else MtmColors.Inactive
            val interaction = remember { MutableInteractionSource() }
            // The null indication removes the press ripple, and because clickable comes before
            // padding, the tap area includes the item's padding.
            Column(
                modifier = Modifier
                    .clickable(interactionSource = interaction, indication = null) { onSelect(tab) }
                    .padding(horizontal = 4.dp, vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Icon(tab.icon, contentDescription = tab.label, tint = tint, modifier = Modifier.height(22.dp))
                Text(
                    text = tab.label,
                    color = tint,
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
    }
}
