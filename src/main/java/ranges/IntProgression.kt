/*
 * Computes last once at construction, so iteration and isEmpty never redo the stepping, and
 * rejects a zero step.
 */
package ranges

/**
 * Supertype of [IntRange]: the ints from [first] to [last] by [step], as kotlin.ranges.IntProgression.
 * [last] is the last element actually reached, so [IntProgressionIterator] stops on it.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
    }

    val first: Int = start

    val last: Int = when {
        // Example: start 1, end 10, step 4 gives a differenceModulo of 1, so last is 9 (1, 5, 9);
        // start 10, end 1, step -4 gives last 2.
        step > 0 && start < endInclusive -> endInclusive - differenceModulo(endInclusive, start, step)
        step < 0 && start > endInclusive -> endInclusive + differenceModulo(start, endInclusive, -step)
        else -> endInclusive
    }

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    private fun mod(a: Int, b: Int): Int = (a % b).let { if (it >= 0) it else it + b }

    /**
     * Both operands are reduced mod c first, so the subtraction stays within (-c, c) and cannot
     * overflow, even for extreme ints.
     */
    private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)
}
