/*
 * Builds the pre-game setup screen, where the user picks a board size, a player count from 2 to 8,
 * six rule switches and each player's name, color, type, emblem, role and difficulty, then sends
 * all of it to onNavigateToGame through the start button. PlayerSetupScreen creates every piece of
 * state and hands the same state objects to PlayerSetupContent, which reads and writes them
 * directly instead of raising events. A LaunchedEffect keyed on the player count rebuilds the
 * player list, keeping players at positions that still exist. Each rule switch updates its local
 * state at once and then launches an updateUse* helper with the settings repository. The private
 * handlers at the bottom call SoundPoolManager and then write new state or a new Player copy, and
 * startGame turns the grid index into a width and height.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.SettingsRepository
import com.example.cascadereaction.data.ThemeSkin
import com.example.cascadereaction.engine.Difficulty
import com.example.cascadereaction.engine.Emblem
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.engine.PlayerRole
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.theme.CyberBlack
import com.example.cascadereaction.theme.GradientCardBorder
import com.example.cascadereaction.theme.GradientCyanBlue
import com.example.cascadereaction.theme.LavaStone
import com.example.cascadereaction.theme.OutlineDark
import com.example.cascadereaction.theme.PlayerColorNames
import com.example.cascadereaction.theme.PlayerColorSet
import com.example.cascadereaction.theme.PlayerColors
import com.example.cascadereaction.theme.PlayerPalette
import com.example.cascadereaction.theme.TextMuted
import com.example.cascadereaction.theme.TextPrimary
import com.example.cascadereaction.theme.TextSecondary
import com.example.cascadereaction.theme.VoidBlack
import com.example.cascadereaction.theme.VoidElevated
import com.example.cascadereaction.theme.VoidGlass
import com.example.cascadereaction.theme.VoidOverlay
import com.example.cascadereaction.theme.VoidSurface
import com.example.cascadereaction.ui.components.AmbientParticles
import com.example.cascadereaction.ui.components.AuroraParticles
import com.example.cascadereaction.ui.components.CyberParticles
import com.example.cascadereaction.ui.components.LavaParticles
import com.example.cascadereaction.ui.components.LumiParticles
import com.example.cascadereaction.ui.theme.pressScale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Preset grid sizes; the first three fill the upper row, the fourth sits next to "Full Screen".
// Each pair gives the width and height passed to the start callback.
private val GRIDS = listOf(5 to 10, 7 to 14, 10 to 20, 12 to 24)

/**
 * Entry composable for the screen. onNavigateToGame receives the columns and rows first, then the
 * player list, then the six rule flags in this order: obstacles, portals, toroidal, fog of war,
 * blitz timer, radioactive. onNavigateBack runs from the top bar's navigation button, after
 * SoundPoolManager.playClick. The modifier parameter goes to the Scaffold, not to the outer Box,
 * so it does not change the themed background or the particle layer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerSetupScreen(
    onNavigateToGame: (
        boardCols: Int, boardRows: Int, players: List<Player>,
        useObstacles: Boolean, usePortals: Boolean, useToroidal: Boolean,
        useFogOfWar: Boolean, useBlitzTimer: Boolean, useRadioactive: Boolean
    ) -> Unit,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The repository is reached through CascadeReactionApplication.instance rather than being
    // passed in as a parameter, so this screen and the rules card below both depend on that static
    // instance.
    val application = CascadeReactionApplication.instance
    val settingsRepo = application.settingsRepository
    // Until settingsFlow emits, this state holds a default GameSettings(). The theme skin and the
    // rule switches therefore start from those defaults, and they change when the stored values
    // arrive.
    val settingsState = settingsRepo.settingsFlow.collectAsState(initial = GameSettings())

    // The configuration is read so that the Full Screen size below follows the current screen
    // dimensions in dp.
    val configuration = LocalConfiguration.current
    // Column count for Full Screen: the width minus 24 dp, divided by a 50 dp target cell, clamped
    // to 4..12. On a 411 dp wide screen, (411 - 24) / 50 = 7 by integer division, which is already
    // in range, so the board gets 7 columns. The width is the remember key, so rotation or
    // resizing recomputes the count.
    val columns = remember(configuration.screenWidthDp) {
        val availableWidth = configuration.screenWidthDp - 24
        val targetCellWidth = 50
        (availableWidth / targetCellWidth).coerceIn(4, 12)
    }
    // Row count for Full Screen: the height minus 260 dp, divided by 50 and clamped to 5..16. An
    // 891 dp tall screen gives 631 / 50 = 12 rows. A 500 dp screen gives 240 / 50 = 4, which
    // coerceIn raises to 5.
    val rows = remember(configuration.screenHeightDp) {
        val availableHeight = configuration.screenHeightDp - 260 
        val targetCellHeight = 50
        (availableHeight / targetCellHeight).coerceIn(5, 16)
    }

    // The count starts at two, the lowest value the minus button allows. The delegated playerCount
    // read on the next line is the key of the LaunchedEffect that rebuilds the list.
    val playerCountState = remember { mutableIntStateOf(2) }
    val playerCount by playerCountState
    // Values 0..3 index GRIDS and 4 means Full Screen. It starts at 0, so the first preset, 5 ×
    // 10, is selected by default.
    val gridIndexState = remember { mutableIntStateOf(0) }
    // The list stays empty until the LaunchedEffect below runs after the first composition, so the
    // very first frame shows no player cards.
    val playersState = remember { mutableStateOf<List<Player>>(emptyList()) }
    var players by playersState

    // Toggles start from the saved settings and are reset when those settings change
    val initialObstacles = settingsState.value.useObstacles
    // The remember key is this rule's stored value only. Changes to other fields of GameSettings
    // leave this MutableState alone, while a new stored value for obstacles replaces it with a
    // fresh state holding that value.
    val useObstacles = remember(initialObstacles) { mutableStateOf(settingsState.value.useObstacles) }
    val initialPortals = settingsState.value.usePortals
    // Same keyed pattern as obstacles. Its value becomes the fifth onStart argument when the game
    // starts.
    val usePortals = remember(initialPortals) { mutableStateOf(settingsState.value.usePortals) }
    val initialToroidal = settingsState.value.useToroidal
    // Same keyed pattern. The toroidal flag is the sixth onStart argument.
    val useToroidal = remember(initialToroidal) { mutableStateOf(settingsState.value.useToroidal) }
    val initialFogOfWar = settingsState.value.useFogOfWar
    // Same keyed pattern. The fog-of-war flag is the seventh onStart argument.
    val useFogOfWar = remember(initialFogOfWar) { mutableStateOf(settingsState.value.useFogOfWar) }
    val initialBlitzTimer = settingsState.value.useBlitzTimer
    // Same keyed pattern. The blitz timer flag is the eighth onStart argument.
    val useBlitzTimer = remember(initialBlitzTimer) { mutableStateOf(settingsState.value.useBlitzTimer) }
    val initialRadioactive = settingsState.value.useRadioactive
    // Same keyed pattern. The radioactive flag is the ninth and last onStart argument.
    val useRadioactive = remember(initialRadioactive) { mutableStateOf(settingsState.value.useRadioactive) }

    // Runs once at first composition with the count of 2, and again on every count change. Going
    // from 4 to 3 players keeps the first three entries and drops the fourth. Going from 2 to 4
    // keeps both entries and appends defaults at positions 2 and 3. The block has no suspension
    // points, so it builds and assigns the whole list in one go.
    LaunchedEffect(playerCount) {
        // Reads the current list once, so edits made to kept players, such as names and colors,
        // carry over into the rebuilt list.
        val currentPlayers = players
        val newList = mutableListOf<Player>()
        for (i in 0 until playerCount) {
            // Keep players that were already configured at this position
            val existing = currentPlayers.getOrNull(i)
            // A player already present at this position is reused unchanged, including its id,
            // color and name.
            if (existing != null) {
                newList.add(existing)
            } else {
                // Only the players already in newList count as used: the kept players and the
                // defaults added earlier in this loop. Players at dropped positions do not count.
                // If every palette color is already in newList, firstUnusedColor hands back the
                // first palette color again.
                val defaultColor = firstUnusedColor(newList)
                // The id equals the list position, and the color swatches compare players by this
                // id. The fourth positional argument is false only at position 0 and true for
                // every other position. Every new player starts with Difficulty.MEDIUM and
                // PlayerRole.STANDARD.
                newList.add(
                    Player(
                        id = i,
                        name = if (i == 0) "You" else "Player ${i + 1}",
                        colorHex = defaultColor,
                        i != 0,
                        difficulty = Difficulty.MEDIUM,
                        role = PlayerRole.STANDARD
                    )
                )
            }
        }
        // Assigning a new list object through the delegated state is what makes the player cards,
        // which read playersState.value, recompose.
        players = newList
    }

    // An exhaustive when over ThemeSkin, so adding a skin constant requires a branch here. COSMIC
    // and FLUID share VoidBlack, while LUMI and AURORA use fixed inline colors instead of theme
    // constants.
    val skinBg = when (settingsState.value.themeSkin) {
        ThemeSkin.COSMIC, ThemeSkin.FLUID -> VoidBlack
        ThemeSkin.CYBER -> CyberBlack
        ThemeSkin.LAVA -> LavaStone
        ThemeSkin.LUMI -> Color(0xFF0F051D)
        ThemeSkin.AURORA -> Color(0xFF020E22)
    }

    // The particles are composed before the Scaffold, so they draw underneath it. The Scaffold and
    // the top bar use transparent containers, which keeps the background color and the particles
    // visible behind the content.
    Box(
        modifier = Modifier.fillMaxSize().background(skinBg),
        contentAlignment = Alignment.TopStart
    ) {
        // ── Ambient Particles ──
        when (settingsState.value.themeSkin) {
            // Each skin has its own particle composable, and COSMIC and FLUID again share one.
            ThemeSkin.COSMIC, ThemeSkin.FLUID -> AmbientParticles()
            ThemeSkin.CYBER -> CyberParticles()
            ThemeSkin.LAVA -> LavaParticles()
            ThemeSkin.LUMI -> LumiParticles()
            ThemeSkin.AURORA -> AuroraParticles()
        }

        // The Scaffold's paddingValues are forwarded as innerPadding, so the settings list starts
        // below the top bar.
        Scaffold(
            modifier = modifier,
            topBar = {
                TopAppBar(
                    title = ComposableSingletonsPlayerSetupScreen.title,
                    navigationIcon = {
                        IconButton(
                            modifier = Modifier.pressScale(),
                            onClick = {
                                SoundPoolManager.playClick()
                                onNavigateBack()
                            },
                            content = ComposableSingletonsPlayerSetupScreen.backIcon
                        )
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent
                    )
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            PlayerSetupContent(
                fullScreenWidth = columns, fullScreenHeight = rows,
                blackHoleState = useObstacles, settingsState = settingsState,
                wormholesState = usePortals, toroidalState = useToroidal,
                fogState = useFogOfWar, blitzState = useBlitzTimer,
                radioactiveState = useRadioactive,
                onStart = onNavigateToGame,
                gridIndexState = gridIndexState, playerCountState = playerCountState,
                playersState = playersState, innerPadding = paddingValues
            )
        }
    }
}

// ================================================================================================
// PlayerSetupContent — scrolling settings body with the start button below
// ================================================================================================
@Composable
private fun PlayerSetupContent(
    innerPadding: PaddingValues,
    gridIndexState: MutableIntState,
    playerCountState: MutableIntState,
    playersState: MutableState<List<Player>>,
    blackHoleState: MutableState<Boolean>,
    wormholesState: MutableState<Boolean>,
    toroidalState: MutableState<Boolean>,
    fogState: MutableState<Boolean>,
    blitzState: MutableState<Boolean>,
    radioactiveState: MutableState<Boolean>,
    settingsState: State<GameSettings>,
    onStart: (Int, Int, List<Player>, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit,
    fullScreenWidth: Int,
    fullScreenHeight: Int
) {
    // The LazyColumn below takes weight(1f) of this column's height. This leaves room for the
    // start button under it, so the button stays on screen while the settings list scrolls.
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
                // Every option in this card reads the shared gridIndexState. Selecting one of the
                // five options therefore moves the highlight on the next recomposition, and there
                // is no per-option state.
                Card(
                    modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large,
                    colors = CardDefaults.cardColors(containerColor = VoidElevated.copy(alpha = 0.7f)),
                    border = BorderStroke(1.dp, GradientCardBorder)
                ) {
                    // Inner padding sits inside the card border. The card itself spans the full
                    // width.
                    Column(modifier = Modifier.padding(18.dp)) {
                        Text(
                            "Grid Dimension", fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            color = AccentCyan, letterSpacing = 0.5.sp
                        )
                        Spacer(Modifier.height(14.dp))
                        // First row: the three smaller presets, each taking an equal weight of the
                        // row.
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Only GRIDS[0] to GRIDS[2] are laid out here. GRIDS[3] shares the
                            // second row with Full Screen, so this bound must stay tied to that
                            // split.
                            for (index in 0 until 3) {
                                val (w, h) = GRIDS[index]
                                // A preset counts as selected when the shared index equals its
                                // position in GRIDS.
                                val isSelected = gridIndexState.intValue == index
                                Box(
                                    modifier =
                                        Modifier
                                            .weight(1f)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(
                                                if (isSelected) {
                                                    GradientCyanBlue
                                                } else {
                                                    // A two-stop gradient of one color gives
                                                    // background() a Brush in both branches, because the
                                                    // selected branch, GradientCyanBlue, is already a
                                                    // Brush.
                                                    Brush.horizontalGradient(
                                                        listOf(
                                                            VoidGlass,
                                                            VoidGlass
                                                        )
                                                    )
                                                }
                                            )
                                            .clickable { selectGridIndex(index, gridIndexState) }
                                            .padding(vertical = 12.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Shows width × height in the same order startGame passes them
                                    // to onStart, so "5 × 10" means 5 columns and 10 rows.
                                    Text(
                                        "$w × $h", fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                        color = if (isSelected) Color.Black else TextSecondary
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        // Second row: the largest preset and the Full Screen option share the
                        // width equally.
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Index 3 is written out by hand here, in the selection check and in
                            // selectGridIndex(3). All three must agree with the fourth GRIDS
                            // entry.
                            val (w4, h4) = GRIDS[3]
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
                                                Brush.horizontalGradient(
                                                    listOf(
                                                        VoidGlass,
                                                        VoidGlass
                                                    )
                                                )
                                            }
                                        )
                                        .clickable { selectGridIndex(3, gridIndexState) }
                                        .padding(vertical = 12.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    "$w4 × $h4",
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isSelected4) Color.Black else TextSecondary
                                )
                            }
                            // Index 4 is the Full Screen option. Its label shows fullScreenWidth ×
                            // fullScreenHeight as given, and startGame receives those same two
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
                                                Brush.horizontalGradient(
                                                    listOf(
                                                        VoidGlass,
                                                        VoidGlass
                                                    )
                                                )
                                            }
                                        )
                                        .clickable { selectGridIndex(4, gridIndexState) }
                                        .padding(vertical = 12.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // The label shows the dimensions computed in PlayerSetupScreen, so
                                // it changes with screen size or rotation.
                                Text(
                                    "Full Screen (${fullScreenWidth}×${fullScreenHeight})",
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
                // This card only changes playerCountState. The player list itself is rebuilt by
                // the LaunchedEffect in PlayerSetupScreen that watches the same state.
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
                            // Section title on the left, with the minus, count and plus controls
                            // pushed to the right by SpaceBetween.
                            Text(
                                "Number of Players", fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                color = AccentCyan, letterSpacing = 0.5.sp
                            )
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                // The button is disabled at 2, and onClick checks for more than 2
                                // again before decrementing, so the count cannot go below two.
                                // Each change re-runs the LaunchedEffect in PlayerSetupScreen.
                                IconButton(
                                    onClick = { if (playerCountState.intValue > 2) { SoundPoolManager.playClick(); playerCountState.intValue-- } },
                                    modifier = Modifier.pressScale().background(VoidGlass, CircleShape),
                                    enabled = playerCountState.intValue > 2,
                                    content = ComposableSingletonsPlayerSetupScreen.minusLabel
                                )
                                // Reads intValue directly, so this text recomposes whenever either
                                // button changes the count.
                                Text(
                                    playerCountState.intValue.toString(), color = TextPrimary,
                                    fontSize = 20.sp, fontWeight = FontWeight.Black
                                )
                                // The upper bound of 8 is enforced the same two ways as the lower
                                // bound: by the enabled flag and by a guard inside onClick.
                                IconButton(
                                    onClick = { if (playerCountState.intValue < 8) { SoundPoolManager.playClick(); playerCountState.intValue++ } },
                                    modifier = Modifier.pressScale().background(VoidGlass, CircleShape),
                                    enabled = playerCountState.intValue < 8,
                                    content = ComposableSingletonsPlayerSetupScreen.plusLabel
                                )
                            }
                        }
                    }
                }
            }

            // Strategic Rules & Entities
            item {
                // The scope belongs to this lazy item's composition. Coroutines launched by the
                // switches are cancelled if the item leaves composition, for example when it is
                // scrolled out of the list.
                val scope = rememberCoroutineScope()
                // Each switch handler receives this repository together with settingsState, the
                // settings snapshot collected in PlayerSetupScreen.
                val repo = CascadeReactionApplication.instance.settingsRepository
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.large,
                    colors = CardDefaults.cardColors(
                        containerColor = VoidElevated.copy(alpha = 0.7f)
                    ),
                    border = BorderStroke(1.dp, GradientCardBorder)
                ) {
                    // Six rule rows, separated by dividers. Each row pairs a title and description
                    // with a Switch bound to one of the states created in PlayerSetupScreen.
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
                            // weight(1f) lets the text column take the remaining width, so the
                            // switch stays at the row's end even with long descriptions.
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Quantum Black Hole", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("Center cell consumes and destroys orbs", color = TextSecondary, fontSize = 12.sp)
                            }
                            // onCheckedChange passes the new checked value as it. The switch shows
                            // blackHoleState, which toggleUseObstacles sets before launching the
                            // save, so the thumb moves without waiting for the repository.
                            Switch(
                                checked = blackHoleState.value,
                                onCheckedChange = {
                                    toggleUseObstacles(scope, blackHoleState, repo, settingsState, it)
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = AccentCyan,
                                    checkedTrackColor = AccentCyan.copy(alpha = 0.3f),
                                    uncheckedThumbColor = TextMuted,
                                    uncheckedTrackColor = VoidGlass
                                )
                            )
                        }
                        // The dividers only separate rows visually and hold no state.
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
                            // Same handler pattern as the black hole row, driving wormholesState
                            // through toggleUsePortals.
                            Switch(
                                checked = wormholesState.value,
                                onCheckedChange = {
                                    toggleUsePortals(scope, wormholesState, repo, settingsState, it)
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
                            // Drives toroidalState through toggleUseToroidal. The value reaches
                            // onStart as the sixth argument.
                            Switch(
                                checked = toroidalState.value,
                                onCheckedChange = {
                                    toggleUseToroidal(scope, toroidalState, repo, settingsState, it)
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
                            // Drives fogState through toggleUseFogOfWar.
                            Switch(
                                checked = fogState.value,
                                onCheckedChange = {
                                    toggleUseFogOfWar(scope, fogState, repo, settingsState, it)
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
                            // Drives blitzState through toggleUseBlitzTimer. The 10-second text is
                            // only a label; no timer value is passed from this screen.
                            Switch(
                                checked = blitzState.value,
                                onCheckedChange = {
                                    toggleUseBlitzTimer(scope, blitzState, repo, settingsState, it)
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
                            // Drives radioactiveState through toggleUseRadioactive, the last of
                            // the six rule flags.
                            Switch(
                                checked = radioactiveState.value,
                                onCheckedChange = {
                                    toggleUseRadioactive(scope, radioactiveState, repo, settingsState, it)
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
                ComposableSingletonsPlayerSetupScreen.playersHeader(this)
            }

            // With no key lambda, items are keyed by position rather than by player id, and the
            // list is replaced wholesale on every edit. The contentType lets all player cards
            // share composition slots when they are reused.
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
                    // Name field and color swatches for one player. The rest of that player's
                    // controls come from PlayerSetupItem below the card.
                    Column(
                        modifier =
                            Modifier
                                .padding(18.dp)
                                .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Each keystroke copies the list, swaps in a renamed copy at this index
                        // and stores the new list, so the state always receives a new list object.
                        // colorHex holds Color.value bits as a Long, so Color(colorHex.toULong())
                        // rebuilds the same color for the cursor, focused border and focused
                        // label.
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
                                    cursorColor = Color(player.colorHex.toULong()),
                                    focusedBorderColor = Color(player.colorHex.toULong()),
                                    unfocusedBorderColor = OutlineDark,
                                    focusedLabelColor = Color(player.colorHex.toULong())
                                ),
                            shape = MaterialTheme.shapes.small,
                            modifier = Modifier.fillMaxWidth()
                        )

                        // Caption for the swatch row below.
                        Text(
                            "Theme / Identity Color",
                            fontSize = 12.sp,
                            color = TextMuted,
                            fontWeight = FontWeight.SemiBold
                        )

                        // Every entry in PlayerColors gets one equal-width swatch, so the row's
                        // density grows with the palette size.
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
                                    playersState.value.any { it.id != player.id && it.colorHex == color.value.toLong() }
                                // Compares the packed color bits directly. A colorHex that is not
                                // in PlayerColors leaves every swatch unselected.
                                val isSelected = player.colorHex == color.value.toLong()
                                // The background shows VoidOverlay instead of the color for
                                // swatches taken by other players, and the white border marks the
                                // player's own current color.
                                Box(
                                    modifier =
                                        Modifier
                                            .weight(1f)
                                            .height(36.dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(if (isTakenByOthers) VoidOverlay else color)
                                            .then(
                                                if (isSelected) {
                                                    // The border uses the same 8 dp rounded shape as the
                                                    // clip, so the outline follows the swatch's corners.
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
                                                // The click copies the list, gives the player at
                                                // this index the swatch's packed color and stores
                                                // the new list. Unlike cycleColor, it leaves the
                                                // name untouched.
                                                val updated =
                                                    playersState.value.toMutableList()
                                                updated[index] =
                                                    updated[index].copy(colorHex = color.value.toLong())
                                                playersState.value = updated
                                            },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The Person icon marks the selected swatch, drawn in white on
                                    // top of the color.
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
                // The same player's type, colour, decal, role and difficulty controls.
                PlayerSetupItem(playersState.value, playersState)(this, index)
            }
        }

        // Start button
        Button(
            onClick = { startGame(fullScreenWidth, fullScreenHeight, onStart, gridIndexState, playersState, blackHoleState, wormholesState, toroidalState, fogState, blitzState, radioactiveState) },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp)
                    .height(58.dp)
                    .pressScale(),
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
            contentPadding = PaddingValues(),
            // The Button is transparent and has zero content padding, so the content's gradient
            // Box covers the whole button face instead of a padded inner area. What happens on
            // start is decided entirely by startGame.
            content = ComposableSingletonsPlayerSetupScreen.startButtonContent
        )
    }
}

// Returns the first palette color no player has taken, or the first palette color if all are taken.
private fun firstUnusedColor(players: List<Player>): Long {
    // Compares packed color bits as Long values, the same form as Player.colorHex. With a palette
    // [A, B, C] and players holding A and C, used is {A, C}, so B is returned.
    val used = players.map { it.colorHex }.toSet()
    // When every palette color is in use, the elvis fallback returns the first one. PlayerColors
    // must not be empty, because first() throws on an empty list.
    return PlayerColors.firstOrNull { it.value.toLong() !in used }?.value?.toLong()
        ?: PlayerColors.first().value.toLong()
}

/**
 * Shared by all five grid options. It calls SoundPoolManager.playClick and then stores the index,
 * which the grid cards read for highlighting and startGame reads for the board size.
 */
