// Stand-in for Brightcove's media controller: the given layout is the control bar.
package com.brightcove.player.mediacontroller

import android.view.LayoutInflater
import android.view.View
import com.brightcove.player.view.BrightcoveExoPlayerTextureVideoView

class BrightcoveMediaController(private val videoView: BrightcoveExoPlayerTextureVideoView, layoutId: Int) {
    val brightcoveControlBar: View = LayoutInflater.from(videoView.context).inflate(layoutId, videoView, false)
    private var showEnabled = true
    private var hideEnabled = true

    init {
        brightcoveControlBar.visibility = View.GONE
        videoView.addView(brightcoveControlBar)
    }

    fun setShowControllerEnable(enabled: Boolean) {
        showEnabled = enabled
    }

    fun setHideControllerEnable(enabled: Boolean) {
        hideEnabled = enabled
    }

    fun show() {
        if (!showEnabled) return
        brightcoveControlBar.visibility = View.VISIBLE
        videoView.getEventEmitter().emit("didShowMediaControls")
    }

    fun hide() {
        if (!hideEnabled) return
        brightcoveControlBar.visibility = View.GONE
        videoView.getEventEmitter().emit("didHideMediaControls")
    }
}
