// Stand-in for the Zendesk Support SDK's request list screen: a plain screen.
package zendesk.support.requestlist

import android.app.Activity
import android.content.Context
import android.content.Intent

class RequestListActivity : Activity() {
    class Builder {
        fun show(context: Context) = context.startActivity(Intent(context, RequestListActivity::class.java))
    }

    companion object {
        fun builder() = Builder()
    }
}
