/*
 * Serializable state of one grid cell, where only capacity must be given and the rest default to
 * no owner, count 0, standard type and both flags off.
 */
package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

@Serializable
data class Cell(
    val ownerId: Int? = null,
    val count: Int = 0,
    val capacity: Int,
    val type: CellType = CellType.STANDARD,
    val shielded: Boolean = false,
    val isRadioactive: Boolean = false
)
