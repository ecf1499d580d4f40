/*
 * Records the outcome of one attempted move as a serializable value, carrying its legality,
 * placement, cascade waves, resulting board and player results.
 */
package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

/**
 * A result built with only isLegal gets coordinates of -1, empty lists and no winner.
 */
@Serializable
data class MoveResult(
    val isLegal: Boolean,
    val placedX: Int = -1,
    val placedY: Int = -1,
    val waves: List<Wave> = emptyList(),
    val finalBoard: List<Cell> = emptyList(),
    val winnerId: Int? = null,
    val eliminatedPlayerIds: List<Int> = emptyList()
)
