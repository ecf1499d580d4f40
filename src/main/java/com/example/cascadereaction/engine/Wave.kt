/*
 * Holds one wave's detonations together with a board snapshot as serializable data.
 */
package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

/**
 * Detonation and Cell must be serializable types too.
 */
@Serializable
data class Wave(
    val detonations: List<Detonation>,
    val boardSnapshot: List<Cell>,
)
