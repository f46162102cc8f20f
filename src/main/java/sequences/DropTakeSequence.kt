/*
 * Contract for sequences that fold a further drop into their own parameters.
 */
package sequences

/** A sequence that merges a further drop into itself (as kotlin.sequences.DropTakeSequence; only drop is used). */
internal interface DropTakeSequence<T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}
