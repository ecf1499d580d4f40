/*
 * Serializable choice among seven emblems, with NONE declared first at ordinal zero.
 */
package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

@Serializable
enum class Emblem {
    NONE, SATURN, BIOHAZARD, CROSSHAIR, STAR, HEART, SPIRAL,
}
