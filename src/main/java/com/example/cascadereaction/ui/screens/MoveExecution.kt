/*
 * Passes a cell tap at (x, y) to executeMove using the screen's Compose state holders. The board,
 * players, turn index, settings and move count are read once and passed as plain values. Each
 * result comes back through a lambda that writes the matching holder. The win callback also plays
 * the win sound and, for a non-negative winner, starts stats recording on the given scope.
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
import com.example.cascadereaction.data.StatsRepository
import com.example.cascadereaction.engine.Board
import com.example.cascadereaction.engine.Player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun executeMoveFlow(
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
    winnerId: MutableState<Int?>,
    statsRepository: StatsRepository,
    initialPlayers: List<Player>,
    gameStartTime: MutableLongState,
    moveCount: MutableIntState,
    isAnimating: MutableState<Boolean>,
    flyingOrbs: MutableState<List<FlyingOrb>>,
    settingsState: State<GameSettings>,
    fluidPulse: MutableIntState
) {
    // Arguments are positional, so they must follow executeMove's parameter order. The turn and
    // winner setters both take an Int, so swapping them would still compile.
    executeMove(
        x,
        y,
        { boardState.value = it },
        { playersState.value = it },
        { currentTurnIdx.intValue = it },
        { winId ->
            winnerId.value = winId
            // The sound plays for every reported winner id, including negative ones that are not
            // recorded.
            SoundPoolManager.playWin()
            // Only a real winner (non-negative index) is recorded in the stats
            if (winId >= 0) {
                // Launching returns from the callback at once. recordWinnerGame receives the
                // playersState and moveCount holders, not copies of their values.
                coroutineScope.launch {
                    recordWinnerGame(winId, initialPlayers, statsRepository, gameStartTime, playersState, moveCount)
                }
            }
        },
        { isAnimating.value = false },
        { flyingOrbs.value = it },
        boardState.value,
        playersState.value,
        currentTurnIdx.intValue,
        settingsState.value,
        context,
        { moveCount.intValue += 1 },
        undoHistory,
        useToroidal,
        moveCount.intValue,
        isPuzzleMode,
        puzzleTargetMoves,
        useRadioactive,
        { fluidPulse.intValue += 1 }
    )
}
