/*
 * Holds one puzzle's setup: a w by h grid as a flat cell list, the players, the move target, and
 * rule switches that are all off by default.
 */
package com.example.cascadereaction.data

import com.example.cascadereaction.engine.Cell
import com.example.cascadereaction.engine.Player

data class Puzzle(
    val id: Int,
    val title: String,
    val description: String,
    val difficulty: String, // "Easy", "Medium", "Hard", "Expert"
    val w: Int,
    val h: Int,
    val cells: List<Cell>,
    val players: List<Player>,
    val targetMoves: Int,
    val useObstacles: Boolean = false,
    val usePortals: Boolean = false,
    val useToroidal: Boolean = false,
    val useFogOfWar: Boolean = false
)
