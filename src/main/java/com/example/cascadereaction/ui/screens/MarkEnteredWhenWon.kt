/*
 * Sets hasEntered to true once winnerId holds a value; otherwise leaves it unchanged.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.runtime.MutableState

internal suspend fun markEnteredWhenWon(
    winnerId: MutableState<Int?>,
    hasEntered: MutableState<Boolean>
) {
    if (winnerId.value != null) {
        hasEntered.value = true
    }
}
