/*
 * Shows a themed list of puzzle stages and starts the chosen one in puzzle mode. PuzzleScreen
 * reads the theme skin from the settings flow to pick a background gradient and an accent colour.
 * It then fills a one-column lazy grid with one card per entry in PuzzleLevels.levels.
 * PuzzleScreenCardClick builds a card's click action, which plays the click sound and passes the
 * puzzle's size, players, rule flags, target and starting cells to onNavigateToGame.
 * PuzzleScreenCardContent builds a card's body: a small drawn board thumbnail beside the puzzle's
 * text.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.Puzzle
import com.example.cascadereaction.data.PuzzleLevels
import com.example.cascadereaction.data.ThemeSkin
import com.example.cascadereaction.engine.Cell
import com.example.cascadereaction.engine.CellType
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentPurple
import com.example.cascadereaction.theme.CyberBlack
import com.example.cascadereaction.theme.CyberGreen
import com.example.cascadereaction.theme.LavaGlow
import com.example.cascadereaction.theme.LavaStone
import com.example.cascadereaction.theme.OutlineDark
import com.example.cascadereaction.theme.TextSecondary
import com.example.cascadereaction.theme.VoidBlack

/**
 * Screen listing every puzzle level. The theme skin picks the colours, and the two navigation
 * callbacks are the only way it leaves the screen. onNavigateToGame takes eleven positional
 * arguments whose order must match the call in PuzzleScreenCardClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PuzzleScreen(
    onNavigateToGame: (
        gridWidth: Int,
        gridHeight: Int,
        players: List<Player>,
        useObstacles: Boolean,
        usePortals: Boolean,
        useToroidal: Boolean,
        useFogOfWar: Boolean,
        useBlitzTimer: Boolean,
        isPuzzleMode: Boolean,
        puzzleTargetMoves: Int,
        puzzleCells: List<Cell>
    ) -> Unit,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val application = CascadeReactionApplication.instance
    // Until the repository's flow emits, collectAsState supplies a default GameSettings(), so the
    // first frame uses that default's theme skin and may then recompose with the stored one.
    val settingsState by application.settingsRepository.settingsFlow.collectAsState(initial = GameSettings())

    // The when has no else branch, so adding a ThemeSkin value fails to compile until it gets a
    // gradient here and an accent below. FLUID reuses the COSMIC gradient.
    val background = when (settingsState.themeSkin) {
        ThemeSkin.COSMIC -> Brush.verticalGradient(listOf(VoidBlack, Color(0xFF100520)))
        ThemeSkin.CYBER -> Brush.verticalGradient(listOf(CyberBlack, Color(0xFF00150A)))
        ThemeSkin.LAVA -> Brush.verticalGradient(listOf(LavaStone, Color(0xFF1F0800)))
        ThemeSkin.LUMI -> Brush.verticalGradient(listOf(Color(0xFF0F051D), Color(0xFF1E0D36)))
        ThemeSkin.AURORA -> Brush.verticalGradient(listOf(Color(0xFF020E22), Color(0xFF061833)))
        ThemeSkin.FLUID -> Brush.verticalGradient(listOf(VoidBlack, Color(0xFF100520)))
    }

    // Only the accent is themed. The cards' primary text stays white, and the target-moves line
    // stays CyberGreen for every skin.
    val accent = when (settingsState.themeSkin) {
        ThemeSkin.COSMIC -> AccentCyan
        ThemeSkin.CYBER -> CyberGreen
        ThemeSkin.LAVA -> LavaGlow
        ThemeSkin.LUMI -> Color(0xFFFF007F)
        ThemeSkin.AURORA -> Color(0xFF00FFCC)
        ThemeSkin.FLUID -> AccentCyan
    }

    // The top bar's container is transparent. The Box draws its gradient before applying
    // innerPadding, so the gradient covers the Box's full area and only the content is inset.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(text = "PUZZLE BOARD STAGES") },
                navigationIcon = {
                    IconButton(onClick = {
                        SoundPoolManager.playClick()
                        onNavigateBack()
                    }) {
                        // The back button plays the click sound first and then calls
                        // onNavigateBack, the same order a puzzle card's click uses.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Go Back"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(background)
                .padding(innerPadding)
        ) {
            // The intro text takes its natural height, and the grid below it has weight(1f), so
            // the grid fills the remaining height and scrolls inside it rather than pushing the
            // column past the screen.
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Clear the board within the target move limit. Plan your cascades wisely!",
                    color = TextSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // Single-column grid of puzzles
                LazyVerticalGrid(
                    columns = GridCells.Fixed(1),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.weight(1f)
                ) {
                    // The levels list is read inside the grid's content lambda, and the count
                    // passed to items comes from this same list.
                    val levels = PuzzleLevels.levels
                    // The item content is built once with white primary text and the theme accent,
                    // then reused for every index.
                    val itemContent = PuzzleScreenItemContent(levels, onNavigateToGame, Color.White, accent)
                    // One item per level. Each index is handed to itemContent together with the
                    // grid's item scope as receiver.
                    items(levels.size, contentType = PuzzleScreenItemContentType({ null }, levels)) { index -> itemContent(this, index) }
                }
            }
        }
    }
}

/**
 * The card's click: starts the puzzle with its own board, players, rules and target.
 */
