/*
 * Builds the grid for a chain-reaction game and resolves moves on it. createBoard lays out cells
 * row by row, taking each capacity from getCapacity. applyMove copies those cells and pushes orb
 * additions through successive waves, using getNeighbors for spreading and portal exits, and
 * returns the wave snapshots, the final cells, eliminated ids and any winner. Every cell index is
 * y * w + x, so board.cells must keep that row-major order. Player ids index totalOrbsPerPlayer
 * directly, so they must run from 0 until players.size.
 */
package com.example.cascadereaction.engine

class GameEngine {
    companion object {
        fun createBoard(w: Int, h: Int, useObstacles: Boolean = false, usePortals: Boolean = false, useToroidal: Boolean = false): Board {
            val cells = ArrayList<Cell>(w * h)
            
            // Portals sit on the middle row at the left and right edges, and the black hole sits
            // at the centre; for w=5, h=4 that gives (0,2), (4,2) and (2,2). When cells coincide
            // on tiny boards, the order of the when gives the black hole priority over the orange
            // portal, and orange priority over blue.
            val portalY = h / 2
            val orangeX = 0
            val blueX = w - 1
            val blackX = w / 2
            val blackY = h / 2

            for (y in 0 until h) {
                for (x in 0 until w) {
                    val isBlackHole = useObstacles && x == blackX && y == blackY
                    val isOrangePortal = usePortals && x == orangeX && y == portalY
                    val isBluePortal = usePortals && x == blueX && y == portalY

                    val type = when {
                        isBlackHole -> CellType.BLACK_HOLE
                        isOrangePortal -> CellType.PORTAL_ORANGE
                        isBluePortal -> CellType.PORTAL_BLUE
                        else -> CellType.STANDARD
                    }

                    // Black holes get a capacity of 99, but applyMove skips them before capacity
                    // is ever read.
                    val capacity = if (isBlackHole) 99 else getCapacity(w, h, x, y, useToroidal)
                    cells.add(Cell(capacity = capacity, type = type))
                }
            }
            return Board(w, h, cells)
        }

        /**
         * Returns orthogonal neighbours in the order left, right, up, down. Adding w or h before
         * the modulo keeps wrapped indices non-negative, so x=0 maps its left neighbour to w-1.
         * The toroidal branch always returns four entries, which repeat when w or h is 2 and point
         * back at the cell itself when it is 1. The flat branch returns 2 at corners, 3 on edges
         * and 4 inside.
         */
        fun getNeighbors(w: Int, h: Int, x: Int, y: Int, useToroidal: Boolean = false): List<Pair<Int, Int>> {
            val neighbors = mutableListOf<Pair<Int, Int>>()
            if (useToroidal) {
                neighbors.add(Pair(((x - 1 + w) % w), y))
                neighbors.add(Pair(((x + 1) % w), y))
                neighbors.add(Pair(x, ((y - 1 + h) % h)))
                neighbors.add(Pair(x, ((y + 1) % h)))
            } else {
                if (x > 0) neighbors.add(Pair(x - 1, y))
                if (x < w - 1) neighbors.add(Pair(x + 1, y))
                if (y > 0) neighbors.add(Pair(x, y - 1))
                if (y < h - 1) neighbors.add(Pair(x, y + 1))
            }
            return neighbors
        }

        fun applyMove(
            board: Board,
            x: Int,
            y: Int,
            currentPlayerId: Int,
            players: List<Player>,
            useToroidal: Boolean = false,
            deployShield: Boolean = false
        ): MoveResult {
            val startCell = board.cellAt(x, y)

            // Placing a shield only flags one of the mover's own cells on copied cells, with no
            // waves and no winner, and it needs shieldsLeft above zero.
            if (deployShield) {
                if (startCell.ownerId != currentPlayerId) return MoveResult(false)
                
                val player = players.find { it.id == currentPlayerId }
                if (player == null || player.shieldsLeft <= 0) return MoveResult(false)

                val newCells = board.cells.map { it.copy() }.toMutableList()
                val idx = board.w * y + x
                newCells[idx] = newCells[idx].copy(shielded = true)
                
                return MoveResult(true, x, y, emptyList(), newCells, null)
            }

            // Orbs can only go on standard cells that are empty or already owned by the mover.
            if (startCell.type != CellType.STANDARD) return MoveResult(false)
            if (startCell.ownerId != null && startCell.ownerId != currentPlayerId) return MoveResult(false)
            
            val cells = board.cells.map { it.copy() }.toMutableList()
            // Running orb totals per player are kept in step with every change the cascade makes,
            // and both the early-win check and the elimination check read them.
            val totalOrbsPerPlayer = IntArray(players.size)
            for (c in cells) {
                if (c.ownerId != null) totalOrbsPerPlayer[c.ownerId] += c.count
            }
            
            var currentQueue = mutableListOf<Pair<Int, Int>>()
            // A radioactive start cell is queued twice, so it receives two orbs in the first wave.
            if (startCell.isRadioactive) {
                currentQueue.add(Pair(x, y))
                currentQueue.add(Pair(x, y))
            } else {
                currentQueue.add(Pair(x, y))
            }

            val waves = mutableListOf<Wave>()
            totalOrbsPerPlayer[currentPlayerId] += 1
            var winnerId: Int? = null
            var safetyCounter = 0

            while (currentQueue.isNotEmpty()) {
                // Caps the number of waves at 100000, so a cascade that never settles (possible on
                // toroidal boards) still ends.
                if (++safetyCounter > 100000) break
                val nextQueueRaw = mutableListOf<Pair<Int, Int>>()
                val detonationsInWave = mutableListOf<Detonation>()
                // groupBy merges repeated targets, so a cell hit from two neighbours in one wave
                // gets addedCount 2 and is handled once. Its linked map keeps the queue's
                // first-appearance order.
                val countsInWave = currentQueue.groupBy { it.second * board.w + it.first }

                for ((idx, addedCountsList) in countsInWave) {
                    val cell = cells[idx]
                    val cx = idx % board.w
                    val cy = idx / board.w
                    val addedCount = addedCountsList.size

                    // Black holes swallow any orbs sent to them.
                    if (cell.type == CellType.BLACK_HOLE) continue

                    // An orange portal forwards each arriving orb to the standard neighbours of
                    // the blue portal's position, and blue does the reverse; the portal cell
                    // itself never changes. For w=5, h=4 without wrap, one orb entering orange
                    // sends one orb each to (3,2), (4,1) and (4,3).
                    if (cell.type == CellType.PORTAL_ORANGE) {
                        val exitX = board.w - 1
                        val exitY = board.h / 2
                        val exits = getNeighbors(board.w, board.h, exitX, exitY, useToroidal).filter { cells[it.second * board.w + it.first].type == CellType.STANDARD }
                        for (i in 0 until addedCount) nextQueueRaw.addAll(exits)
                        detonationsInWave.add(Detonation(cx, cy, exits))
                        continue
                    } else if (cell.type == CellType.PORTAL_BLUE) {
                        val exitX = 0
                        val exitY = board.h / 2
                        val exits = getNeighbors(board.w, board.h, exitX, exitY, useToroidal).filter { cells[it.second * board.w + it.first].type == CellType.STANDARD }
                        for (i in 0 until addedCount) nextQueueRaw.addAll(exits)
                        detonationsInWave.add(Detonation(cx, cy, exits))
                        continue
                    }

                    // A shield cancels the whole addition for this wave and is then used up, so
                    // the cell keeps its orbs and owner.
                    if (cell.shielded) {
                        cells[idx] = cell.copy(shielded = false)
                    } else {
                        val originalOwner = cell.ownerId
                        val originalCount = cell.count
                        val newCount = originalCount + addedCount
                        
                        // Orbs of a captured cell move from their owner to the current player
                        if (originalOwner != null && originalOwner != currentPlayerId) {
                            totalOrbsPerPlayer[currentPlayerId] += originalCount
                            totalOrbsPerPlayer[originalOwner] -= originalCount
                        }
                        totalOrbsPerPlayer[currentPlayerId] += addedCount

                        // Roles Logic
                        val effectiveCapacity = when (players.find { it.id == currentPlayerId }?.role) {
                            PlayerRole.ATTACKER -> maxOf(2, cell.capacity - 1)
                            PlayerRole.DEFENDER -> cell.capacity + 1
                            else -> cell.capacity
                        }

                        // On detonation every orb leaves the mover's tally and is counted again as
                        // it lands. The cell resets to empty and unowned, keeping its capacity and
                        // radioactivity. Only one orb per neighbour, or two if radioactive,
                        // travels on, whatever newCount is.
                        if (newCount >= effectiveCapacity) {
                            totalOrbsPerPlayer[currentPlayerId] -= newCount
                            cells[idx] = Cell(capacity = cell.capacity, isRadioactive = cell.isRadioactive)
                            val neighbors = getNeighbors(board.w, board.h, cx, cy, useToroidal)
                            if (cell.isRadioactive) {
                                nextQueueRaw.addAll(neighbors); nextQueueRaw.addAll(neighbors)
                            } else {
                                nextQueueRaw.addAll(neighbors)
                            }
                            detonationsInWave.add(Detonation(cx, cy, neighbors))
                        } else {
                            // Below capacity, the cell is captured or kept with the combined
                            // count.
                            cells[idx] = cell.copy(ownerId = currentPlayerId, count = newCount)
                        }
                    }
                }

                // A snapshot is recorded only for waves with a detonation, and copying keeps later
                // waves from altering it.
                if (detonationsInWave.isNotEmpty()) {
                    waves.add(Wave(detonationsInWave, cells.map { it.copy() }))
                }

                // Smart Victory Check: Stop early if clear winner exists
                val opponentsExist = players.any { !it.hasMoved && it.id != currentPlayerId }
                val nonCurrentPlayersWithOrbs = players.filter { it.id != currentPlayerId && it.isAlive }
                
                if (!opponentsExist && nonCurrentPlayersWithOrbs.none { totalOrbsPerPlayer[it.id] > 0 }) {
                    winnerId = currentPlayerId
                    break
                }

                currentQueue = nextQueueRaw
            }

            // Only living players who have already moved, or the mover, can be eliminated, so
            // players yet to place their first orb are spared.
            val eliminatedIds = mutableListOf<Int>()
            for (p in players) {
                if (p.isAlive && (p.hasMoved || p.id == currentPlayerId)) {
                    if (totalOrbsPerPlayer[p.id] <= 0) eliminatedIds.add(p.id)
                }
            }

            val remaining = players.filter { it.isAlive && !eliminatedIds.contains(it.id) }
            // If exactly one living player is not eliminated and no early winner was set, that
            // player wins.
            val finalWinner = if (remaining.size == 1 && winnerId == null) remaining.first().id else winnerId

            return MoveResult(true, x, y, waves, cells, finalWinner, eliminatedIds)
        }

        /**
         * Gives true only when at least one cell holds orbs and every such cell belongs to
         * playerId, so an empty board gives false.
         */
        private fun ownsEverything(cells: List<Cell>, playerId: Int): Boolean {
            var foundActive = false
            for (c in cells) {
                if (c.count > 0) {
                    foundActive = true
                    if (c.ownerId != playerId) return false
                }
            }
            return foundActive
        }

        /**
         * On a flat board capacity equals the neighbour count: 2 at corners, 3 on edges, 4 inside.
         * Toroidal boards use 4 everywhere.
         */
        fun getCapacity(w: Int, h: Int, x: Int, y: Int, useToroidal: Boolean = false): Int {
            if (useToroidal) return 4
            var caps = 0
            if (x > 0) caps++
            if (x < w - 1) caps++
            if (y > 0) caps++
            if (y < h - 1) caps++
            return caps
        }
    }
}
