/*
 * Stores a serializable grid as one row-major cell list, so with w=3 the cell at x=1, y=2 sits at
 * index 2*3+1=7.
 */
package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

@Serializable
data class Board(
    val w: Int,
    val h: Int,
    val cells: List<Cell>
) {
    fun cellAt(x: Int, y: Int): Cell = cells[y * w + x]
    
    fun getIndex(x: Int, y: Int): Int = y * w + x
}
