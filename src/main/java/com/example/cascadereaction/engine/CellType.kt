/*
 * Lists the serializable kinds a cell may be, with STANDARD as a Cell's default.
 */
package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

@Serializable
enum class CellType {
    STANDARD, BLACK_HOLE, PORTAL_ORANGE, PORTAL_BLUE
}
