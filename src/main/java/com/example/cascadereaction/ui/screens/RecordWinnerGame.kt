/*
 * Builds one GameStat from the player at index wId, the time elapsed since gameStartTime and the
 * current move count. It passes this record, together with that player's CPU flag, to the
 * statistics repository, matching the record the winner callback in executeMoveWithCallbacks
 * saves.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.example.cascadereaction.data.GameStat
import com.example.cascadereaction.data.StatsRepository
import com.example.cascadereaction.engine.Player

/** Stores the finished game in the statistics, credited to the player at index [wId]. */
internal suspend fun recordWinnerGame(
    wId: Int,
    initialPlayers: List<Player>,
    statsRepository: StatsRepository,
    gameStartTime: MutableLongState,
    playersState: MutableState<List<Player>>,
    moveCount: MutableIntState
) {
    // The result is whole seconds rounded down, so a game lasting 59 999 ms counts as 59.
    val durationSeconds = (System.currentTimeMillis() - gameStartTime.longValue) / 1000
    // wId must be a valid index into the current player list, or this lookup throws.
    val cpu = playersState.value[wId].isCpu
    // The CPU flag is passed next to the record rather than inside it.
    statsRepository.recordGame(
        GameStat(
            dateMillis = System.currentTimeMillis(),
            winnerName = playersState.value[wId].name,
            winnerColorHex = playersState.value[wId].colorHex,
            durationSeconds = durationSeconds,
            moveCount = moveCount.intValue,
            totalPlayers = initialPlayers.size
        ),
        cpu
    )
}
