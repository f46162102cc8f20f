package sequences

public fun <T> Iterator<T>.asSequence(): Sequence<T> {
    val sequence: Sequence<T> = object : Sequence<T> {
        // Every call returns this same iterator, so all passes share its state.
        override fun iterator(): Iterator<T> = this@asSequence
    }
    // wrap the sequence so that it can only be iterated once
    return if (sequence !is ConstrainedOnceSequence<T>) ConstrainedOnceSequence(sequence) else sequence
}
