// Stand-in for androidx core-splashscreen: installing records the activity, nothing is drawn.
package androidx.core.splashscreen

import android.app.Activity

class SplashScreen private constructor(val activity: Activity) {
    companion object {
        var installed: SplashScreen? = null
            private set

        fun Activity.installSplashScreen() = SplashScreen(this).also { installed = it }
    }
}
