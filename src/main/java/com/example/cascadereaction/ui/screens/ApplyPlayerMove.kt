/*
 * Applies one move through the game engine with shield deployment on, and, when the engine accepts
 * it, writes the new board, the mover's reduced shield count and the next turn index back into
 * Compose state.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.cascadereaction.engine.Board
import com.example.cascadereaction.engine.GameEngine
import com.example.cascadereaction.engine.Player

/** Applies a move for [currentPlayer]; a legal move uses up one of the player's shields and passes the turn. */
internal suspend fun applyPlayerMove(
    x: Int,
    y: Int,
    currentPlayer: Player,
    useToroidal: Boolean,
    boardState: MutableState<Board>,
    playersState: MutableState<List<Player>>,
    currentTurnIdx: MutableIntState,
    isAnimating: MutableState<Boolean>
) {
    // The engine gets the current snapshot values, and deployShield is fixed to true for every
    // call made here.
    val result = GameEngine.applyMove(
        board = boardState.value,
        x = x,
        y = y,
        currentPlayerId = currentPlayer.id,
        players = playersState.value,
        useToroidal = useToroidal,
        deployShield = true
    )
    // An illegal move leaves the board, players and turn unchanged.
    if (result.isLegal) {
        // The new Board keeps the old width and height and takes the engine's final cell data.
        boardState.value = Board(boardState.value.w, boardState.value.h, result.finalBoard)
        playersState.value = playersState.value.map {
            // Players are matched by id, not by list position, so only the mover's count drops,
            // for example from 3 to 2.
            if (it.id == currentPlayer.id) it.copy(shieldsLeft = it.shieldsLeft - 1) else it
        }
        // advanceTurn receives the player list that already has the new shield count.
        currentTurnIdx.intValue = advanceTurn(playersState.value, currentTurnIdx.intValue)
    }
    // This runs on both paths, so a rejected move still ends the animation state.
    isAnimating.value = false
}
