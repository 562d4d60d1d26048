package com.allanix.FreeCellZero

import com.allanix.FreeCellZero.CAppDriver.Companion.C
import com.allanix.FreeCellZero.CAppDriver.Companion.D
import com.allanix.FreeCellZero.CAppDriver.Companion.H
import com.allanix.FreeCellZero.CAppDriver.Companion.S
import com.allanix.FreeCellZero.CAppDriver.Companion.card
import com.allanix.FreeCellZero.CAppDriver.Companion.place
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The rules of CCards that play rests on.
@RunWith(RobolectricTestRunner::class)
class CCardsTest {
    // A board with only the given positions filled; the other cards lie nowhere (position 99).
    private fun board(vararg positions: Pair<Int, List<Int>>): CCards {
        val cards = CCards()
        cards.mCCard.forEach { it.mPosition = 99 }
        for ((position, list) in positions) place(cards, position, list)
        return cards
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun dealFillsColumnsWithEveryCardOnceAndRepeatsForSeed() {
        val cards = CCards()
        cards.shuffle(1234)
        assertEquals(listOf(7, 7, 7, 7, 6, 6, 6, 6), (4..11).map { cards.getPositionCnt(it) })
        val dealt = (4..11).flatMap { p ->
            generateSequence(cards.getFirstCardNo(p)) { cards.mCCard[it].mBackNo.takeIf { n -> n != -1 } }.toList()
        }
        assertEquals((0 until 52).toList(), dealt.sorted())
        val again = CCards()
        again.shuffle(1234)
        assertEquals(cards.mCCard.map { it.mPosition to it.mBackNo }, again.mCCard.map { it.mPosition to it.mBackNo })
    }

    @Test
    fun moveToPositionFollowsFreeCellFoundationAndColumnRules() {
        val move = 16
        // One card to a free cell: only when the cell is empty.
        var cards = board(0 to listOf(card(S, 5)), move to listOf(card(H, 3)))
        assertTrue(cards.isMoveCardToPosition(1, 4))
        assertFalse(cards.isMoveCardToPosition(0, 4))
        // Two cards never go to a free cell or a foundation.
        cards = board(move to listOf(card(S, 2), card(H, 1)))
        assertFalse(cards.isMoveCardToPosition(1, 4))
        assertFalse(cards.isMoveCardToPosition(12 + H, 4))
        // A foundation takes its own suit, from the ace up.
        cards = board(12 + D to listOf(card(D, 1)), move to listOf(card(D, 2)))
        assertTrue(cards.isMoveCardToPosition(12 + D, 4))
        assertFalse(cards.isMoveCardToPosition(12 + H, 4))
        cards = board(move to listOf(card(D, 2)))
        assertFalse(cards.isMoveCardToPosition(12 + D, 4))
        // A column takes one lower of the other colour, and anything when empty.
        cards = board(5 to listOf(card(C, 9)), 6 to listOf(card(D, 9)), 7 to listOf(card(S, 7)), move to listOf(card(H, 8)))
        assertTrue(cards.isMoveCardToPosition(5, 4))
        assertFalse(cards.isMoveCardToPosition(6, 4))
        assertFalse(cards.isMoveCardToPosition(7, 4))
        assertTrue(cards.isMoveCardToPosition(8, 4))
        // Nowhere.
        assertFalse(cards.isMoveCardToPosition(-1, 4))
    }

    @Test
    fun moveMaxCountAddsEmptyFreeCellsAndOtherEmptyColumns() {
        // Free cells 2 and 3 and columns 9, 10 and 11 empty.
        val cards = board(0 to listOf(card(S, 1)), 1 to listOf(card(S, 2)),
            *(4..8).map { it to listOf(card(H, it)) }.toTypedArray())
        assertEquals(1 + 2 + 3, cards.getMoveCardMaxCnt(4, 5))
        assertEquals(1 + 2 + 2, cards.getMoveCardMaxCnt(9, 4))
        assertEquals(1 + 1 + 3, cards.getMoveCardMaxCnt(2, 4))
    }

    @Test
    fun runMovesOnlyWhenDescendingInAlternateColours() {
        val cards = board(
            4 to listOf(card(C, 13), card(H, 9), card(S, 8), card(D, 7)),
            5 to listOf(card(D, 9), card(D, 8)),
            6 to listOf(card(C, 9), card(H, 7))
        )
        assertTrue(cards.isBaCardMoveCard(card(H, 9)))
        assertFalse(cards.isBaCardMoveCard(card(C, 13)))
        assertFalse(cards.isBaCardMoveCard(card(D, 9)))
        assertFalse(cards.isBaCardMoveCard(card(C, 9)))
    }

    @Test
    fun changePositionRelinksRunAndReturnsOldPosition() {
        val cards = board(4 to listOf(card(C, 13), card(H, 9), card(S, 8)), 5 to listOf(card(C, 10)))
        assertEquals(4, cards.changePosition(card(H, 9), 5))
        assertEquals(-1, cards.mCCard[card(C, 13)].mBackNo)
        assertEquals(card(C, 10), cards.mCCard[card(H, 9)].mFrontNo)
        assertEquals(card(H, 9), cards.mCCard[card(C, 10)].mBackNo)
        assertEquals(5, cards.mCCard[card(S, 8)].mPosition)
        assertEquals(3, cards.getPositionCnt(5))
        assertEquals(5, cards.changePosition(card(S, 8), 2))
        assertEquals(-1, cards.mCCard[card(S, 8)].mFrontNo)
    }

    @Test
    fun cardsRoundTripAndWrongLengthIsIgnored() {
        launch()
        val cards = CCards()
        cards.shuffle(77)
        cards.changePosition(cards.getLastCardNo(4), 0)
        cards.writeCards()
        val read = CCards()
        read.readCards()
        assertEquals(cards.mCCard.map { Triple(it.mFrontNo, it.mBackNo, it.mPosition) },
            read.mCCard.map { Triple(it.mFrontNo, it.mBackNo, it.mPosition) })
        CUserAppData.writeString("fcz_card_data", "0102")
        val kept = CCards()
        kept.shuffle(5)
        val before = kept.mCCard.map { it.mPosition }
        kept.readCards()
        assertEquals(before, kept.mCCard.map { it.mPosition })
    }

    @Test
    fun undoHistoryPushesAndPops() {
        launch()
        val cards = CCards()
        cards.undoDelete()
        assertEquals(0, cards.pop())
        assertEquals(1, cards.push(5, 12))
        assertEquals(2, cards.push(41, 0))
        assertEquals("05124100", cards.undoString)
        assertEquals(1, cards.pop())
        assertEquals(1, cards.undoCnt)
        assertEquals("0512", cards.undoString)
    }

    @Test
    fun autoMoveCardFitsLowestFoundations() {
        val cards = board(
            12 + S to listOf(card(S, 1)), 12 + D to listOf(card(D, 1), card(D, 2)),
            12 + H to listOf(card(H, 1)), 0 to listOf(card(C, 2)), 4 to listOf(card(D, 3)), 5 to listOf(card(H, 3), card(H, 2))
        )
        assertEquals(0, cards.minKumiCnt)
        assertEquals(-1, cards.getKumiPutCardNo(12 + C))
        place(cards, 12 + C, listOf(card(C, 1)))
        assertEquals(1, cards.minKumiCnt)
        assertEquals(card(C, 2), cards.getKumiPutCardNo(12 + C))
        assertEquals(card(H, 2), cards.getKumiPutCardNo(12 + H))
        assertEquals(card(D, 3), cards.getKumiPutCardNo(12 + D))
        assertEquals(-1, cards.getKumiPutCardNo(12 + S))
    }

    @Test
    fun completeOnlyWithAllCardsOnFoundations() {
        val suits = (0..3).map { t -> (1..13).map { card(t, it) } }
        val cards = board(*(0..3).map { 12 + it to suits[it] }.toTypedArray())
        assertTrue(cards.isKumiComplete())
        cards.changePosition(card(C, 13), 0)
        assertFalse(cards.isKumiComplete())
    }
}
