/*
 * Holds one game setup as a serializable navigation key, so grid size, players, rule toggles and
 * puzzle data travel together as one destination.
 */
package com.example.cascadereaction

import androidx.navigation3.runtime.NavKey
import com.example.cascadereaction.engine.Cell
import com.example.cascadereaction.engine.Player
import kotlinx.serialization.Serializable

/**
 * Every field after players has a default, so callers pass only the rules they turn on.
 */
@Serializable
data class Game(
    val gridWidth: Int,
    val gridHeight: Int,
    val players: List<Player>,
    val useObstacles: Boolean = false,
    val usePortals: Boolean = false,
    val useToroidal: Boolean = false,
    val useFogOfWar: Boolean = false,
    val useBlitzTimer: Boolean = false,
    val useRadioactive: Boolean = false,
    val isPuzzleMode: Boolean = false,
    val puzzleTargetMoves: Int = -1,
    val puzzleCells: List<Cell> = emptyList()
) : NavKey
