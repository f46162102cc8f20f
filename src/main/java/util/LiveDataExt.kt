/*
 * Helper that observes LiveData for a lifecycle owner and forwards only non-null values.
 */
package util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Observes liveData while owner is active; null values are skipped. */
fun <T> observeLiveData(liveData: LiveData<T>, owner: LifecycleOwner, observer: (T) -> Unit) {
    liveData.observe(owner) { value -> if (value != null) observer(value) }
}
