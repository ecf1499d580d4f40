/*
 * Connects a move at (x, y) to executeMove by wrapping each piece of Compose state in a small
 * write or increment lambda. executeMove then receives plain values and callbacks instead of the
 * state holders. The board, players, turn index, move count and settings are read once as
 * snapshots when the call begins, and later changes come back only through the lambdas. When a
 * winner id arrives, the callback stores it and plays the win sound. For a non-negative id, it
 * also launches a separate coroutine that saves a statistics record.
 */
package com.example.cascadereaction.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.GameStat
import com.example.cascadereaction.data.StatsRepository
import com.example.cascadereaction.engine.Board
import com.example.cascadereaction.engine.Player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs [executeMove] with callbacks that write the results back into the screen state. */
internal suspend fun CoroutineScope.executeMoveWithCallbacks(
    x: Int,
    y: Int,
    context: Context,
    undoHistory: SnapshotStateList<Pair<Board, List<Player>>>,
    useToroidal: Boolean,
    isPuzzleMode: Boolean,
    puzzleTargetMoves: Int,
    useRadioactive: Boolean,
    boardState: MutableState<Board>,
    playersState: MutableState<List<Player>>,
    currentTurnIdx: MutableIntState,
    coroutineScope: CoroutineScope,
    winnerId: MutableState<Int>,
    statsRepository: StatsRepository,
    initialPlayers: List<Player>,
    gameStartTime: MutableLongState,
    moveCount: MutableIntState,
    isAnimating: MutableState<Boolean>,
    flyingOrbs: MutableState<List<FlyingOrb>>,
    settingsState: State<GameSettings>,
    fluidPulse: MutableIntState
) {
    // The increment lambdas read the live state value each time they run, so each call adds
    // exactly one. The moveCount value passed alongside them is only the snapshot taken at the
    // start.
    executeMove(
        x = x,
        y = y,
        writeBoard = { boardState.value = it },
        writePlayers = { playersState.value = it },
        writeTurnIdx = { currentTurnIdx.intValue = it },
        writeWinnerId = { wId ->
            winnerId.value = wId
            SoundPoolManager.playWin()
            // Only a real winner (non-negative id) is recorded in the statistics
            if (wId >= 0) {
                // Statistics are saved in a coroutine launched on the coroutineScope parameter, so
                // the winner callback returns without waiting for storage.
                coroutineScope.launch {
                    // Integer division drops the remainder, so a game lasting 125 400 ms since
                    // gameStartTime is stored as 125 seconds.
                    val durationSeconds = (System.currentTimeMillis() - gameStartTime.longValue) / 1000
                    // wId is used directly as a list index, so it must be below the size of the
                    // current player list or the lookup throws.
                    val cpu = playersState.value[wId].isCpu
                    // The player fields and the move count are read when the coroutine runs.
                    // totalPlayers comes from initialPlayers, not from the current list.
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
            }
        },
        clearIsAnimating = { isAnimating.value = false },
        writeFlyingOrbs = { flyingOrbs.value = it },
        board = boardState.value,
        players = playersState.value,
        currentTurnIdx = currentTurnIdx.intValue,
        settings = settingsState.value,
        context = context,
        incrementMoveCount = { moveCount.intValue = moveCount.intValue + 1 },
        undoHistory = undoHistory,
        useToroidal = useToroidal,
        moveCount = moveCount.intValue,
        isPuzzleMode = isPuzzleMode,
        puzzleTargetMoves = puzzleTargetMoves,
        useRadioactive = useRadioactive,
        fluidPulseIncrement = { fluidPulse.intValue = fluidPulse.intValue + 1 }
     )
}
