/*
 * Serializable value pairing an x, y position with a list of neighbor coordinate pairs.
 */
package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

@Serializable
data class Detonation(
    val x: Int,
    val y: Int,
    val neighbors: List<Pair<Int, Int>>
)
