package app.throwable

import android.os.Build
import diagnostics.SuppressionHelper

/**
 * [SuppressionHelper] with [addSuppressedSafely] overridden to use the built-in [Throwable] API.
 */
internal open class ThrowableSuppressionSupport : SuppressionHelper() {

    override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // On an unknown SDK the built-in addSuppressed is used, as on KITKAT and later; only a
        // known older SDK falls back to the superclass.
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            @Suppress("NewApi" /* Already workaround with isSdkAtLeast check */)
            cause.addSuppressed(exception)
        } else {
            super.addSuppressedSafely(cause, exception)
        }
    }

    /**
     * True when the SDK version is unknown or at least [minSdk].
     */
    private fun isSdkAtLeast(minSdk: Int): Boolean {
        val sdkInt = SdkVersion.SDK_INT

        // A null version, from failed reflection or a non-positive value, counts as new enough.
        return sdkInt == null || sdkInt >= minSdk
    }

    // Reads the SDK version by reflection; null when it is unavailable or not positive.
    private object SdkVersion {
        @JvmField
        val SDK_INT = try {
            Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as? Int
        } catch (e: Throwable) {
            // Any reflection failure is swallowed here, so reading the version never throws.
            null
        }.let { sdkInt -> sdkInt?.takeIf { it > 0 } }
    }
}
