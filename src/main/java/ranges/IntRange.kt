/*
 * A step-1 inclusive range in which every empty range is equal to every other and hashes to -1.
 */
package ranges

class IntRange(java_start: Int, endInclusive: Int) : IntProgression(java_start, endInclusive, 1) {

    override fun equals(other: Any?): Boolean {
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                this.first == other.first && this.last == other.last)
    }

    override fun hashCode(): Int {
        // For example, 1..2 hashes to 31 * 1 + 2 = 33.
        return if (isEmpty()) -1 else 31 * first + last
    }

    override fun isEmpty(): Boolean = first > last


    override fun toString(): String = "$first..$last"

    companion object {
        val EMPTY: IntRange = IntRange(1, 0)
        val DEFAULT: IntRange? = null
    }
}
