// Stand-in for the Google Cast framework's MediaInfo: the id of the content to play.
package com.google.android.gms.cast

class MediaInfo private constructor(val contentId: String) {
    class Builder(private val contentId: String) {
        fun build() = MediaInfo(contentId)
    }
}
