/*
 * Yields first, first+step, and so on, finishing when a value equals last. For example, (1, 5, 2)
 * yields 1, 3, 5.
 */
package ranges

class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement = last
    /**
     * An empty progression such as (5, 1, 1) starts with no elements.
     */
    private var nextExists = if (step > 0) first <= last else first >= last
    private var next = if (nextExists) first else finalElement

    override fun hasNext(): Boolean = nextExists

    override fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            // Reaching last once clears the flag, so the next call throws.
            if (!nextExists) throw NoSuchElementException()
            nextExists = false
        }
        else {
            next += step
        }
        return value
    }
}
