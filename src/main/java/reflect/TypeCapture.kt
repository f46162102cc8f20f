package reflect

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** A subclass keeps its type argument, which type returns. */
abstract class TypeCapture<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