private fun selectGridIndex(
    index: Int,
    gridIndexState: MutableIntState,
) {
    SoundPoolManager.playClick()
    gridIndexState.intValue = index
}

/**
 * Order matters here: the local state is set before the coroutine starts, so the switch changes at
 * once. updateUseObstacles then runs in the given scope with the repository, the settings snapshot
 * and the new value.
 */
private fun toggleUseObstacles(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<GameSettings>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    // Writing the state recomposes the switch right away. Once the stored value changes, the
    // remember key in PlayerSetupScreen re-creates this state with the same value.
    state.value = enabled
    scope.launch {
        updateUseObstacles(settingsRepository, settings, enabled)
    }
}

/**
 * Same three steps as toggleUseObstacles (click, immediate local write, launched update), applied
 * to the portals rule through updateUsePortals.
 */
private fun toggleUsePortals(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<GameSettings>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    state.value = enabled
    scope.launch {
        updateUsePortals(settingsRepository, settings, enabled)
    }
}

/**
 * Same three steps for the toroidal rule, handing the new value to updateUseToroidal inside the
 * launched coroutine.
 */
private fun toggleUseToroidal(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<GameSettings>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    state.value = enabled
    scope.launch {
        updateUseToroidal(settingsRepository, settings, enabled)
    }
}

