/*
 * Lazily skips the first count elements of its source. Each iterator does the skipping on its
 * first hasNext or next call, and chained drops merge into one skip.
 */
package sequences

private class DropSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int
) : Sequence<T>, DropTakeSequence<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun drop(n: Int): Sequence<T> {
        val amount = count + n
        // drop(2).drop(3) becomes one DropSequence skipping 5 over the source. If the sum
        // overflows to a negative value, the drop wraps this sequence instead.
        return if (amount < 0) DropSequence(this, n) else DropSequence(sequence, amount)
    }

    override fun iterator(): Iterator<T> {
        return DropSequenceIterator()
    }

    private inner class DropSequenceIterator: Iterator<T> {
        private val iterator = sequence.iterator()
        private var remaining = count

        private fun skip() {
            // A source shorter than count stops the skip early, and the result is empty.
            while (remaining > 0 && iterator.hasNext()) {
                iterator.next()
                remaining--
            }
        }

        override fun hasNext(): Boolean {
            skip()
            return iterator.hasNext()
        }

        override fun next(): T {
            skip()
            return iterator.next()
        }
    }
}
