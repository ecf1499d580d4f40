package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.engine.Difficulty
import com.example.cascadereaction.engine.Emblem
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.engine.PlayerRole
import com.example.cascadereaction.theme.PlayerColorSet
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.theme.PlayerColorNames
import com.example.cascadereaction.theme.PlayerColors
import com.example.cascadereaction.theme.TextPrimary
import com.example.cascadereaction.theme.TextSecondary
import com.example.cascadereaction.theme.VoidGlass
import com.example.cascadereaction.theme.VoidOverlay
import com.example.cascadereaction.ui.theme.pressScale

// Content of the premium player setup card: the type chips plus the colour,
// emblem, role and difficulty controls for a single player.
@Composable
fun ColumnScope.PremiumPlayerSetupRowContent(player: Player, colorSet: PlayerColorSet, onUpdate: (Player) -> Unit, taken: Set<Long>, index: Int) {
    Column(modifier = Modifier.padding(14.dp)) {
        // Namebar & Type
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(24.dp).clip(CircleShape).background(colorSet.main))
                Text(text = player.name, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Selection comes from player.isCpu, not local state, so a chip only appears
                // selected after the parent applies the copy passed to onUpdate. Tapping the chip
                // that is already selected still sends an equal copy.
                FilterChip(
                    selected = !player.isCpu,
                    onClick = { onUpdate(player.copy(isCpu = false)) },
                    label = { Text("HUMAN", fontSize = 11.sp, fontWeight = FontWeight.Black) },
                    modifier = Modifier.pressScale(),
                    shape = MaterialTheme.shapes.small,
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = VoidGlass,
                        labelColor = TextSecondary,
                        selectedContainerColor = AccentCyan.copy(alpha = 0.2f),
                        selectedLabelColor = AccentCyan
                    )
                )
                FilterChip(
                    selected = player.isCpu,
                    onClick = { onUpdate(player.copy(isCpu = true)) },
                    label = { Text("CPU", fontSize = 11.sp, fontWeight = FontWeight.Black) },
                    modifier = Modifier.pressScale(),
                    shape = MaterialTheme.shapes.small,
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = VoidGlass,
                        labelColor = TextSecondary,
                        selectedContainerColor = AccentCyan.copy(alpha = 0.2f),
                        selectedLabelColor = AccentCyan
                    )
                )
            }
        }
        
        Spacer(modifier = Modifier.height(10.dp))
        
        // Color & Difficulty row
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Color selection
            val hex = player.colorHex
            // Colour.value is the packed ULong colour; toLong() keeps its bits so it can be
            // compared with the stored colorHex. A colour outside the palette gives index -1,
            // getOrNull returns null and the label falls back to "Custom".
            val name = PlayerColorNames.getOrNull(PlayerColors.indexOfFirst { it.value.toLong() == hex })
            
            // The whole pill is the tap target. Padding is applied after clickable so the padded
            // area also responds to taps.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(VoidGlass)
                    .clickable {
                        // Pick a random colour that no other player uses
                        val free = PlayerColors.filter { it.value.toLong() !in taken }
                        // random() throws on an empty list, so when every palette colour is in
                        // taken the click does nothing and the player keeps the current colour.
                        if (free.isNotEmpty()) {
                            val nextColor = free.random()
                            onUpdate(player.copy(colorHex = nextColor.value.toLong()))
                        }
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(Icons.Default.Palette, contentDescription = null, modifier = Modifier.size(16.dp), tint = colorSet.main)
                Spacer(modifier = Modifier.width(6.dp))
                Text("Color: ${name ?: "Custom"}", color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            
            // Emblem selection
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(VoidGlass)
                    .clickable {
                        // The click sound plays before the update, so it is heard even if the
                        // parent ignores the change.
                        SoundPoolManager.playClick()
                        val emblems = Emblem.values()
                        // The modulo wraps the last emblem back to the first declared one, so
                        // repeated taps cycle through every emblem in declaration order.
                        val nextIndex = (player.emblem.ordinal + 1) % emblems.size
                        onUpdate(player.copy(emblem = emblems[nextIndex]))
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp), tint = colorSet.main)
                Spacer(modifier = Modifier.width(6.dp))
                // Shows the enum name in lower case with only the first character raised, for
                // example FOO_BAR shows as "Foo_bar".
                Text("Decal: ${player.emblem.name.lowercase().replaceFirstChar { it.uppercase() }}", color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            
            // Role selection
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(VoidGlass)
                    .clickable {
                        SoundPoolManager.playClick()
                        val roles = PlayerRole.values()
                        // Same wrap-around as the emblem picker: with the four roles below,
                        // ordinal 3 gives (3 + 1) % 4 = 0, the first declared role.
                        val nextIdx = (player.role.ordinal + 1) % roles.size
                        onUpdate(player.copy(role = roles[nextIdx]))
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp), tint = AccentCyan)
                Spacer(modifier = Modifier.width(6.dp))
                // This when has no else branch, so it must cover every PlayerRole. Adding a role
                // stops compiling until a label is added here.
                val roleName = when(player.role) {
                    PlayerRole.STANDARD -> "Standard (Normal)"
                    PlayerRole.ATTACKER -> "Attacker (Explosive)"
                    PlayerRole.DEFENDER -> "Defender (Resilient)"
                    PlayerRole.TACTICIAN -> "Tactician"
                }
                Text("Role: $roleName", color = AccentCyan, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            
            // Difficulty selection (CPU specific)
            if (player.isCpu) {
                // This state sits inside the isCpu branch. Switching the player to human drops it,
                // so the menu is closed again when the player becomes CPU.
                var diffExpanded by remember { mutableStateOf(false) }
                Box {
                    Text(
                        text = "Difficulty: ${player.difficulty.name}",
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(VoidGlass)
                            .clickable {
                                SoundPoolManager.playClick()
                                diffExpanded = true
                            }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = AccentMagenta,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Sharing the Box with the Text anchors the menu to the difficulty label.
                    DropdownMenu(
                        expanded = diffExpanded,
                        onDismissRequest = { diffExpanded = false },
                        containerColor = VoidOverlay
                    ) {
                        // The label when below is exhaustive in the same way, so a new Difficulty
                        // needs a label before this builds. The menu lists difficulties in
                        // declaration order.
                        Difficulty.values().forEach { diff ->
                            val label = when(diff) {
                                Difficulty.EASY -> "Easy"
                                Difficulty.MEDIUM -> "Medium"
                                Difficulty.HARD -> "Hard"
                                Difficulty.SLAYER -> "Slayer"
                                Difficulty.SLAYER_PLUS -> "Slayer+ ★"
                            }
                            // Choosing an entry both applies the difficulty and closes the menu.
                            // Dismissing by tapping outside only closes it.
                            DropdownMenuItem(
                                text = { Text(label, color = TextPrimary, fontSize = 13.sp) },
                                onClick = {
                                    onUpdate(player.copy(difficulty = diff))
                                    diffExpanded = false
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
