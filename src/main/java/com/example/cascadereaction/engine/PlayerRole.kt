/*
 * Serializable set of four player roles; Player defaults to STANDARD.
 */
package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

@Serializable
enum class PlayerRole {
    STANDARD,
    ATTACKER,
    DEFENDER,
    TACTICIAN,
}
