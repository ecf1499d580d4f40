package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.ThemeSkin
import com.example.cascadereaction.engine.Difficulty
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.engine.PlayerRole
import com.example.cascadereaction.theme.CyberBlack
import com.example.cascadereaction.theme.LavaStone
import com.example.cascadereaction.theme.VoidBlack
import com.example.cascadereaction.ui.components.AmbientParticles
import com.example.cascadereaction.ui.components.AuroraParticles
import com.example.cascadereaction.ui.components.CyberParticles
import com.example.cascadereaction.ui.components.LavaParticles
import com.example.cascadereaction.ui.components.LumiParticles
import com.example.cascadereaction.ui.theme.pressScale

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
    val application = CascadeReactionApplication.instance
    val settingsRepo = application.settingsRepository
    // Until the repository emits, the default GameSettings() is used, so the toggles below may
    // start from defaults and then be recreated once the stored values arrive.
    val settingsState = settingsRepo.settingsFlow.collectAsState(initial = GameSettings())

    val configuration = LocalConfiguration.current
    // Width less 24 dp, split into 50 dp cells and clamped to 4..12. For example, 411 dp gives 387
    // / 50 = 7 columns, and 200 dp gives 3, which is raised to 4.
    val columns = remember(configuration.screenWidthDp) {
        val availableWidth = configuration.screenWidthDp - 24
        val targetCellWidth = 50
        (availableWidth / targetCellWidth).coerceIn(4, 12)
    }
    // Height less 260 dp for the bars and controls, split into 50 dp cells and clamped to 5..16.
    // For example, 891 dp gives 631 / 50 = 12 rows.
    val rows = remember(configuration.screenHeightDp) {
        val availableHeight = configuration.screenHeightDp - 260 
        val targetCellHeight = 50
        (availableHeight / targetCellHeight).coerceIn(5, 16)
    }

    val playerCountState = remember { mutableIntStateOf(2) }
    val playerCount by playerCountState
    val selectedPlayerState = remember { mutableIntStateOf(0) }
    val playersState = remember { mutableStateOf<List<Player>>(emptyList()) }
    var players by playersState

    // Toggles start from the saved settings and are reset when those settings change
    val initialObstacles = settingsState.value.useObstacles
    // Keyed on the saved value, a local toggle survives recomposition and is discarded only when
    // that one stored setting changes.
    val useObstacles = remember(initialObstacles) { mutableStateOf(settingsState.value.useObstacles) }
    val initialPortals = settingsState.value.usePortals
    val usePortals = remember(initialPortals) { mutableStateOf(settingsState.value.usePortals) }
    val initialToroidal = settingsState.value.useToroidal
    val useToroidal = remember(initialToroidal) { mutableStateOf(settingsState.value.useToroidal) }
    val initialFogOfWar = settingsState.value.useFogOfWar
    val useFogOfWar = remember(initialFogOfWar) { mutableStateOf(settingsState.value.useFogOfWar) }
    val initialBlitzTimer = settingsState.value.useBlitzTimer
    val useBlitzTimer = remember(initialBlitzTimer) { mutableStateOf(settingsState.value.useBlitzTimer) }
    val initialRadioactive = settingsState.value.useRadioactive
    val useRadioactive = remember(initialRadioactive) { mutableStateOf(settingsState.value.useRadioactive) }

    // Runs on first composition and whenever the count changes, so players is empty until it has
    // run. Lowering the count drops trailing players, and raising it keeps earlier ones.
    LaunchedEffect(playerCount) {
        // Snapshot taken once so the loop reads a stable list while players is reassigned
        // afterwards.
        val currentPlayers = players
        val newList = mutableListOf<Player>()
        for (i in 0 until playerCount) {
            // Keep players that were already configured at this position
            val existing = currentPlayers.getOrNull(i)
            if (existing != null) {
                newList.add(existing)
            } else {
                // Only players at lower positions are in newList at this point, so the colour
                // avoids those already placed.
                val defaultColor = getFirstUnusedColor(newList)
                newList.add(
                    Player(
                        id = i,
                        name = if (i == 0) "You" else "Player ${i + 1}",
                        color = defaultColor,
                        i != 0,
                        difficulty = Difficulty.MEDIUM,
                        role = PlayerRole.STANDARD
                    )
                )
            }
        }
        // The whole list is replaced rather than mutated, so readers of playersState see the
        // change.
        players = newList
    }

    // Exhaustive over ThemeSkin; a new skin needs a branch here and in the particle switch below.
    val skinBg = when (settingsState.value.themeSkin) {
        ThemeSkin.COSMIC, ThemeSkin.FLUID -> VoidBlack
        ThemeSkin.CYBER -> CyberBlack
        ThemeSkin.LAVA -> LavaStone
        ThemeSkin.LUMI -> Color(0xFF0F051D)
        ThemeSkin.AURORA -> Color(0xFF020E22)
    }

    // Background and particles are drawn first, behind the Scaffold, whose container and top bar
    // are transparent so the particles show through.
    Box(
        modifier = Modifier.fillMaxSize().background(skinBg),
        contentAlignment = Alignment.TopStart
    ) {
        // ── Ambient Particles ──
        when (settingsState.value.themeSkin) {
            ThemeSkin.COSMIC, ThemeSkin.FLUID -> AmbientParticles()
            ThemeSkin.CYBER -> CyberParticles()
            ThemeSkin.LAVA -> LavaParticles()
            ThemeSkin.LUMI -> LumiParticles()
            ThemeSkin.AURORA -> AuroraParticles()
        }

        Scaffold(
            modifier = modifier,
            topBar = {
                TopAppBar(
                    title = { Text("Setup Arena", fontWeight = FontWeight.Bold) },
                    navigationIcon = {
                        IconButton(
                            modifier = Modifier.pressScale(),
                            onClick = {
                                SoundPoolManager.playClick()
                                onNavigateBack()
                            }
                        ) {
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = "Back"
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent
                    )
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            playerSetupContent(
                columns = columns, rows = rows,
                useObstacles = useObstacles, settings = settingsState,
                usePortals = usePortals, useToroidal = useToroidal,
                useFogOfWar = useFogOfWar, useBlitzTimer = useBlitzTimer,
                useRadioactive = useRadioactive,
                onNavigateToGame = onNavigateToGame,
                selectedPlayer = selectedPlayerState, playerCount = playerCountState,
                players = playersState, paddingValues = paddingValues
            )
        }
    }
}
