// Stand-in for the Zendesk Support SDK's Help Center screen: a plain screen.
package zendesk.support.guide

import android.app.Activity
import android.content.Context
import android.content.Intent

class HelpCenterActivity : Activity() {
    class Builder {
        fun show(context: Context) = context.startActivity(Intent(context, HelpCenterActivity::class.java))
    }

    companion object {
        fun builder() = Builder()
    }
}
