/*
 * Lazily maps each source element through transform. Every next call pulls exactly one element
 * from the source.
 */
package sequences

private class TransformingSequence<T, R>
constructor(private val source: Sequence<T>, private val transform: (T) -> R) : Sequence<R> {
    override fun iterator(): Iterator<R> = TransformingIterator()

    private inner class TransformingIterator : Iterator<R> {
        private val iterator = source.iterator()
        override fun next(): R {
            return transform(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
