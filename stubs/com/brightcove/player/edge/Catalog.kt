// Stand-in for Brightcove's Catalog (a video server): reads <account id>.json in the folder named
// by the system property brightcove.catalog.dir (format in the README).
package com.brightcove.player.edge

import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.Video
import org.json.JSONObject
import java.io.File

class Catalog private constructor(private val accountId: String, private val policy: String?) {

    /**
     * Reads a local file and calls the listener before returning, whereas Brightcove's Catalog
     * requests the video from its playback service over the network and answers later.
     */
    fun findVideoByID(videoId: String, listener: VideoListener) {
        val file = File(System.getProperty(CATALOG_DIR, "catalog"), "$accountId.json")
        if (!file.isFile) {
            return listener.onError(listOf(CatalogError("ACCOUNT_NOT_FOUND", "Unknown account $accountId")))
        }
        val catalog = JSONObject(file.readText())
        if (catalog.getString("policyKey") != policy) {
            return listener.onError(listOf(CatalogError("INVALID_POLICY_KEY", "Policy not valid for account $accountId")))
        }
        val videos = catalog.getJSONArray("videos")
        val found = (0 until videos.length()).map { videos.getJSONObject(it) }.firstOrNull { it.getString("id") == videoId }
        listener.onVideo(found?.let { Video(it.getString("id"), it.getLong("duration")) })
    }

    class Builder(emitter: EventEmitter, private val accountId: String) {
        private var policy: String? = null

        fun setPolicy(policy: String) = apply { this.policy = policy }

        fun build() = Catalog(accountId, policy)
    }

    companion object {
        const val CATALOG_DIR = "brightcove.catalog.dir"
    }
}

class CatalogError(val catalogErrorCode: String, val message: String)

abstract class VideoListener {
    abstract fun onVideo(video: Video?)

    open fun onError(errors: List<CatalogError?>) {}
}
