/*
 * Runs one match of the chain-reaction board game, from the first move to the result overlay.
 * GameScreen keeps all match state in remembered holders. Taps and CPU choices both go through
 * play, which launches the move flow. executeMove turns one move into engine waves: it animates
 * each wave with flying orbs and sounds, then writes the final board, the players, the winner or
 * the next turn, and clears the animating flag. While isAnimating is set, taps, undo, restart, CPU
 * moves and the blitz hand-over all wait. Undo pops undoHistory and turnHistory in step, and
 * restart clears every holder.
 */
package com.example.cascadereaction.ui.screens

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.ai.CpuPlayer
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.ThemeSkin
import com.example.cascadereaction.engine.Board
import com.example.cascadereaction.engine.Cell
import com.example.cascadereaction.engine.CellType
import com.example.cascadereaction.engine.Emblem
import com.example.cascadereaction.engine.GameEngine
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.theme.AccentBlue
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.theme.AccentPurple
import com.example.cascadereaction.theme.CyberBlack
import com.example.cascadereaction.theme.CyberGreen
import com.example.cascadereaction.theme.CyberOrange
import com.example.cascadereaction.theme.LavaStone
import com.example.cascadereaction.theme.OutlineDark
import com.example.cascadereaction.theme.TextPrimary
import com.example.cascadereaction.theme.TextSecondary
import com.example.cascadereaction.theme.VoidBlack
import com.example.cascadereaction.theme.VoidElevated
import com.example.cascadereaction.theme.VoidOverlay
import com.example.cascadereaction.ui.components.AmbientParticles
import com.example.cascadereaction.ui.components.AuroraParticles
import com.example.cascadereaction.ui.components.CellOrbs
import com.example.cascadereaction.ui.components.ConfettiShower
import com.example.cascadereaction.ui.components.CyberParticles
import com.example.cascadereaction.ui.components.GameFluidBackground
import com.example.cascadereaction.ui.components.LavaParticles
import com.example.cascadereaction.ui.components.LumiParticles
import com.example.cascadereaction.ui.theme.MotionTokens
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Seconds a player has for a turn under the blitz timer. */
private const val BLITZ_SECONDS = 10

/** With the radioactive rule, every this many moves an empty cell turns radioactive. */
private const val RADIOACTIVE_EVERY = 3