fun PuzzleScreenCardClick(
    onNavigateToGame: (Int, Int, List<Player>, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Int, List<Cell>) -> Unit,
    puzzle: Puzzle
): () -> Unit = {
    SoundPoolManager.playClick()
    onNavigateToGame(
        puzzle.w,
        puzzle.h,
        puzzle.players,
        puzzle.useObstacles,
        puzzle.usePortals,
        puzzle.useToroidal,
        puzzle.useFogOfWar,
        false,
        true,
        puzzle.targetMoves,
        puzzle.cells
    )
}

/**
 * The card's content: board thumbnail, then title, difficulty, description and target moves.
 */
fun PuzzleScreenCardContent(
    puzzle: Puzzle,
    difficultyColor: Color,
    primaryTextColor: Color
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Visual state crop of target cells layout
        Box(
            modifier = Modifier
                .width(60.dp)
                .height(60.dp)
                .background(Color.Black, RoundedCornerShape(6.dp))
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // The thumbnail canvas works in pixels, not dp.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Each cell is a fraction of the canvas, in pixels. The
                // 60dp box minus 4dp padding on each side leaves 52dp, so
                // a 5 by 5 board gives chips about 10.4dp square.
                val chipW = size.width / puzzle.w
                // Width and height are divided separately, so a board 4 wide and 6 tall gives
                // chips 13dp by about 8.7dp rather than squares.
                val chipH = size.height / puzzle.h
                // Cells are row-major, so cell i sits at column i % w, row i / w.
                for ((i, cell) in puzzle.cells.withIndex()) {
                    // Portals and black holes in purple, owned cells in their
                    // owner's colour, empty cells dim.
                    val chipColor = when {
                        // Type is checked before owner, so a non-standard cell is drawn purple
                        // even when it has an owner.
                        cell.type != CellType.STANDARD -> AccentPurple
                        // ownerId is used as an index into puzzle.players, so every owned cell's
                        // id must fall within that list. The player's colorHex goes through
                        // toULong into Color's ULong constructor.
                        cell.ownerId != null -> Color(puzzle.players[cell.ownerId].colorHex.toULong())
                        else -> OutlineDark
                    }
                    // Each chip is inset 2px on every side, leaving a 4px gap between neighbours.
                    // A 30px chip slot draws a 26px rectangle.
                    drawRect(
                        color = chipColor,
                        topLeft = Offset((i % puzzle.w) * chipW + 2f, (i / puzzle.w) * chipH + 2f),
                        size = Size(chipW - 4f, chipH - 4f)
                    )
                }
            }
        }

        // This spacer fixes the gap between the 60dp thumbnail and the text column.
        Spacer(modifier = Modifier.width(12.dp))

        // With weight(1f), the text column takes whatever row width is left after the thumbnail
        // and spacer, so long titles and descriptions wrap instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = puzzle.title,
                color = primaryTextColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // The difficulty line takes its colour from the caller, while the description below
            // always uses TextSecondary.
            Text(
                text = puzzle.difficulty,
                color = difficultyColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(2.dp))
            // The description has no line limit, so a long one makes the card taller.
            Text(
                text = puzzle.description,
                color = TextSecondary,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The target shown here is the same targetMoves value that PuzzleScreenCardClick
            // passes to the game.
            Text(
                text = "Target Moves: ${puzzle.targetMoves}",
                color = CyberGreen,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
