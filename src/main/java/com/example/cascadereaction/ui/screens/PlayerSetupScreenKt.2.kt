package com.example.cascadereaction.ui.screens

import androidx.compose.runtime.MutableState
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.engine.Difficulty
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.theme.PlayerColors

// Click handlers used by the player setup rows.

private fun selectHuman(onChange: (Player) -> Unit, player: Player) {
    SoundPoolManager.playClick()
    onChange(player.copy(isAI = false))
}

private fun selectAi(onChange: (Player) -> Unit, player: Player) {
    SoundPoolManager.playClick()
    onChange(player.copy(isAI = true))
}

private fun cycleColor(player: Player, takenColors: Set<Long>, onChange: (Player) -> Unit, playerIndex: Int) {
    SoundPoolManager.playClick()
    val colors = PlayerColors
    // Is -1 when the color is not in the palette, so the search then starts at index 0.
    val currentIndex = colors.indexOfFirst { it.value.toLong() == player.colorHex }
    // Find next color not taken by another player
    var nextColor = player.colorHex
    // Wraps around the palette: with 8 colors at index 6 it tries 7, 0, 1 and so on. If every
    // candidate is taken, the current color stays.
    for (i in 1..colors.size) {
        val candidateIndex = (currentIndex + i) % colors.size
        val candidate = colors[candidateIndex].value.toLong()
        if (candidate !in takenColors) {
            nextColor = candidate
            break
        }
    }
    // Reset default names so they match the player's position
    val wasDefaultName = player.name.startsWith("Player") || player.name == "You"
    val newName = if (wasDefaultName) {
        // Index 2 becomes "Player 3".
        if (playerIndex == 0) "You" else "Player ${playerIndex + 1}"
    } else {
        player.name
    }
    onChange(player.copy(colorHex = nextColor, name = newName))
}

private fun selectDifficulty(onChange: (Player) -> Unit, player: Player, difficulty: Difficulty, expanded: androidx.compose.runtime.MutableState<Boolean>) {
    SoundPoolManager.playClick()
    onChange(player.copy(difficulty = difficulty))
    // Closes the difficulty menu after a choice.
    expanded.value = false
}
