package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.GradientCardBorder
import com.example.cascadereaction.theme.GradientCyanBlue
import com.example.cascadereaction.theme.OutlineDark
import com.example.cascadereaction.theme.TextMuted
import com.example.cascadereaction.theme.TextPrimary
import com.example.cascadereaction.theme.TextSecondary
import com.example.cascadereaction.theme.VoidOverlay
import com.example.cascadereaction.theme.VoidElevated
import com.example.cascadereaction.theme.VoidGlass
import com.example.cascadereaction.theme.VoidSurface
import com.example.cascadereaction.ui.theme.pressScale
import kotlinx.coroutines.launch

// Preset grid sizes; the first three fill the upper row, the fourth sits next to "Full Screen".
private val GRIDS = listOf(5 to 10, 7 to 14, 10 to 20, 12 to 24)
// ================================================================================================
// PlayerSetupContent — scrolling settings body with the start button below
// ================================================================================================
@Composable
private fun PlayerSetupContent(
    innerPadding: PaddingValues,
    gridIndexState: MutableIntState,
    playerCountState: MutableIntState,
    playersState: MutableState<List<PlayerConfig>>,
    blackHoleState: MutableState<Boolean>,
    wormholesState: MutableState<Boolean>,
    toroidalState: MutableState<Boolean>,
    fogState: MutableState<Boolean>,
    blitzState: MutableState<Boolean>,
    radioactiveState: MutableState<Boolean>,
    settingsState: State<Boolean>,
    onStart: (Int, Int, Int, Int, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit,
    screenWidth: Int,
    screenHeight: Int
) {
    // SpaceBetween together with the weighted LazyColumn keeps the start button pinned at the
    // bottom. Only the settings list scrolls, and it takes whatever height the button leaves.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // Scrollable settings list above the start button
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Grid dimension
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large,
                    colors = CardDefaults.cardColors(containerColor = VoidElevated.copy(alpha = 0.7f)),
                    border = BorderStroke(1.dp, GradientCardBorder)
                ) {
                    // The inner padding is shared by both rows of grid tiles, so the tiles in the
                    // two rows line up at the same edges.
                    Column(modifier = Modifier.padding(18.dp)) {
                        Text(
                            "Grid Dimension", fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            color = AccentCyan, letterSpacing = 0.5.sp
                        )
                        Spacer(Modifier.height(14.dp))
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Only indices 0 to 2 go in this row. Index 3 sits in the lower row,
                            // and index 4 means "Full Screen", which has no entry in GRIDS. Any
                            // code that reads GRIDS[gridIndexState.intValue] must first handle 4,
                            // or it will throw IndexOutOfBoundsException.
                            for (index in 0 until 3) {
                                // Each preset is a pair, and the label reads first × second, e.g.
                                // 5 to 10 shows "5 × 10".
                                val (r, c) = GRIDS[index]
                                // Selection is decided only by index equality, so exactly one tile
                                // in this card is highlighted at a time.
                                val isSelected = gridIndexState.intValue == index
                                Box(
                                    modifier =
                                        Modifier
                                            .weight(1f)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(
                                                if (isSelected) {
                                                    // The selected tile uses the gradient, and its text
                                                    // switches to black below.
                                                    GradientCyanBlue
                                                } else {
                                                    // A gradient between two identical colors paints a
                                                    // flat fill. It is used so that both branches are a
                                                    // Brush and can go to the same `background` overload
                                                    // as GradientCyanBlue.
                                                    Brush.horizontalGradient(
                                                        listOf(
                                                            VoidGlass,
                                                            VoidGlass
                                                        )
                                                    )
                                                }
                                            )
                                            .clickable { SoundPoolManager.playClick(); gridIndexState.intValue = index }
                                            .padding(vertical = 12.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Black text is for the highlighted gradient; unselected tiles
                                    // use TextSecondary on the glass fill.
                                    Text(
                                        "${r} × ${c}", fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                        color = if (isSelected) Color.Black else TextSecondary
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The fourth preset shares the lower row with Full Screen. Both boxes
                            // use weight(1f), so each takes half the row, while the upper row
                            // splits into thirds.
                            val (r4, c4) = GRIDS[3]
                            // Same selection rule as the upper row, with the index fixed at 3.
                            val isSelected4 = gridIndexState.intValue == 3
                            Box(
                                modifier =
                                    Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(
                                            if (isSelected4) {
                                                GradientCyanBlue
                                            } else {
                                                // Flat fill wrapped as a Brush, matching the type of
                                                // the selected branch.
                                                Brush.horizontalGradient(
                                                    listOf(
                                                        VoidGlass,
                                                        VoidGlass
                                                    )
                                                )
                                            }
                                        )
                                        .clickable { SoundPoolManager.playClick(); gridIndexState.intValue = 3 }
                                        .padding(vertical = 12.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Label for the fourth preset, e.g. "12 × 24".
                                Text(
                                    "${r4} × ${c4}",
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isSelected4) Color.Black else TextSecondary
                                )
                            }
                            // Index 4 is the Full Screen option. Its label shows screenWidth ×
                            // screenHeight as given, and startSetup receives those same two
                            // values.
                            val isSelectedFS = gridIndexState.intValue == 4
                            Box(
                                modifier =
                                    Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(
                                            if (isSelectedFS) {
                                                GradientCyanBlue
                                            } else {
                                                // Flat fill wrapped as a Brush, matching the type of
                                                // the selected branch.
                                                Brush.horizontalGradient(
                                                    listOf(
                                                        VoidGlass,
                                                        VoidGlass
                                                    )
                                                )
                                            }
                                        )
                                        .clickable { SoundPoolManager.playClick(); gridIndexState.intValue = 4 }
                                        .padding(vertical = 12.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // The label's width grows with the size of the numbers, so on
                                // narrow rows it may wrap inside its half-width box.
                                Text(
                                    "Full Screen (${screenWidth}×${screenHeight})",
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isSelectedFS) Color.Black else TextSecondary
                                )
                            }
                        }
                    }
                }
            }

            // Player Count
            item {
                // The player count card has no subtitle. The title and the stepper share one row
                // with SpaceBetween.
                Card(
                    modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large,
                    colors = CardDefaults.cardColors(containerColor = VoidElevated.copy(alpha = 0.7f)),
                    border = BorderStroke(1.dp, GradientCardBorder)
                ) {
                    Column(modifier = Modifier.padding(18.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "Number of Players", fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                color = AccentCyan, letterSpacing = 0.5.sp
                            )
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                // The guard inside onClick repeats the `enabled` check, so a click
                                // that arrives at the limit cannot take the count below 2. The
                                // click sound plays only when the count actually changes.
                                IconButton(
                                    onClick = { if (playerCountState.intValue > 2) { SoundPoolManager.playClick(); playerCountState.intValue-- } },
                                    modifier = Modifier.pressScale().background(VoidGlass, CircleShape),
                                    enabled = playerCountState.intValue > 2
                                ) { Icon(Icons.Filled.Remove, contentDescription = "Remove player") }
                                // Shows the current count. It reads the state directly, so it
                                // updates on every step of the buttons.
                                Text(
                                    playerCountState.intValue.toString(), color = TextPrimary,
                                    fontSize = 20.sp, fontWeight = FontWeight.Black
                                )
                                // Upper bound of the player count. Together with the minus button,
                                // this keeps the value in 2..8 whenever it is changed from this
                                // screen.
                                IconButton(
                                    onClick = { if (playerCountState.intValue < 8) { SoundPoolManager.playClick(); playerCountState.intValue++ } },
                                    modifier = Modifier.pressScale().background(VoidGlass, CircleShape),
                                    enabled = playerCountState.intValue < 8
                                ) { Icon(Icons.Filled.Add, contentDescription = "Add player") }
                            }
                        }
                    }
                }
            }

            // Strategic Rules & Entities
            item {
                // This scope belongs to this list item's composition. When the item leaves
                // composition, the scope is cancelled, and any settings write still in flight is
                // cancelled with it.
                val scope = rememberCoroutineScope()
                // The repository is taken from the application instance at each composition of
                // this item. All six switches write through it.
                val repo = CascadeReactionApplication.instance.settingsRepository
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.large,
                    colors = CardDefaults.cardColors(
                        containerColor = VoidElevated.copy(alpha = 0.7f)
                    ),
                    border = BorderStroke(1.dp, GradientCardBorder)
                ) {
                    Column(modifier = Modifier.padding(18.dp)) {
                        Text(
                            "Strategic Rules",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            color = AccentCyan,
                            letterSpacing = 0.5.sp
                        )
                        Spacer(Modifier.height(14.dp))

                        // BLACK HOLE rule row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Quantum Black Hole", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("Center cell consumes and destroys orbs", color = TextSecondary, fontSize = 12.sp)
                            }
                            // The local state is updated first so the switch flips at once.
                            // Persisting the value runs afterwards in a coroutine and does not
                            // block the UI. The same order is used by every rule row below.
                            Switch(
                                checked = blackHoleState.value,
                                onCheckedChange = {
                                    blackHoleState.value = it
                                    scope.launch { repo.updateQuantumBlackHoleEnabled(settingsState, it) }
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = AccentCyan,
                                    checkedTrackColor = AccentCyan.copy(alpha = 0.3f),
                                    uncheckedThumbColor = TextMuted,
                                    uncheckedTrackColor = VoidGlass
                                )
                            )
                        }
                        // Dividers go only between rule rows, so there is none after the last row.
                        HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = OutlineDark.copy(alpha = 0.4f))

                        // WORMHOLE rule row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Portal Wormholes", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("Teleports orbs across opposite edges", color = TextSecondary, fontSize = 12.sp)
                            }
                            // Same pattern as the black hole row: set the local state, then
                            // persist asynchronously.
                            Switch(
                                checked = wormholesState.value,
                                onCheckedChange = {
                                    wormholesState.value = it
                                    scope.launch { repo.updateWormholesEnabled(settingsState, it) }
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = AccentCyan,
                                    checkedTrackColor = AccentCyan.copy(alpha = 0.3f),
                                    uncheckedThumbColor = TextMuted,
                                    uncheckedTrackColor = VoidGlass
                                )
                            )
                        }
                        HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = OutlineDark.copy(alpha = 0.4f))

                        // TOROIDAL WRAP GRID rule row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Toroidal Wrap Grid", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("Explosions wrap around opposite edges", color = TextSecondary, fontSize = 12.sp)
                            }
                            // Same pattern: local state first, then persisted through the
                            // repository.
                            Switch(
                                checked = toroidalState.value,
                                onCheckedChange = {
                                    toroidalState.value = it
                                    scope.launch { repo.updateToroidalEnabled(settingsState, it) }
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = AccentCyan,
                                    checkedTrackColor = AccentCyan.copy(alpha = 0.3f),
                                    uncheckedThumbColor = TextMuted,
                                    uncheckedTrackColor = VoidGlass
                                )
                            )
                        }
                        HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = OutlineDark.copy(alpha = 0.4f))

                        // FOG OF WAR rule row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Fog of War", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("Shrouds opponent cells you don't border", color = TextSecondary, fontSize = 12.sp)
                            }
                            // Same pattern: local state first, then persisted through the
                            // repository.
                            Switch(
                                checked = fogState.value,
                                onCheckedChange = {
                                    fogState.value = it
                                    scope.launch { repo.updateFogOfWarEnabled(settingsState, it) }
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = AccentCyan,
                                    checkedTrackColor = AccentCyan.copy(alpha = 0.3f),
                                    uncheckedThumbColor = TextMuted,
                                    uncheckedTrackColor = VoidGlass
                                )
                            )
                        }
                        HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = OutlineDark.copy(alpha = 0.4f))

                        // BLITZ MODE rule row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Blitz Turn Timer", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("10 seconds limit per player turn", color = TextSecondary, fontSize = 12.sp)
                            }
                            // Same pattern: local state first, then persisted through the
                            // repository. The subtitle states a 10 second limit, but this switch
                            // only stores the on/off value.
                            Switch(
                                checked = blitzState.value,
                                onCheckedChange = {
                                    blitzState.value = it
                                    scope.launch { repo.updateBlitzModeEnabled(settingsState, it) }
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = AccentCyan,
                                    checkedTrackColor = AccentCyan.copy(alpha = 0.3f),
                                    uncheckedThumbColor = TextMuted,
                                    uncheckedTrackColor = VoidGlass
                                )
                            )
                        }
                        HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = OutlineDark.copy(alpha = 0.4f))

                        // RADIOACTIVE rule row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Radioactive Super Atoms", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("Random cells periodically turn into double-orb supernovas", color = TextSecondary, fontSize = 12.sp)
                            }
                            // Same pattern: local state first, then persisted through the
                            // repository.
                            Switch(
                                checked = radioactiveState.value,
                                onCheckedChange = {
                                    radioactiveState.value = it
                                    scope.launch { repo.updateRadioActiveAtomsEnabled(settingsState, it) }
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = AccentCyan,
                                    checkedTrackColor = AccentCyan.copy(alpha = 0.3f),
                                    uncheckedThumbColor = TextMuted,
                                    uncheckedTrackColor = VoidGlass
                                )
                            )
                        }
                    }
                }
            }

            // Section Header
            item {
                // Plain header between the rule card and the per-player cards. It is a separate
                // item so it scrolls with the list.
                Text(
                    "Edit player names & colors", fontSize = 13.sp,
                    color = TextSecondary, letterSpacing = 0.3.sp
                )
            }

            // No key is given, so items are tracked by position. If the list changes length or
            // order, a card's remembered state follows its slot, not the player. contentType lets
            // every player card reuse the others' compositions as they scroll.
            itemsIndexed(
                playersState.value,
                contentType = { _, _ -> "PlayerConfig" }
            ) { index, player ->
                Card(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 12.dp),
                    shape = MaterialTheme.shapes.large,
                    colors = CardDefaults.cardColors(containerColor = VoidSurface),
                    border = BorderStroke(1.dp, OutlineDark.copy(alpha = 0.6f))
                ) {
                    // Spacing between the name field, the color caption and the swatch row.
                    Column(
                        modifier =
                            Modifier
                                .padding(18.dp)
                                .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // The list is copied and a new list is assigned. Mutating the current list
                        // in place would leave the State holding the same object, so nothing would
                        // recompose. The index comes from itemsIndexed and is the card's position
                        // at composition time.
                        OutlinedTextField(
                            value = player.name, onValueChange = { newName ->
                                val updated = playersState.value.toMutableList()
                                updated[index] = updated[index].copy(name = newName)
                                playersState.value = updated
                            },
                            label = {
                                Text(
                                    "Player Name", color = TextMuted, fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            },
                            singleLine = true,
                            colors =
                                OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = TextPrimary,
                                    unfocusedTextColor = TextPrimary,
                                    cursorColor = player.color,
                                    focusedBorderColor = player.color,
                                    unfocusedBorderColor = OutlineDark,
                                    focusedLabelColor = player.color
                                ),
                            shape = MaterialTheme.shapes.small,
                            modifier = Modifier.fillMaxWidth()
                        )

                        Text(
                            "Theme / Identity Color",
                            fontSize = 12.sp,
                            color = TextMuted,
                            fontWeight = FontWeight.SemiBold
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A swatch counts as taken when a different player id already uses
                            // that color. Comparing by id, not by index, keeps the player's own
                            // current color clickable. Taken swatches are drawn in VoidOverlay
                            // and reject clicks, so this row cannot give two players the same
                            // color.
                            PlayerColors.forEach { color ->
                                val isTakenByOthers =
                                    playersState.value.any { it.id != player.id && it.color == color }
                                // If two players already share a color, each of them sees that
                                // swatch as both taken and selected. It is then charcoal with a
                                // border, and neither player can click it.
                                val isSelected = player.color == color
                                Box(
                                    modifier =
                                        Modifier
                                            .weight(1f)
                                            .height(36.dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(if (isTakenByOthers) VoidOverlay else color)
                                            .then(
                                                if (isSelected) {
                                                    // The border is drawn after clip and background, so
                                                    // it sits on top of the swatch with the same 8dp
                                                    // rounded corners.
                                                    Modifier.border(
                                                        2.dp,
                                                        TextPrimary,
                                                        RoundedCornerShape(8.dp)
                                                    )
                                                } else {
                                                    Modifier
                                                }
                                            )
                                            .clickable(enabled = !isTakenByOthers) {
                                                // Same copy-and-replace as the name field, so the
                                                // new color triggers recomposition. Only the color
                                                // changes; the player's id and name are kept by
                                                // copy().
                                                val updated =
                                                    playersState.value.toMutableList()
                                                updated[index] =
                                                    updated[index].copy(color = color)
                                                playersState.value = updated
                                            },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The person icon marks only the swatch the player currently
                                    // owns. Swatches taken by others get no icon, only the
                                    // charcoal fill.
                                    if (isSelected) {
                                        Icon(
                                            imageVector = Icons.Filled.Person,
                                            contentDescription = "Selected",
                                            modifier = Modifier.size(14.dp),
                                            tint = Color.White
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Start button
        Button(
            onClick = { startSetup(screenWidth, screenHeight, onStart, gridIndexState, playersState, blackHoleState, wormholesState, toroidalState, fogState, blitzState, radioactiveState) },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp)
                    .height(58.dp)
                    .pressScale(),
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
            contentPadding = PaddingValues()
        ) {
            // The Button is transparent and has zero content padding, so this Box's gradient
            // covers the whole button face instead of a padded inner area.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(GradientCyanBlue), contentAlignment = Alignment.Center
            ) {
                // The button label only; what happens on start is decided entirely by startSetup.
                Text(
                    "Distribute Orbs →",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    letterSpacing = 0.5.sp
                )
            }
        }
    }
}
