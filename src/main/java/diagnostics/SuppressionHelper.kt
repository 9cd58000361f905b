/*
 * Calls Throwable's addSuppressed through reflection, so a runtime that lacks the method skips the
 * call instead of failing. The class and both methods are open, so subclasses can replace the
 * random source or the suppression step.
 */
package diagnostics

import java.lang.reflect.Method
import kotlin.random.Random

internal open class SuppressionHelper {

    open fun defaultRandom(): Random = Random.Default

    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // When the lookup found nothing, the safe call makes this a no-op.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }
    
    // Reflective handles to Throwable's suppression methods; null when the runtime lacks them
    private object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
    }
}
