package diagnostics

import java.lang.reflect.Method

import qd.e_2

internal open class SuppressionHelper {

    open fun createStrategy(): ce.c_2 = ce.b_2()

    /**
     * Does nothing when Throwable has no matching addSuppressed method; otherwise attaches
     * exception to cause.
     */
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }
    
    // Reflective handles to Throwable's suppression methods; null when the runtime lacks them
    private object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && e_2.N(it.parameterTypes) == Throwable::class.java
        }
        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
    }
}
