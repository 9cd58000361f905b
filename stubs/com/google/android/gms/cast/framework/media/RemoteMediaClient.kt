// Stand-in for Cast's RemoteMediaClient: the receiver records what it is asked to do.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaInfo
import org.json.JSONObject

class RemoteMediaClient internal constructor() {
    var loaded: Triple<MediaInfo, Boolean, JSONObject?>? = null
        private set
    var stopped = false
        private set

    fun load(mediaInfo: MediaInfo, autoplay: Boolean, playPosition: Long, customData: JSONObject?) {
        loaded = Triple(mediaInfo, autoplay, customData)
    }

    fun stop() {
        stopped = true
    }
}
