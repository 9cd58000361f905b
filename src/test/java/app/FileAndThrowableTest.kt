/*
 * Checks fileExtension on three names: the last part after several dots, the text after a leading
 * dot, and an empty string when there is no dot. Also checks that both suppression helpers attach
 * the exception as the cause's only suppressed exception.
 */
package app

import app.file.fileExtension
import app.throwable.ThrowableSuppressionSupport
import diagnostics.SuppressionHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileAndThrowableTest {

    @Test
    fun fileExtensionIsTheTextAfterTheLastDot() {
        assertEquals(listOf("mp4", "hidden", ""), listOf("clip.tar.mp4", ".hidden", "README").map { File(it).fileExtension() })
    }

    @Test
    fun suppressedExceptionIsAttachedByBothPaths() {
        for (support in listOf(ThrowableSuppressionSupport(), SuppressionHelper())) {
            val cause = IllegalStateException()
            val exception = RuntimeException()
            support.addSuppressedSafely(cause, exception)
            assertEquals(listOf(exception), cause.suppressed.toList())
        }
    }
}
