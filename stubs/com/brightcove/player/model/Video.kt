// Stand-in for the Brightcove player SDK's Video: a catalog entry.
package com.brightcove.player.model

class Video(val id: String, private val durationMillis: Long) {
    fun getDurationLong() = durationMillis
}
