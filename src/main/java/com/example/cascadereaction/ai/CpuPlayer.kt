/*
 * Chooses a cell for a computer player. chooseMove gathers the legal cells and lets the difficulty
 * decide: EASY picks any at random; MEDIUM, HARD and SLAYER rank cells with the one-step heuristic
 * scoreMove and pick randomly among the leaders; SLAYER_PLUS plays each move through
 * GameEngine.applyMove and keeps the one whose result evaluateBoard rates highest. No state is
 * kept between calls.
 */
package com.example.cascadereaction.ai

import com.example.cascadereaction.engine.Board
import com.example.cascadereaction.engine.CellType
import com.example.cascadereaction.engine.Difficulty
import com.example.cascadereaction.engine.GameEngine
import com.example.cascadereaction.engine.MoveResult
import com.example.cascadereaction.engine.Player
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

object CpuPlayer {

    /**
     * Couples a candidate cell with its score so candidates can be sorted and filtered together.
     */
    private data class ScoredMove(val coord: Pair<Int, Int>, val score: Double)

    fun chooseMove(
        board: Board,
        playerId: Int,
        players: List<Player>,
        difficulty: Difficulty
    ): Pair<Int, Int> {
        /**
         * A move is legal on an empty cell or one the player already owns; black holes and portals
         * take no placements.
         */
        val legal = mutableListOf<Pair<Int, Int>>()
        for (y in 0 until board.h) {
            for (x in 0 until board.w) {
                val cell = board.cellAt(x, y)
                if (cell.type == CellType.STANDARD && (cell.ownerId == null || cell.ownerId == playerId)) {
                    legal.add(x to y)
                }
            }
        }

        /**
         * Reached when no standard cell is empty or owned by this player, so callers must only ask
         * for a move when one exists.
         */
        if (legal.isEmpty()) {
            throw IllegalStateException("No legal moves available for player $playerId")
        }

        if (difficulty == Difficulty.EASY) {
            return legal.random()
        }

        // A tiny random jitter breaks ties between equally scored moves
        val scored = legal.map { coord ->
            val s = scoreMove(board, coord.first, coord.second, playerId) + Random.nextDouble() * 0.01
            ScoredMove(coord, s)
        }.sortedByDescending { it.score }

        return when (difficulty) {
            // Picks uniformly among the four best-scored moves, or among all of them when fewer
            // than four are legal.
            Difficulty.MEDIUM -> scored.take(min(4, scored.size)).random().coord
            Difficulty.HARD -> {
                val bestScore = scored.first().score
                // The tolerance is 3 points or 8% of the best score, whichever is larger. With a
                // best of 150, moves scoring at least 138 are kept, and with a best of 20, those
                // at 17 or more. The best move always passes, so filtered is never empty.
                val threshold = max(3.0, 0.08 * bestScore)

                val filtered = mutableListOf<ScoredMove>()
                for (m in scored) {
                    if (m.score >= bestScore - threshold) {
                        filtered.add(m)
                    }
                }

                filtered.random().coord
            }

            Difficulty.SLAYER -> {
                // Uses the same tolerance band and random pick as HARD.
                val bestScore = scored.first().score
                val threshold = max(3.0, 0.08 * bestScore)

                val filtered = mutableListOf<ScoredMove>()
                for (m in scored) {
                    if (m.score >= bestScore - threshold) {
                        filtered.add(m)
                    }
                }

                filtered.random().coord
            }

            Difficulty.SLAYER_PLUS -> {
                // Rates each legal move by simulating it rather than by the heuristic, and picks
                // without randomness. Because sortByDescending is stable, equal scores go to the
                // earliest cell in row-major order.
                val evaluated = mutableListOf<ScoredMove>()
                for (coord in legal) {
                    val result = GameEngine.applyMove(
                        board = board,
                        x = coord.first,
                        y = coord.second,
                        currentPlayerId = playerId,
                        players = players
                    )

                    val boardScore = evaluateBoard(result, playerId)
                    evaluated.add(ScoredMove(coord, boardScore))
                }

                evaluated.sortByDescending { it.score }

                evaluated.first().coord
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Rates a placement from the cell and its immediate neighbours only, without following any
     * chain. Cells with no positive capacity score 0.
     */
    private fun scoreMove(board: Board, x: Int, y: Int, playerId: Int): Double {
        val cell = board.cellAt(x, y)
        val capacity = cell.capacity
        if (capacity <= 0) return 0.0

        val nextCount = cell.count + 1
        val willExplode = nextCount >= capacity

        // For a cell of capacity 4 holding 3 orbs, the fill term is 8 and reaching capacity adds
        // 120, giving 128 before neighbours.
        var score = 8.0 * (nextCount.toDouble() / capacity)
        if (willExplode) score += 120.0

        for ((nx, ny) in GameEngine.getNeighbors(board.w, board.h, x, y)) {
            val neighbor = board.cellAt(nx, ny)
            val neighborCapacity = neighbor.capacity

            val neighborWouldExplodeNow =
                neighborCapacity > 0 && neighbor.count == neighborCapacity - 1

            // Opponent neighbours weigh most, scaled by their orb count, and every neighbour
            // weighs more when this placement reaches capacity.
            when (neighbor.ownerId) {
                null -> {
                    score += if (willExplode) 1.0 else 0.2
                }
                playerId -> {
                    score += if (willExplode) 2.0 else 0.6
                    if (neighborWouldExplodeNow) {
                        score += 0.8
                    }
                }
                else -> {
                    score += if (willExplode) 10.0 else 1.2
                    score += neighbor.count * if (willExplode) 2.0 else 0.4
                    if (neighborWouldExplodeNow) {
                        score += if (willExplode) 6.0 else 1.0
                    }
                }
            }
        }

        // Favours small-capacity cells: capacity 2 adds 3.2, capacity 6 adds nothing, and larger
        // capacities subtract.
        val capacityBias = (6 - capacity) * 0.8
        score += capacityBias

        return score
    }

    private fun evaluateBoard(result: MoveResult, playerId: Int): Double {
        // An illegal result ranks below every other move and a win ranks above all.
        if (!result.isLegal) return -Double.MAX_VALUE

        if (result.winnerId == playerId) return Double.MAX_VALUE

        var cpuOrbs = 0
        var oppOrbs = 0
        var cpuCells = 0
        var oppCells = 0

        for (cell in result.finalBoard) {
            when (cell.ownerId) {
                playerId -> {
                    cpuOrbs += cell.count
                    cpuCells++
                }
                null -> {}
                else -> {
                    oppOrbs += cell.count
                    oppCells++
                }
            }
        }

        // An opponent left with no orbs while this player has some is treated as a win.
        if (oppOrbs == 0 && cpuOrbs > 0) {
            return Double.MAX_VALUE
        }

        val orbDiff = (cpuOrbs - oppOrbs).toDouble()
        val cellDiff = (cpuCells - oppCells).toDouble()

        // Orbs count double cells. For example, 10 own orbs on 4 cells against 6 on 3 cells gives
        // 8 + 1 = 9.
        return orbDiff * 2.0 + cellDiff * 1.0
    }
}
