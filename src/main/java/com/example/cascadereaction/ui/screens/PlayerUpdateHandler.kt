/*
 * Replaces the player at a fixed index in the state-held list with an updated player.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.runtime.MutableState
import com.example.cascadereaction.engine.Player

class PlayerUpdateHandler(
    private val playersList: MutableState<List<Player>>,
    private val index: Int
) : (Player) -> Unit {
    override fun invoke(updated: Player) {
        val mutable = playersList.value.toMutableList()
        mutable[index] = updated
        // Assigning a new list, rather than editing the old one, changes the state's value.
        playersList.value = mutable
    }
}