/**
 * One match: the board, whose turn it is, the CPU's replies and the result. Every option comes from
 * the Game key; the saved settings add sound, vibration, confirm-moves, colour-vision, animation
 * speed and the skin.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameScreen(
    gridWidth: Int,
    gridHeight: Int,
    players: List<Player>,
    useObstacles: Boolean,
    usePortals: Boolean,
    useToroidal: Boolean,
    useFogOfWar: Boolean,
    useBlitzTimer: Boolean,
    useRadioactive: Boolean,
    isPuzzleMode: Boolean,
    puzzleTargetMoves: Int,
    puzzleCells: List<Cell>,
    onExitGame: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The application singleton supplies both the settings repository and the stats repository
    // handed to each move.
    val app = CascadeReactionApplication.instance
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the repository emits, the defaults from GameSettings() drive sound, vibration and
    // skin. Each move is passed the state object itself rather than a copied value.
    val settingsState = app.settingsRepository.settingsFlow.collectAsState(initial = GameSettings())
    val settings = settingsState.value

    // A puzzle's players already hold orbs on the board, so they count as having moved.
    val initialPlayers = remember { if (isPuzzleMode) players.map { it.copy(hasMoved = true) } else players }
    // Builds a board the same way at start and on restart. A puzzle rebuilds from its fixed cells;
    // any other game asks GameEngine for a board with the chosen rules.
    val newBoard = {
        if (isPuzzleMode) Board(gridWidth, gridHeight, puzzleCells)
        else GameEngine.createBoard(gridWidth, gridHeight, useObstacles, usePortals, useToroidal)
    }
    val boardState = remember { mutableStateOf(newBoard()) }
    val playersState = remember { mutableStateOf(initialPlayers) }
    val currentTurnIdx = remember { mutableIntStateOf(0) }
    // Holds an index into playersState, not a player id. A value of -1 marks a puzzle that ran out
    // of moves, which the overlay shows as failed.
    val winnerId = remember { mutableStateOf<Int?>(null) }
    // Set once a result appears and cleared on restart. The overlay's fade and scale animate
    // towards it.
    val overlayEntered = remember { mutableStateOf(false) }
    val gameStartTime = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Counts accepted moves. It drives the puzzle's moves left and the radioactive spacing, and
    // undo steps it back.
    val moveCount = remember { mutableIntStateOf(0) }
    // True from the moment a move is launched until it has fully played out.
    val isAnimating = remember { mutableStateOf(false) }
    // Orbs in flight between cells, in cell units. executeMove refills this frame by frame and
    // empties it after the last wave.
    val flyingOrbs = remember { mutableStateOf(emptyList<FlyingOrb>()) }
    // A counter rather than a flag, so every wave produces a new value that the fluid background
    // can react to.
    val fluidPulse = remember { mutableIntStateOf(0) }
    // Each entry is the board and the players as they stood before one accepted move.
    val undoHistory = remember { mutableStateListOf<Pair<Board, List<Player>>>() }
    // The turn index before each move in undoHistory.
    val turnHistory = remember { mutableStateListOf<Int>() }
    // The cell marked by a first tap when confirm-moves is on; null when nothing is waiting.
    val pendingCell = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Arms the next tap as a shield placement instead of an orb.
    val shieldMode = remember { mutableStateOf(false) }
    val blitzSecondsLeft = remember { mutableIntStateOf(BLITZ_SECONDS) }

    val board = boardState.value
    // Read afresh on each recomposition, so the title, the shield chip and the tap guard always
    // follow the current index.
    val currentPlayer = playersState.value[currentTurnIdx.intValue]

    // isAnimating is set before the coroutine starts, so a second tap in the same frame is already
    // refused.
    val play = { x: Int, y: Int ->
        isAnimating.value = true
        val turn = currentTurnIdx.intValue
        val before = undoHistory.size
        scope.launch {
            executeMoveFlow(
                x, y, context, undoHistory, useToroidal, isPuzzleMode, puzzleTargetMoves, useRadioactive,
                boardState, playersState, currentTurnIdx, scope, winnerId, app.statsRepository, initialPlayers,
                gameStartTime, moveCount, isAnimating, flyingOrbs, settingsState, fluidPulse
            )
            // turnHistory grows only when the launched move grew undoHistory. An illegal move
            // therefore adds nothing, and both lists stay the same length for undo to pop in
            // pairs.
            if (undoHistory.size > before) turnHistory.add(turn)
        }
    }

    // Taps are dropped while a move plays, after the game is decided and during a CPU's turn.
    val onCellTap = { x: Int, y: Int ->
        if (!isAnimating.value && winnerId.value == null && !currentPlayer.isCpu) {
            // A shield tap skips the confirm-move step and goes straight to applyPlayerMove.
            if (shieldMode.value) {
                shieldMode.value = false
                isAnimating.value = true
                val turn = currentTurnIdx.intValue
                scope.launch {
                    applyPlayerMove(x, y, currentPlayer, useToroidal, boardState, playersState, currentTurnIdx, isAnimating)
                    // A puzzle is played by its first player alone: the shield keeps the turn there.
                    if (isPuzzleMode) currentTurnIdx.intValue = turn
                }
            } else if (settings.confirmMoves && pendingCell.value != (x to y)) {
                // First tap only marks the cell; a second tap on the same cell places the orb.
                SoundPoolManager.playClick()
                // Tapping a different cell moves the mark there instead of playing.
                pendingCell.value = x to y
            } else {
                pendingCell.value = null
                play(x, y)
            }
        }
    }

    // Resets every holder. overlayEntered is reset so the next result animates in again, and the
    // start time is reset as well.
    val restart = {
        boardState.value = newBoard()
        playersState.value = initialPlayers
        currentTurnIdx.intValue = 0
        winnerId.value = null
        overlayEntered.value = false
        moveCount.intValue = 0
        undoHistory.clear()
        turnHistory.clear()
        flyingOrbs.value = emptyList()
        pendingCell.value = null
        shieldMode.value = false
        gameStartTime.longValue = System.currentTimeMillis()
    }

    // Pops entries until the turn lands on a human. Example: a human at index 0 and a CPU at 1
    // leave two entries with turns [0, 1]. The CPU's entry restores turn 1, which is a CPU, so the
    // loop goes on. The human's entry then restores turn 0 and the loop stops.
    val undo = {
        while (undoHistory.isNotEmpty()) {
            val (previousBoard, previousPlayers) = undoHistory.removeAt(undoHistory.lastIndex)
            boardState.value = previousBoard
            playersState.value = previousPlayers
            // Every board entry has a matching turn entry pushed by play, so the two removals stay
            // paired.
            currentTurnIdx.intValue = turnHistory.removeAt(turnHistory.lastIndex)
            moveCount.intValue--
            // The CPU's replies are taken back too, so the turn returns to a human.
            if (!previousPlayers[currentTurnIdx.intValue].isCpu) break
        }
        pendingCell.value = null
    }

    // CPU players move by themselves once the board is still.
    LaunchedEffect(currentTurnIdx.intValue, moveCount.intValue, winnerId.value, isAnimating.value) {
        // The effect restarts whenever a key changes. A move, a turn change, a result or the end
        // of an animation each cancels any pending CPU choice and starts a fresh check.
        val cpu = playersState.value[currentTurnIdx.intValue]
        if (cpu.isCpu && cpu.isAlive && winnerId.value == null && !isAnimating.value) {
            // Pauses for twice the screen transition time before choosing. If a key changes during
            // the pause, the delay is cancelled and nothing is played.
            delay(MotionTokens.SCREEN_TRANSITION.toLong() * 2)
            // chooseMove gets the player's id, not its index, together with the CPU's own
            // difficulty.
            val (x, y) = CpuPlayer.chooseMove(boardState.value, cpu.id, playersState.value, cpu.difficulty)
            play(x, y)
        }
    }

    // Blitz: each turn has BLITZ_SECONDS, then passes to the next living player.
    LaunchedEffect(currentTurnIdx.intValue, moveCount.intValue, winnerId.value) {
        // With the timer off or the game decided, the effect does nothing and the count shown
        // stays where it is.
        if (!useBlitzTimer || winnerId.value != null) return@LaunchedEffect
        blitzSecondsLeft.intValue = BLITZ_SECONDS
        // Counts down one second at a time. Any move or turn change restarts the effect and so
        // resets the count to BLITZ_SECONDS.
        while (blitzSecondsLeft.intValue > 0) {
            delay(1000)
            blitzSecondsLeft.intValue--
        }
        // A timeout while a move is still playing does not pass the turn, because executeMove
        // writes the next turn when it finishes.
        if (!isAnimating.value) {
            pendingCell.value = null
            // The player who ran out of time places nothing, and any first-tap mark is dropped.
            currentTurnIdx.intValue = advanceTurn(playersState.value, currentTurnIdx.intValue)
        }
    }

    // Runs again whenever the result changes, including back to null on restart.
    LaunchedEffect(winnerId.value) { markEnteredWhenWon(winnerId, overlayEntered) }

    // Exhaustive over ThemeSkin, like the other screens; FLUID shows the fluid page instead of
    // particles.
    val skinBg = when (settings.themeSkin) {
        ThemeSkin.COSMIC, ThemeSkin.FLUID -> VoidBlack
        ThemeSkin.CYBER -> CyberBlack
        ThemeSkin.LAVA -> LavaStone
        ThemeSkin.LUMI -> Color(0xFF0F051D)
        ThemeSkin.AURORA -> Color(0xFF020E22)
    }

    Box(modifier = Modifier.fillMaxSize().background(skinBg)) {
        when (settings.themeSkin) {
            ThemeSkin.COSMIC -> AmbientParticles()
            ThemeSkin.CYBER -> CyberParticles()
            ThemeSkin.LAVA -> LavaParticles()
            ThemeSkin.LUMI -> LumiParticles()
            ThemeSkin.AURORA -> AuroraParticles()
            // explosionPulse changes once per cascade wave. The fluid look comes straight from the
            // saved fluid settings.
            ThemeSkin.FLUID -> GameFluidBackground(
                explosionPulse = fluidPulse.intValue,
                palette = settings.fluidPalette,
                speed = settings.fluidSpeed,
                density = settings.fluidDensity,
                swirl = settings.fluidSwirl,
                glow = settings.fluidGlow
            )
        }

        // The transparent container and top bar let the skin background and particles drawn
        // beneath show through.
        Scaffold(
            modifier = modifier,
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            "Turn: ${currentPlayer.name}",
                            color = Color(currentPlayer.colorHex.toULong()),
                            fontWeight = FontWeight.Bold
                        )
                    },
                    navigationIcon = {
                        IconButton(
                            onClick = { SoundPoolManager.playClick(); onExitGame() },
                            content = ComposableSingletonsGameScreen.backIcon
                        )
                    },
                    actions = {
                        IconButton(
                            onClick = { SoundPoolManager.playClick(); undo() },
                            enabled = undoHistory.isNotEmpty() && !isAnimating.value && winnerId.value == null
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = "Undo", tint = TextSecondary)
                        }
                        IconButton(
                            onClick = { SoundPoolManager.playClick(); restart() },
                            enabled = !isAnimating.value,
                            content = ComposableSingletonsGameScreen.restartIcon
                        )
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                )
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier.fillMaxSize().padding(innerPadding).padding(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Status row: puzzle moves left, blitz time and the shield
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (isPuzzleMode) {
                        // A puzzle ends when its move count reaches the target, so in play this
                        // counts down to zero.
                        Text("Moves left: ${puzzleTargetMoves - moveCount.intValue}", color = AccentCyan, fontWeight = FontWeight.Bold)
                    }
                    if (useBlitzTimer) {
                        Text("⏱ ${blitzSecondsLeft.intValue}s", color = AccentMagenta, fontWeight = FontWeight.Bold)
                    }
                    // Only a human with shields left sees the chip, and its count comes from the
                    // player record.
                    if (!currentPlayer.isCpu && currentPlayer.shieldsLeft > 0) {
                        FilterChip(
                            selected = shieldMode.value,
                            onClick = { SoundPoolManager.playClick(); shieldMode.value = !shieldMode.value },
                            label = { Text("Shield (${currentPlayer.shieldsLeft})") }
                        )
                    }
                }

                BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // Keeps cells square and fitting. A 6 by 9 board in a 360 by 720 dp area gets
                    // min(60, 80) = 60 dp per cell.
                    val cellSize = minOf(maxWidth / board.w, maxHeight / board.h)
                    Box {
                        Column {
                            for (y in 0 until board.h) {
                                Row {
                                    for (x in 0 until board.w) {
                                        // Fog is computed for whoever holds the turn, so during a
                                        // CPU's turn the board shows the CPU's view. The owner is
                                        // looked up by id among the current players.
                                        BoardCell(
                                            cell = board.cellAt(x, y),
                                            owner = board.cellAt(x, y).ownerId?.let { id -> playersState.value.find { it.id == id } },
                                            hidden = useFogOfWar && isFogged(board, x, y, currentPlayer.id, useToroidal),
                                            pending = pendingCell.value == (x to y),
                                            colorVision = settings.colorVision,
                                            modifier = Modifier
                                                .size(cellSize)
                                                .testTag("cell_${x}_${y}")
                                                .clickable { onCellTap(x, y) }
                                        )
                                    }
                                }
                            }
                        }
                        // Orbs flying from a bursting cell to its neighbours, in cell units.
                        Canvas(modifier = Modifier.matchParentSize()) {
                            // Cell width and height in pixels. Orb positions are kept in cell
                            // units and scaled by these.
                            val cw = size.width / board.w
                            val ch = size.height / board.h
                            for (orb in flyingOrbs.value) {
                                // Linear interpolation: progress 0.5 from (2, 3) to (3, 3) places
                                // the orb at (2.5, 3).
                                val fx = orb.startX + (orb.endX - orb.startX) * orb.progress
                                val fy = orb.startY + (orb.endY - orb.startY) * orb.progress
                                // Adding 0.5 puts the orb at a cell's centre rather than its
                                // top-left corner. The radius is 15% of the cell width.
                                drawCircle(
                                    color = Color(orb.colorHex.toULong()),
                                    radius = cw * 0.15f,
                                    center = Offset((fx + 0.5f) * cw, (fy + 0.5f) * ch)
                                )
                            }
                        }
                    }
                }
            }
        }

        // Shown only once winnerId is set. A value of -1 finds no player, giving a null winner and
        // the puzzle-failed text.
        winnerId.value?.let { wId ->
            val winner = playersState.value.getOrNull(wId)
            // Animates from 0 to 1 once overlayEntered turns true. The card fades in while scaling
            // from 0.8 to 1.0.
            val entered by animateFloatAsState(if (overlayEntered.value) 1f else 0f, MotionTokens.EnterSpring, label = "result_overlay")
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)),
                contentAlignment = Alignment.Center
            ) {
                // A failed puzzle has no winner colour, so it shows no confetti.
                if (winner != null) ConfettiShower(color = Color(winner.colorHex.toULong()))
                Column(
                    modifier = Modifier
                        .graphicsLayer { alpha = entered; scaleX = 0.8f + 0.2f * entered; scaleY = scaleX }
                        .background(VoidElevated, RoundedCornerShape(16.dp))
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        when {
                            // The null test comes first, so -1 reads as failed before the puzzle
                            // check. In a puzzle, any winner found reads as solved.
                            winner == null -> "Puzzle failed: out of moves"
                            isPuzzleMode -> "Puzzle solved!"
                            else -> "${winner.name} wins!"
                        },
                        color = winner?.let { Color(it.colorHex.toULong()) } ?: TextPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Black
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        OutlinedButton(onClick = { SoundPoolManager.playClick(); restart() }) { Text("Restart") }
                        Button(onClick = { SoundPoolManager.playClick(); onExitGame() }) {
                            ComposableSingletonsGameScreen.homeIcon()
                            ComposableSingletonsGameScreen.menuLabel(this)
                        }
                    }
                }
            }
        }
    }
}

/** One board cell: its kind, its orbs in the owner's colour, and the fog, shield and marks on it. */
@Composable
private fun BoardCell(
    cell: Cell,
    owner: Player?,
    hidden: Boolean,
    pending: Boolean,
    colorVision: Boolean,
    modifier: Modifier = Modifier
) {
    // Fog is tested first, so a hidden cell gives away no kind or owner. The shield note is also
    // held back under fog.
    val description = when {
        hidden -> "Fog"
        cell.type == CellType.BLACK_HOLE -> "Black hole"
        // Any type that is neither standard nor a black hole is read as a portal.
        cell.type != CellType.STANDARD -> "Portal"
        owner != null -> "${owner.name}: ${cell.count}"
        else -> "Empty"
    } + (if (cell.shielded && !hidden) ", shielded" else "") + (if (cell.isRadioactive) ", radioactive" else "")
    // The border is 2 dp for a pending mark or a visible shield. Magenta for a pending mark takes
    // precedence over cyan for a shield.
    Box(
        modifier = modifier
            .padding(1.dp)
            .background(if (cell.isRadioactive) CyberGreen.copy(alpha = 0.25f) else VoidOverlay.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
            .border(
                if (pending || (cell.shielded && !hidden)) 2.dp else 1.dp,
                if (pending) AccentMagenta else if (cell.shielded && !hidden) AccentCyan else OutlineDark,
                RoundedCornerShape(4.dp)
            )
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center
    ) {
        // An empty standard cell draws nothing inside its border.
        when {
            hidden -> Text("?", color = TextSecondary, fontWeight = FontWeight.Bold)
            cell.type == CellType.BLACK_HOLE -> Box(
                Modifier.fillMaxSize(0.7f).background(Brush.radialGradient(listOf(Color.Black, AccentPurple)), CircleShape)
            )
            // PORTAL_ORANGE draws an orange ring, and every other portal type a blue one.
            cell.type != CellType.STANDARD -> Box(
                Modifier.fillMaxSize(0.7f).border(3.dp, if (cell.type == CellType.PORTAL_ORANGE) CyberOrange else AccentBlue, CircleShape)
            )
            // With colour-vision on and no emblem set, the index is 1 + id mod (entries - 1), so
            // index 0 is never chosen. With five entries, id 6 gets index 3.
            owner != null -> CellOrbs(
                count = cell.count,
                capacity = cell.capacity,
                color = Color(owner.colorHex.toULong()),
                // With colour-vision on, every owner also gets its own emblem shape.
                emblem = if (colorVision && owner.emblem == Emblem.NONE) Emblem.entries[1 + owner.id % (Emblem.entries.size - 1)] else owner.emblem
            )
        }
    }
}

/** Fog of war: an opponent's cell is hidden unless [viewerId] owns a cell beside it. */
private fun isFogged(board: Board, x: Int, y: Int, viewerId: Int, useToroidal: Boolean): Boolean {
    val owner = board.cellAt(x, y).ownerId
    // Empty cells and the viewer's own cells are always visible.
    if (owner == null || owner == viewerId) return false
    // Neighbours come from GameEngine, so on a toroidal board the fog wraps the same way moves do.
    return GameEngine.getNeighbors(board.w, board.h, x, y, useToroidal).none { (nx, ny) -> board.cellAt(nx, ny).ownerId == viewerId }
}

/** The index of the next living player after [currentIdx], wrapping around the list. */
internal fun advanceTurn(players: List<Player>, currentIdx: Int): Int {
    // The last step, where step equals size, lands on currentIdx itself, so a lone survivor keeps
    // the turn. With three players, current index 2 and player 0 out, step 1 hits index 0 (dead)
    // and step 2 returns 1.
    for (step in 1..players.size) {
        val idx = (currentIdx + step) % players.size
        if (players[idx].isAlive) return idx
    }
    // Reached only when no player is alive or the list is empty.
    return currentIdx
}

/**
 * Plays the move at ([x], [y]) for the player at [currentTurnIdx]: an illegal move changes nothing.
 * Each wave of the chain is shown in turn with its sounds, then the final board, the players (the
 * mover has moved, the eliminated are out) and the next turn are written. A winner is written as
 * an index into players; a puzzle that runs out of moves ends with -1.
 */
internal suspend fun executeMove(
    x: Int,
    y: Int,
    writeBoard: (Board) -> Unit,
    writePlayers: (List<Player>) -> Unit,
    writeTurnIdx: (Int) -> Unit,
    writeWinnerId: (Int) -> Unit,
    clearIsAnimating: () -> Unit,
    writeFlyingOrbs: (List<FlyingOrb>) -> Unit,
    board: Board,
    players: List<Player>,
    currentTurnIdx: Int,
    settings: GameSettings,
    context: Context,
    incrementMoveCount: () -> Unit,
    undoHistory: SnapshotStateList<Pair<Board, List<Player>>>,
    useToroidal: Boolean,
    moveCount: Int,
    isPuzzleMode: Boolean,
    puzzleTargetMoves: Int,
    useRadioactive: Boolean,
    fluidPulseIncrement: () -> Unit
) {
    // players is indexed by turn, but the engine and the elimination list work with player ids.
    val mover = players[currentTurnIdx]
    val result = GameEngine.applyMove(board, x, y, mover.id, players, useToroidal)
    // An illegal move only clears the animating flag. History, move count and board stay
    // untouched.
    if (!result.isLegal) {
        clearIsAnimating()
        return
    }
    // The snapshot is taken before any write, so undo restores the board and players exactly as
    // they were before this move.
    undoHistory.add(board to players)
    incrementMoveCount()
    SoundPoolManager.playPlace()

    // A higher animationSpeed shortens every wave. If CASCADE_STEP is 100 and animationSpeed is 2,
    // stepMs is 150, and each of the four frames waits 150 / 4 = 37 ms.
    val stepMs = (MotionTokens.CASCADE_STEP * 3 / settings.animationSpeed).toLong()
    // Every wave plays a sound, buzzes if vibration is on and pulses the fluid background. The
    // first wave's sound differs from the rest.
    result.waves.forEachIndexed { i, wave ->
        if (i == 0) SoundPoolManager.playExplode() else SoundPoolManager.playCascade()
        if (settings.vibrate) vibrate(context)
        fluidPulseIncrement()
        // One orb per neighbour of each detonating cell, all in the mover's colour.
        val orbs = wave.detonations.flatMap { d ->
            d.neighbors.map { (nx, ny) -> FlyingOrb(d.x.toFloat(), d.y.toFloat(), nx.toFloat(), ny.toFloat(), mover.colorHex, 0f) }
        }
        // Four frames at progress 0.25, 0.5, 0.75 and 1.0. The wave's board snapshot appears only
        // after its orbs land.
        for (step in 1..4) {
            writeFlyingOrbs(orbs.map { it.copy(progress = step / 4f) })
            delay(stepMs / 4)
        }
        // Each wave snapshot is wrapped in the original board's width and height.
        writeBoard(Board(board.w, board.h, wave.boardSnapshot))
    }
    writeFlyingOrbs(emptyList())

    var cells = result.finalBoard
    // moveCount is the count before this move, so with RADIOACTIVE_EVERY at 3, the 3rd, 6th and
    // 9th moves each mark a cell.
    if (useRadioactive && (moveCount + 1) % RADIOACTIVE_EVERY == 0) {
        // Only empty, standard cells that are not yet radioactive qualify. If there are none, the
        // board is written unchanged.
        val empty = cells.indices.filter { cells[it].ownerId == null && cells[it].type == CellType.STANDARD && !cells[it].isRadioactive }
        if (empty.isNotEmpty()) {
            val idx = empty.random()
            cells = cells.toMutableList().also { it[idx] = it[idx].copy(isRadioactive = true) }
        }
    }
    // The final board is written even when no wave ran.
    writeBoard(Board(board.w, board.h, cells))

    // Elimination is checked before the mover, so a player listed as eliminated is not marked as
    // having moved here.
    val newPlayers = players.map {
        when (it.id) {
            in result.eliminatedPlayerIds -> it.copy(isAlive = false)
            mover.id -> it.copy(hasMoved = true)
            else -> it
        }
    }
    writePlayers(newPlayers)
    // result.winnerId is a player id and is converted to an index here. indexOfFirst returns -1
    // when there is no winner yet.
    val winnerIdx = newPlayers.indexOfFirst { it.id == result.winnerId }
    when {
        winnerIdx >= 0 -> writeWinnerId(winnerIdx)
        // A win is checked first, so solving a puzzle on its last move counts as solved, not
        // failed.
        isPuzzleMode && moveCount + 1 >= puzzleTargetMoves -> writeWinnerId(-1)
        // A puzzle is played by its first player alone.
        else -> writeTurnIdx(if (isPuzzleMode) currentTurnIdx else advanceTurn(newPlayers, currentTurnIdx))
    }
    // Cleared last, after the turn is written, so effects keyed on isAnimating see the finished
    // state.
    clearIsAnimating()
}

/**
 * A 30 ms buzz at default strength. It does nothing when the device offers no Vibrator service.
 */
private fun vibrate(context: Context) {
    val vibrator = context.getSystemService(Vibrator::class.java) ?: return
    vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
}