/**
 * Same three steps for the fog-of-war rule. updateUseFogOfWar receives the repository and the
 * current settings snapshot.
 */
private fun toggleUseFogOfWar(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<GameSettings>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    state.value = enabled
    scope.launch {
        updateUseFogOfWar(settingsRepository, settings, enabled)
    }
}

/**
 * Same three steps for the blitz timer rule, ending in updateUseBlitzTimer.
 */
private fun toggleUseBlitzTimer(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<GameSettings>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    state.value = enabled
    scope.launch {
        updateUseBlitzTimer(settingsRepository, settings, enabled)
    }
}

/**
 * Same three steps for the radioactive rule, ending in updateUseRadioactive.
 */
private fun toggleUseRadioactive(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<GameSettings>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    state.value = enabled
    scope.launch {
        updateUseRadioactive(settingsRepository, settings, enabled)
    }
}

/**
 * Reads every state's current value at click time, so onStart gets exactly what the screen shows.
 * Indices 0 to 3 pick GRIDS entries; index 2, for example, gives 10 columns by 20 rows. Index 4,
 * Full Screen, is not below GRIDS.size, which is 4, so it takes fullScreenWidth ×
 * fullScreenHeight: 7 × 12 on a 411 × 891 dp screen.
 */
private fun startGame(
    fullScreenWidth: Int,
    fullScreenHeight: Int,
    onStart: (Int, Int, List<Player>, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit,
    gridIndexState: MutableIntState,
    playersState: MutableState<List<Player>>,
    blackHoleState: MutableState<Boolean>,
    wormholesState: MutableState<Boolean>,
    toroidalState: MutableState<Boolean>,
    fogState: MutableState<Boolean>,
    blitzState: MutableState<Boolean>,
    radioactiveState: MutableState<Boolean>,
) {
    // Calls SoundPoolManager.playPlace, not playClick, before onStart is invoked.
    SoundPoolManager.playPlace()
    val pair: Pair<Int, Int>
    // Use the selected grid size, or the given size when the selection is out of range.
    if (gridIndexState.intValue < GRIDS.size) {
        // GRIDS pairs are width first, so pair.first becomes the board's columns and pair.second
        // its rows.
        pair = GRIDS[gridIndexState.intValue]
    } else {
        pair = Pair(fullScreenWidth, fullScreenHeight)
    }
    // The six flags go in GameSettings' rule order, so onStart's Boolean parameters must keep that
    // same order.
    onStart(
        pair.first,
        pair.second,
        playersState.value,
        blackHoleState.value,
        wormholesState.value,
        toroidalState.value,
        fogState.value,
        blitzState.value,
        radioactiveState.value
    )
}

/**
 * A card wrapper for one player's controls. Its border runs a linear gradient from the matched
 * palette entry's main color to its glow color. Edits leave through onPlayerChange as new Player
 * copies, and this composable holds no player state of its own.
 */
@Composable
fun PremiumPlayerSetupRow(
    player: Player,
    index: Int,
    otherPlayersColors: Set<Long>,
    onPlayerChange: (Player) -> Unit,
) {
    // Find which palette entry corresponds to this player's colour, fall back to position.
    val paletteIndex = PlayerPalette.indexOfFirst { it.main.value.toLong() == player.colorHex }
        .takeIf { it >= 0 } ?: (index % PlayerPalette.size)
    // indexOfFirst returns -1 when no palette main color equals player.colorHex, and takeIf turns
    // that into null so the position is used instead. With an eight-entry palette and index 9, the
    // fallback is 9 % 8 = 1.
    val entry = PlayerPalette[paletteIndex]
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = VoidElevated.copy(alpha = 0.55f)
        ),
        border = BorderStroke(
            1.dp,
            Brush.linearGradient(listOf(entry.main, entry.glow))
        )
    ) {
        // otherPlayersColors arrives as the taken set, and cycleColor skips every color in it.
        PremiumPlayerSetupRowContent(player, entry, onPlayerChange, otherPlayersColors, index)
    }
}

