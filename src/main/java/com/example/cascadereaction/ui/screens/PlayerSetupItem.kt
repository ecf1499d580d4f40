/*
 * Draws the setup row for one player in a lazy list. It collects the colors held by every other
 * player so the row can tell which ones are taken. Edits go back into the shared players list
 * through a handler bound to this row's index.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.cascadereaction.engine.Player

class PlayerSetupItem(
    private val items: List<Player>,
    private val playersList: MutableState<List<Player>>,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val player = items[index]
        // Players are left out by their position in playersList, so index must point to the same
        // player in both items and playersList.
        val otherPlayers = playersList.value.filterIndexed { i, _ -> i != index }
        val takenColors = otherPlayers.map { it.colorHex }.toSet()
        // Replaces this row's entry in the shared players list
        val onPlayerChange = remember(index) { PlayerUpdateHandler(playersList, index) }
        PremiumPlayerSetupRow(
            player,
            index,
            takenColors,
            onPlayerChange,
        )
    }
}
