package reflect

/** Gson's TypeToken: a subclass keeps its type argument, which type returns. */
typealias TypeCapture<T> = com.google.gson.reflect.TypeToken<T>
