package castdata

import android.content.Context
import org.json.JSONObject

// The custom data sent to the cast receiver with a video, so that the receiver can fetch the
// video from the account's catalog itself.
class ReceiverCustomData private constructor(val json: JSONObject) {

    class Builder(context: Context) {
        private val json = JSONObject()

        fun setAccountId(accountId: String) = apply { json.put("accountId", accountId) }

        fun setPolicy(policy: String) = apply { json.put("policyKey", policy) }

        fun setExtraParams(extraParams: Map<String, Any?>?) = apply { extraParams?.forEach { (key, value) -> json.put(key, value) } }

        fun build() = ReceiverCustomData(json)
    }
}
