/*
 * Five difficulty constants whose ordinals follow declaration order, from EASY to SLAYER_PLUS.
 */
package com.example.cascadereaction.engine

enum class Difficulty {
    EASY,
    MEDIUM,
    HARD,
    SLAYER,
    SLAYER_PLUS,
}
