/*
 * Renders one puzzle as a clickable card in a lazy grid. invoke takes an index, looks up that
 * puzzle in items and picks a color from its difficulty. It then passes the puzzle to
 * PuzzleScreenCardClick for navigation and to PuzzleScreenCardContent for the card body. The
 * navigation callback and both colors are fixed at construction and shared by every item.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.cascadereaction.data.Puzzle
import com.example.cascadereaction.engine.Cell
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.theme.OutlineDark
import com.example.cascadereaction.theme.VoidElevated

/**
 * Holds the puzzle list and callbacks once, so each grid cell only supplies its index. items must
 * stay aligned with the indices the grid passes.
 */
class PuzzleScreenItemContent(
    private val items: List<Puzzle>,
    private val onNavigateToGame: (Int, Int, List<Player>, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Int, List<Cell>) -> Unit,
    private val primaryTextColor: Color,
    private val accent: Color
) {
    @Composable
    operator fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int
    ) {
        // An index outside items throws IndexOutOfBoundsException, so the grid's item count must
        // match items.size.
        val puzzle = items[index]
        // Matching is exact and case-sensitive: only "Easy", "Medium" and "Hard" get their own
        // colors. Any other string, for example "easy" or "Expert", falls through to the last
        // color.
        val difficultyColor = when (puzzle.difficulty) {
            "Easy" -> Color(0xFF4CAF50)
            "Medium" -> Color(0xFF2196F3)
            "Hard" -> Color(0xFFFF9800)
            else -> Color(0xFFF44336)
        }
        // Clip and border use the same 14dp rounded shape so the outline follows the clipped
        // corners. The outline fades from the skin's accent into OutlineDark. The click handler
        // captures the puzzle at this index.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, Brush.linearGradient(listOf(accent.copy(alpha = 0.4f), OutlineDark)), RoundedCornerShape(14.dp))
                .clickable(
                    onClick = PuzzleScreenCardClick(
                        onNavigateToGame = onNavigateToGame,
                        puzzle = puzzle
                    )
                ),
            colors = CardDefaults.cardColors(
                containerColor = VoidElevated.copy(alpha = 0.5f)
            ),
            content = PuzzleScreenCardContent(
                puzzle = puzzle,
                difficultyColor = difficultyColor,
                primaryTextColor = primaryTextColor
            )
        )
    }
}