// Content of the premium player setup card: the type chips plus the colour,
// emblem, role and difficulty controls for a single player.
@Composable
fun ColumnScope.PremiumPlayerSetupRowContent(player: Player, colorSet: PlayerColorSet, onUpdate: (Player) -> Unit, taken: Set<Long>, index: Int) {
    // The only state here is the difficulty menu's open flag. Every other control calls onUpdate
    // with a modified copy of player and shows the new value only when the caller passes the
    // updated player back in.
    Column(modifier = Modifier.padding(14.dp)) {
        // Namebar & Type
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The dot uses colorSet.main, the palette entry chosen by PremiumPlayerSetupRow. When
            // that choice fell back to the player's position, the dot can differ from colorHex.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(24.dp).clip(CircleShape).background(colorSet.main))
                Text(text = player.name, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Both chips read player.isCpu, so exactly one of them is selected: Human when it
                // is false, CPU when it is true.
                FilterChip(
                    selected = !player.isCpu,
                    onClick = { selectHuman(onUpdate, player) },
                    label = ComposableSingletonsPlayerSetupScreen.humanLabel,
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
                    onClick = { selectAi(onUpdate, player) },
                    label = ComposableSingletonsPlayerSetupScreen.cpuLabel,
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
            // indexOfFirst yields -1 for a color outside PlayerColors, and getOrNull(-1) returns
            // null, so the label falls back to "Custom". It also falls back when PlayerColorNames
            // is shorter than PlayerColors.
            val name = PlayerColorNames.getOrNull(PlayerColors.indexOfFirst { it.value.toLong() == hex })
            
            // A tap moves to the next palette color not in taken via cycleColor. The same tap can
            // also reset a name that looks like a default one.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(VoidGlass)
                    .clickable { cycleColor(player, taken, onUpdate, index) }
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
                        SoundPoolManager.playClick()
                        val emblems = Emblem.values()
                        // Cycles through Emblem in declaration order and wraps around. The last
                        // constant's ordinal + 1 equals the size, and the modulo brings it back to
                        // 0.
                        val nextIndex = (player.emblem.ordinal + 1) % emblems.size
                        onUpdate(player.copy(emblem = emblems[nextIndex]))
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp), tint = colorSet.main)
                Spacer(modifier = Modifier.width(6.dp))
                // Builds the label by lowercasing the enum name and upper-casing its first letter,
                // so a constant named FOO_BAR would show as Foo_bar.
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
                        // The same wrap-around cycle over PlayerRole. The when below covers
                        // exactly four roles, so four taps bring the player back to the starting
                        // role.
                        val nextIdx = (player.role.ordinal + 1) % roles.size
                        onUpdate(player.copy(role = roles[nextIdx]))
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp), tint = AccentCyan)
                Spacer(modifier = Modifier.width(6.dp))
                // An exhaustive when: a new PlayerRole constant will not compile until it gets a
                // label here.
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
                // Remembered inside the isCpu branch, so switching the player to Human discards
                // this state. Switching back to CPU starts with the menu closed.
                val diffExpanded = remember { mutableStateOf(false) }
                Box {
                    // Shows the raw enum name, such as SLAYER_PLUS, while the menu items below use
                    // the friendly labels.
                    Text(
                        text = "Difficulty: ${player.difficulty.name}",
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(VoidGlass)
                            .clickable {
                                SoundPoolManager.playClick()
                                diffExpanded.value = true
                            }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = AccentMagenta,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The menu anchors to the enclosing Box, which wraps only the difficulty text,
                    // so it opens next to that chip.
                    DropdownMenu(
                        expanded = diffExpanded.value,
                        onDismissRequest = { diffExpanded.value = false },
                        containerColor = VoidOverlay
                    ) {
                        // Lists every Difficulty constant in declaration order. The exhaustive
                        // when gives each of the five a label.
                        Difficulty.values().forEach { diff ->
                            val label = when(diff) {
                                Difficulty.EASY -> "Easy"
                                Difficulty.MEDIUM -> "Medium"
                                Difficulty.HARD -> "Hard"
                                Difficulty.SLAYER -> "Slayer"
                                Difficulty.SLAYER_PLUS -> "Slayer+ ★"
                            }
                            // Choosing an item sends the updated player and closes the menu, both
                            // in selectDifficulty.
                            DropdownMenuItem(
                                text = { Text(label, color = TextPrimary, fontSize = 13.sp) },
                                onClick = { selectDifficulty(onUpdate, player, diff, diffExpanded) }
                            )
                        }
                    }
                }
            }
        }
    }
}

