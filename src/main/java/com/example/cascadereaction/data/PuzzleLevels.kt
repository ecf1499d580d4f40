/*
 * Builds the fixed list of five puzzles the game can offer. Each entry is made in its own run
 * block: a loop fills a row-major cell list of length w*h, gives each cell the capacity for its
 * position, and seeds a few preset cells. The block then pairs that grid with the same two human
 * players and wraps both in a Puzzle. The list is built once, when the object is first used, and
 * its order follows the ids, so index i holds id i+1.
 */
package com.example.cascadereaction.data

import androidx.compose.ui.graphics.Color
import com.example.cascadereaction.engine.Cell
import com.example.cascadereaction.engine.CellType
import com.example.cascadereaction.engine.Player

object PuzzleLevels {
    /**
     * Each run block returns the Puzzle made by its last expression, so the five blocks give five
     * list entries that share no state.
     */
    val levels = listOf(
        // Level 1: Easy - Basic one-step chain reaction
        run {
            val w = 5
            val h = 5
            val c = mutableListOf<Cell>()
            // Index i walks the grid row by row, with x as i mod w and y as i div w, so list
            // position equals y*w+x; with w=5, i=12 gives x=2, y=2, the centre.
            for (i in 0 until (w * h)) {
                val x = i % w
                val y = i / w
                if (x == 2 && y == 2) {
                    // The three preset cells each hold 3 of capacity 4, one short of full, and all
                    // belong to player 1; the other 22 cells start empty and unowned.
                    c.add(Cell(ownerId = 1, count = 3, capacity = 4))
                } else if (x == 2 && y == 3) {
                    c.add(Cell(ownerId = 1, count = 3, capacity = 4))
                } else if (x == 3 && y == 2) {
                    c.add(Cell(ownerId = 1, count = 3, capacity = 4))
                } else {
                    // Capacity equals the number of orthogonal neighbours: a corner such as (0,0)
                    // gets 2, an edge cell such as (2,0) gets 3, and an inner cell gets 4.
                    val isCorner = (x == 0 || x == w - 1) && (y == 0 || y == h - 1)
                    val isEdge = (x == 0 || x == w - 1 || y == 0 || y == h - 1) && !isCorner
                    val cap = if (isCorner) 2 else if (isEdge) 3 else 4
                    c.add(Cell(capacity = cap))
                }
            }
            // colorHex stores Compose's packed ULong colour value reinterpreted as a Long, not the
            // bare 0xAARRGGBB literal passed to Color.
            val p = listOf(
                Player(id = 0, name = "Player 1", colorHex = Color(0xFFFF007F).value.toLong(), isCpu = false),
                Player(id = 1, name = "Opponent", colorHex = Color(0xFF00E5FF).value.toLong(), isCpu = false)
            )
            Puzzle(
                id = 1,
                title = "Chain Detonation 101",
                description = "Place 1 orb to trigger a chain reaction that claims all blue orbs.",
                difficulty = "Easy",
                w = 5, h = 5, cells = c, players = p, targetMoves = 1
            )
        },

        // Level 2: Medium - Portal Teleportation
        run {
            val w = 6
            val h = 5
            val c = mutableListOf<Cell>()
            for (i in 0 until (w * h)) {
                val x = i % w
                val y = i / w
                // Only (0,2) and (5,2), the middles of the left and right borders, become portals;
                // every other cell is STANDARD.
                val type = if (x == 0 && y == 2) CellType.PORTAL_ORANGE else if (x == 5 && y == 2) CellType.PORTAL_BLUE else CellType.STANDARD
                
                val isCorner = (x == 0 || x == w - 1) && (y == 0 || y == h - 1)
                val isEdge = (x == 0 || x == w - 1 || y == 0 || y == h - 1) && !isCorner
                // Non-standard cells skip the position check and take 4, so both portals get 4
                // even though their border position would give 3.
                val cap = if (type != CellType.STANDARD) 4 else if (isCorner) 2 else if (isEdge) 3 else 4
                
                // (1,2) sits beside the orange portal with 3 of 4, and (4,2) sits beside the blue
                // portal with 2 of 4; both belong to player 1.
                if (x == 1 && y == 2) {
                    c.add(Cell(ownerId = 1, count = 3, capacity = cap, type = type))
                } else if (x == 4 && y == 2) {
                    c.add(Cell(ownerId = 1, count = 2, capacity = cap, type = type))
                } else {
                    c.add(Cell(capacity = cap, type = type))
                }
            }
            val p = listOf(
                Player(id = 0, name = "Player 1", colorHex = Color(0xFFFF007F).value.toLong(), isCpu = false),
                Player(id = 1, name = "Opponent", colorHex = Color(0xFF00E5FF).value.toLong(), isCpu = false)
            )
            Puzzle(
                id = 2,
                title = "Portal Shortcut",
                description = "Trigger an explosion that teleports through portal wormholes to clear the target.",
                difficulty = "Medium",
                w = 6, h = 5, cells = c, players = p, targetMoves = 1,
                usePortals = true
            )
        },

        // Level 3: Hard - Toroidal Wrap Around
        run {
            val w = 6
            val h = 5
            val c = mutableListOf<Cell>()
            for (i in 0 until (w * h)) {
                val x = i % w
                val y = i / w
                
                val isCorner = (x == 0 || x == w - 1) && (y == 0 || y == h - 1)
                val isEdge = (x == 0 || x == w - 1 || y == 0 || y == h - 1) && !isCorner
                val cap = if (isCorner) 2 else if (isEdge) 3 else 4
                
                // The two seeded cells face each other across the left and right borders on row 1;
                // both are border cells whose computed capacity would be 3, but they are given 4.
                if (x == 0 && y == 1) {
                    c.add(Cell(ownerId = 1, count = 3, capacity = 4))
                } else if (x == 5 && y == 1) {
                    c.add(Cell(ownerId = 1, count = 3, capacity = 4))
                } else {
                    c.add(Cell(capacity = cap))
                }
            }
            val p = listOf(
                Player(id = 0, name = "Player 1", colorHex = Color(0xFFFF007F).value.toLong(), isCpu = false),
                Player(id = 1, name = "Opponent", colorHex = Color(0xFF00E5FF).value.toLong(), isCpu = false)
            )
            Puzzle(
                id = 3,
                title = "Toroidal Loop",
                description = "Explode over the grid boundaries to claim the isolated enemy orbs.",
                difficulty = "Hard",
                w = 6, h = 5, cells = c, players = p, targetMoves = 1,
                useToroidal = true
            )
        },

        // Level 4: Expert - Shield Breakthrough
        run {
            val w = 5
            val h = 5
            val c = mutableListOf<Cell>()
            for (i in 0 until (w * h)) {
                val x = i % w
                val y = i / w
                val isCorner = (x == 0 || x == w - 1) && (y == 0 || y == h - 1)
                val isEdge = (x == 0 || x == w - 1 || y == 0 || y == h - 1) && !isCorner
                val cap = if (isCorner) 2 else if (isEdge) 3 else 4
                
                // Player 0 starts with (1,1) at 2 of 4, and player 1 holds (3,1) at 3 of 4, with
                // the single empty cell (2,1) between them.
                if (x == 1 && y == 1) {
                    c.add(Cell(ownerId = 0, count = 2, capacity = cap))
                } else if (x == 3 && y == 1) {
                    c.add(Cell(ownerId = 1, count = 3, capacity = cap))
                } else {
                    c.add(Cell(capacity = cap))
                }
            }
            // Only this level gives player 0 a shieldsLeft of 1, and only this level has a
            // targetMoves of 2.
            val p = listOf(
                Player(id = 0, name = "Player 1", colorHex = Color(0xFFFF007F).value.toLong(), isCpu = false, shieldsLeft = 1),
                Player(id = 1, name = "Opponent", colorHex = Color(0xFF00E5FF).value.toLong(), isCpu = false)
            )
            Puzzle(
                id = 4,
                title = "Fortress Breakout",
                description = "Use a shield deployment to protect your core and force a cascade detour.",
                difficulty = "Expert",
                w = 5, h = 5, cells = c, players = p, targetMoves = 2
            )
        },

        // Level 5: Expert - Radioactive Fusion
        run {
            val w = 5
            val h = 5
            val c = mutableListOf<Cell>()
            for (i in 0 until (w * h)) {
                val x = i % w
                val y = i / w
                val isCorner = (x == 0 || x == w - 1) && (y == 0 || y == h - 1)
                val isEdge = (x == 0 || x == w - 1 || y == 0 || y == h - 1) && !isCorner
                val cap = if (isCorner) 2 else if (isEdge) 3 else 4
                
                if (x == 2 && y == 2) {
                    // The centre is the only radioactive cell; it starts empty and unowned with
                    // capacity 4, while player 1's cells directly above and below it hold 2 of 4
                    // each.
                    c.add(Cell(capacity = cap, isRadioactive = true))
                } else if (x == 2 && y == 1) {
                    c.add(Cell(ownerId = 1, count = 2, capacity = cap))
                } else if (x == 2 && y == 3) {
                    c.add(Cell(ownerId = 1, count = 2, capacity = cap))
                } else {
                    c.add(Cell(capacity = cap))
                }
            }
            val p = listOf(
                Player(id = 0, name = "Player 1", colorHex = Color(0xFFFF007F).value.toLong(), isCpu = false),
                Player(id = 1, name = "Opponent", colorHex = Color(0xFF00E5FF).value.toLong(), isCpu = false)
            )
            // No rule switch is set here, so obstacles, portals, wrapping and fog all stay at
            // their false defaults, as in levels 1 and 4.
            Puzzle(
                id = 5,
                title = "Radioactive Fusion",
                description = "Place on the radioactive supernova cell to trigger a double-speed explosion.",
                difficulty = "Expert",
                w = 5, h = 5, cells = c, players = p, targetMoves = 1
            )
        }
    )
}
