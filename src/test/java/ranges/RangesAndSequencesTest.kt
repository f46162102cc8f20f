/*
 * Checks ranges and sequences at their edges. Every empty range equals EMPTY and hashes to -1.
 * Iteration ends exactly at the last element, even at Int.MAX_VALUE, without overflowing past it.
 * A stepped progression stops before passing its end. Exhausted iterators throw
 * NoSuchElementException, and a sequence made from an iterator refuses a second iteration.
 */
package ranges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import sequences.asSequence

class RangesAndSequencesTest {
    @Test
    fun emptyRangesAreEqualAndHashToMinusOne() {
        assertEquals(IntRange.EMPTY, IntRange(5, 1))
        assertEquals(-1, IntRange(5, 1).hashCode())
        assertEquals(IntRange(1, 3), IntRange(1, 3))
        assertEquals(IntRange(1, 3).hashCode(), IntRange(1, 3).hashCode())
        assertNotEquals(IntRange(1, 3), IntRange(1, 4))
    }

    @Test
    fun iterationStopsAtTheLastElement() {
        assertEquals(listOf(Int.MAX_VALUE - 1, Int.MAX_VALUE), IntRange(Int.MAX_VALUE - 1, Int.MAX_VALUE).toList())
        // 1, 5, 9: the next step, 13, would pass 10, so 9 is the last element.
        assertEquals(listOf(1, 5, 9), IntProgression(1, 10, 4).toList())
        val single = IntProgressionIterator(3, 3, 1)
        assertEquals(3, single.nextInt())
        assertFalse(single.hasNext())
        assertThrows(NoSuchElementException::class.java) { single.nextInt() }
        val empty = IntRange.EMPTY.iterator()
        assertFalse(empty.hasNext())
        assertThrows(NoSuchElementException::class.java) { empty.nextInt() }
    }

    @Test
    fun iteratorAsSequenceCanBeIteratedOnce() {
        val sequence = listOf(1, 2, 3).iterator().asSequence()
        assertEquals(listOf(1, 2, 3), sequence.toList())
        assertThrows(IllegalStateException::class.java) { sequence.iterator() }
    }
}
