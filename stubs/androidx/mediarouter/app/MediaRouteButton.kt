// Stand-in for androidx mediarouter's MediaRouteButton: a plain button.
package androidx.mediarouter.app

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class MediaRouteButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    fun setAlwaysVisible(alwaysVisible: Boolean) {
        if (alwaysVisible) visibility = VISIBLE
    }
}
