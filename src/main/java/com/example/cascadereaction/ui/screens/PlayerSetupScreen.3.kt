package com.example.cascadereaction.ui.screens

import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.theme.PlayerColors

// Returns the first palette color no player has taken, or the first palette color if all are taken.
private fun firstUnusedColor(players: List<Player>): Long {
    val used = players.map { it.colorHex }.toSet()
    // Match uses value.toLong(), so colorHex must be stored in that same form.
    return PlayerColors.firstOrNull { it.value.toLong() !in used }?.value?.toLong()
        ?: PlayerColors.first().value.toLong()
}