// Click handlers used by the player setup rows.

private fun selectHuman(onChange: (Player) -> Unit, player: Player) {
    // Only isCpu changes. The copy keeps difficulty, so switching back to CPU shows the previous
    // level again.
    SoundPoolManager.playClick()
    onChange(player.copy(isCpu = false))
}

private fun selectAi(onChange: (Player) -> Unit, player: Player) {
    // The mirror of selectHuman. The difficulty dropdown appears once the caller passes back the
    // player with isCpu set.
    SoundPoolManager.playClick()
    onChange(player.copy(isCpu = true))
}

private fun cycleColor(player: Player, takenColors: Set<Long>, onChange: (Player) -> Unit, playerIndex: Int) {
    SoundPoolManager.playClick()
    val colors = PlayerColors
    // currentIndex is -1 when colorHex is not in the palette, and the walk below then starts from
    // entry 0.
    val currentIndex = colors.indexOfFirst { it.value.toLong() == player.colorHex }
    // Find next color not taken by another player
    var nextColor = player.colorHex
    // Walks i = 1..size, so candidates start just after the current entry, wrap around and end on
    // the current color itself when i equals size. With 8 colors, current index 6 and taken colors
    // at 7 and 0: i = 1 gives 7 (taken), i = 2 gives 0 (taken), and i = 3 gives 1, which is
    // chosen. If every candidate is taken, nextColor keeps its old value.
    for (i in 1..colors.size) {
        val candidateIndex = (currentIndex + i) % colors.size
        val candidate = colors[candidateIndex].value.toLong()
        if (candidate !in takenColors) {
            nextColor = candidate
            break
        }
    }
    // Reset default names so they match the player's position
    val wasDefaultName = player.name.startsWith("Player") || player.name == "You"
    // Any name beginning with "Player", or exactly "You", counts as a default and is replaced by
    // the positional default. At playerIndex 2 the name becomes "Player 3", and at 0 it becomes
    // "You". Any other name is kept.
    val newName = if (wasDefaultName) {
        if (playerIndex == 0) "You" else "Player ${playerIndex + 1}"
    } else {
        player.name
    }
    // Color and name change in one copy, so onChange receives a single update.
    onChange(player.copy(colorHex = nextColor, name = newName))
}

/**
 * Sends the update before closing the menu. Both happen in the same click, so the closed menu
 * already shows the new difficulty on the next recomposition.
 */
private fun selectDifficulty(onChange: (Player) -> Unit, player: Player, difficulty: Difficulty, expanded: MutableState<Boolean>) {
    SoundPoolManager.playClick()
    onChange(player.copy(difficulty = difficulty))
    expanded.value = false
}
