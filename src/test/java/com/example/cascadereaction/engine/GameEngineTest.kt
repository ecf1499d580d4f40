/*
 * Unit tests of GameEngine's rules. Boards come from createBoard with some cells overwritten, and
 * applyMove is asked for legality, the detonation waves, the final cell list, the eliminations and
 * a winner. Cells are indexed row by row as y * width + x. Capacity equals the number of
 * neighbours, so on a plain board a corner holds 2, an edge 3 and an inner cell 4, and a cell
 * bursts when its count reaches capacity. The tests cover chains, black holes, portals,
 * wrap-around, shields, radioactive cells, attacker and defender roles, and elimination.
 */
package com.example.cascadereaction.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GameEngineTest {
    /**
     * All three players have hasMoved true, so a player left with no orbs counts as eliminated.
     */
    private val p0 = Player(0, "A", 1L, isCpu = false, hasMoved = true)
    private val p1 = Player(1, "B", 2L, isCpu = false, hasMoved = true)
    private val p2 = Player(2, "C", 3L, isCpu = false, hasMoved = true)

    /** A w×h board with the given cells set; the rest empty, with their real capacity. */
    private fun board(w: Int, h: Int, toroidal: Boolean = false, vararg set: Pair<Pair<Int, Int>, Cell>): Board {
        val base = GameEngine.createBoard(w, h, useToroidal = toroidal).cells.toMutableList()
        // For example, (2, 1) on a 3-wide board lands at index 1 * 3 + 2 = 5.
        for ((xy, cell) in set) base[xy.second * w + xy.first] = cell
        return Board(w, h, base)
    }

    private fun own(owner: Int, count: Int, capacity: Int) = Cell(ownerId = owner, count = count, capacity = capacity)

    @Test
    fun placementBurstChainAndCapture() {
        // Illegal taps: an opponent's cell, a black hole, a portal.
        val start = board(3, 3, false, (0 to 0) to own(0, 1, 2), (2 to 2) to own(1, 1, 2))
        // Player 0 taps (2, 2), which player 1 owns.
        assertFalse(GameEngine.applyMove(start, 2, 2, 0, listOf(p0, p1)).isLegal)
        val special = GameEngine.createBoard(5, 5, useObstacles = true, usePortals = true)
        // On this 5×5 board the test expects the black hole at the centre (2, 2) and a portal at
        // (0, 2).
        assertFalse(GameEngine.applyMove(special, 2, 2, 0, listOf(p0, p1)).isLegal)
        assertFalse(GameEngine.applyMove(special, 0, 2, 0, listOf(p0, p1)).isLegal)

        // Below capacity a placement only adds an orb.
        val quiet = GameEngine.applyMove(start, 1, 1, 0, listOf(p0, p1))
        assertTrue(quiet.waves.isEmpty())
        assertEquals(own(0, 1, 4), quiet.finalBoard[4])

        // A corner at capacity bursts into its two neighbours, which chain on and capture (2, 2).
        val chain = board(3, 3, false,
            (0 to 0) to own(0, 1, 2), (1 to 0) to own(0, 2, 3),
            (2 to 0) to own(1, 1, 2), (2 to 1) to own(1, 2, 3), (2 to 2) to own(1, 1, 2))
        // (0, 0) reaches 2 and bursts right then down. (1, 0) then holds 3 and bursts, turning (2,
        // 0) to player 0 at 2 of 2. That cell bursts into (2, 1), which reaches 3, and the chain
        // goes on until (2, 2) is taken.
        val result = GameEngine.applyMove(chain, 0, 0, 0, listOf(p0, p1))
        assertTrue(result.isLegal)
        assertEquals(listOf(1 to 0, 0 to 1), result.waves[0].detonations.single().neighbors)
        assertTrue(result.waves.size >= 2)
        assertTrue(result.finalBoard.none { it.ownerId == 1 })
        // Player 1 has no cells left, so id 1 is eliminated, and with two players, player 0 wins.
        assertEquals(listOf(1), result.eliminatedPlayerIds)
        assertEquals(0, result.winnerId)
    }

    @Test
    fun blackHolePortalsAndWrap() {
        // The black hole at the centre of a 3×3 board swallows what a burst sends it. The opponent
        // keeps an orb out of reach throughout, so no chain below stops early on a win.
        val withHole = GameEngine.createBoard(3, 3, useObstacles = true).cells.toMutableList()
        // Index 1 is (1, 0) on the top edge, at 2 of 3. One more orb bursts it toward (0, 0), (2,
        // 0) and the hole at index 4.
        withHole[1] = own(0, 2, 3)
        // Index 8 is (2, 2), the opponent's orb that keeps the game going.
        withHole[8] = own(1, 1, 2)
        val holeResult = GameEngine.applyMove(Board(3, 3, withHole), 1, 0, 0, listOf(p0, p1))
        assertEquals(CellType.BLACK_HOLE, holeResult.finalBoard[4].type)
        assertEquals(0, holeResult.finalBoard[4].count)
        assertNull(holeResult.finalBoard[4].ownerId)

        // An orb entering the orange portal at (0, 2) leaves beside the blue one at (4, 2).
        val portals = GameEngine.createBoard(5, 5, usePortals = true).cells.toMutableList()
        // (0, 1) sits just above the orange portal at (0, 2), so its capacity-3 burst sends one
        // orb down into the portal; index 20 holds the opponent's orb.
        portals[1 * 5 + 0] = own(0, 2, 3)
        portals[4 * 5 + 0] = own(1, 1, 2)
        val portalResult = GameEngine.applyMove(Board(5, 5, portals), 0, 1, 0, listOf(p0, p1))
        // (4, 1), (4, 3) and (3, 2) are the three neighbours of the blue portal at (4, 2), and
        // each ends with one orb of player 0.
        assertEquals(own(0, 1, 3), portalResult.finalBoard[1 * 5 + 4])
        assertEquals(own(0, 1, 3), portalResult.finalBoard[3 * 5 + 4])
        assertEquals(own(0, 1, 4), portalResult.finalBoard[2 * 5 + 3])

        // A wrapping board gives every cell 4 neighbours, the far edges included.
        assertEquals(4, GameEngine.getCapacity(4, 4, 0, 0, useToroidal = true))
        // Neighbours come left, right, up, down, and on a 4×4 board x = -1 and y = -1 wrap to 3.
        assertEquals(listOf(3 to 0, 1 to 0, 0 to 3, 0 to 1), GameEngine.getNeighbors(4, 4, 0, 0, useToroidal = true))
        val wrap = board(4, 4, true, (0 to 0) to own(0, 3, 4), (2 to 2) to own(1, 1, 4))
        // (0, 0) at 3 of 4 bursts, so the wrapped neighbours (3, 0) at index 3 and (0, 3) at index
        // 12 each gain one orb.
        val wrapResult = GameEngine.applyMove(wrap, 0, 0, 0, listOf(p0, p1), useToroidal = true)
        assertEquals(own(0, 1, 4), wrapResult.finalBoard[3])
        assertEquals(own(0, 1, 4), wrapResult.finalBoard[3 * 4])
    }

    @Test
    fun shieldRadioactiveAndRoles() {
        // A shield goes only on an own cell and only while the player has one left.
        val b = board(3, 3, false, (0 to 0) to own(0, 1, 2), (1 to 0) to own(1, 1, 3))
        // (1, 0) belongs to player 1, so player 0 may not shield it; the next line gives player 0
        // no shields, so it may not shield its own (0, 0) either.
        assertFalse(GameEngine.applyMove(b, 1, 0, 0, listOf(p0, p1), deployShield = true).isLegal)
        assertFalse(GameEngine.applyMove(b, 0, 0, 0, listOf(p0.copy(shieldsLeft = 0), p1), deployShield = true).isLegal)
        // Player 1 shields its own (1, 0).
        val shielded = GameEngine.applyMove(b, 1, 0, 1, listOf(p0, p1), deployShield = true)
        assertTrue(shielded.finalBoard[1].shielded)
        // The shield absorbs the next wave whole and is used up; owner and count stay.
        val absorbed = GameEngine.applyMove(Board(3, 3, shielded.finalBoard), 0, 0, 0, listOf(p0, p1))
        assertEquals(own(1, 1, 3), absorbed.finalBoard[1])

        // A radioactive cell takes two orbs from one placement and sends two to each neighbour.
        val hot = board(3, 3, false, (1 to 1) to Cell(ownerId = 0, count = 2, capacity = 4, isRadioactive = true), (2 to 2) to own(1, 1, 2))
        // (1, 1) holds 2 of 4; a placement adds two, reaching 4 and bursting. Each neighbour gets
        // two orbs, so (1, 0) ends at 2 of 3 for player 0, and the cell stays radioactive.
        val hotResult = GameEngine.applyMove(hot, 1, 1, 0, listOf(p0, p1))
        assertEquals(own(0, 2, 3), hotResult.finalBoard[1])
        assertTrue(hotResult.finalBoard[4].isRadioactive)

        // Attackers burst one orb early, defenders one late.
        val three = board(3, 3, false, (1 to 1) to own(0, 2, 4))
        val attacker = p0.copy(role = PlayerRole.ATTACKER)
        // With 2 of 4, one orb makes 3, which is enough for an attacker's early burst (one wave)
        // but not for a normal player (no waves).
        assertEquals(1, GameEngine.applyMove(three, 1, 1, 0, listOf(attacker, p1)).waves.size)
        assertEquals(0, GameEngine.applyMove(three, 1, 1, 0, listOf(p0, p1)).waves.size)
        val four = board(3, 3, false, (1 to 1) to own(0, 3, 4))
        val defender = p0.copy(role = PlayerRole.DEFENDER)
        // A defender's cell holds 4 of 4 without bursting, because its threshold sits one above
        // capacity.
        assertEquals(own(0, 4, 4), GameEngine.applyMove(four, 1, 1, 0, listOf(defender, p1)).finalBoard[4])
    }

    @Test
    fun eliminationAndWinner() {
        // With three players, losing one leaves no winner yet.
        val b = board(3, 3, false, (0 to 0) to own(0, 1, 2), (1 to 0) to own(1, 1, 3), (2 to 2) to own(2, 1, 2))
        // (0, 0) bursts into (1, 0) and takes player 1's only cell, while player 2 keeps (2, 2),
        // so two players remain.
        val result = GameEngine.applyMove(b, 0, 0, 0, listOf(p0, p1, p2))
        assertEquals(listOf(1), result.eliminatedPlayerIds)
        assertNull(result.winnerId)
        // A player who has not moved yet holds no orbs and is not out for it.
        val fresh = GameEngine.applyMove(GameEngine.createBoard(3, 3), 1, 1, 0, listOf(p0.copy(hasMoved = false), p1.copy(hasMoved = false)))
        assertTrue(fresh.eliminatedPlayerIds.isEmpty())
        assertNull(fresh.winnerId)
    }
}
