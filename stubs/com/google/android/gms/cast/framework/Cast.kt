// Stand-in for the Google Cast framework (a cast device): sessions on a stand-in receiver.
package com.google.android.gms.cast.framework

import android.content.Context
import android.view.View
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import java.util.UUID

class CastContext private constructor(private val context: Context) {
    val sessionManager = SessionManager()

    companion object {
        private var shared: CastContext? = null

        fun getSharedInstance(context: Context): CastContext {
            // A new application context builds a new CastContext here, while the Cast framework
            // keeps one shared instance for the process.
            if (shared?.context !== context.applicationContext) shared = CastContext(context.applicationContext)
            return shared!!
        }

        fun getSharedInstance() = shared
    }
}

class CastSession internal constructor() {
    val remoteMediaClient = RemoteMediaClient()
}

interface SessionManagerListener<T> {
    fun onSessionStarting(castSession: T) {}

    fun onSessionStarted(castSession: T, sessionId: String) {}

    fun onSessionStartFailed(castSession: T, error: Int) {}

    fun onSessionEnding(castSession: T) {}

    fun onSessionEnded(castSession: T, error: Int) {}

    fun onSessionResuming(castSession: T, sessionId: String) {}

    fun onSessionResumed(castSession: T, wasSuspended: Boolean) {}

    fun onSessionResumeFailed(castSession: T, error: Int) {}

    fun onSessionSuspended(castSession: T, reason: Int) {}
}

class SessionManager internal constructor() {
    private val listeners = ArrayList<SessionManagerListener<CastSession>>()
    var currentCastSession: CastSession? = null
        private set

    fun addSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        listeners.add(listener)
    }

    fun removeSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        listeners.remove(listener)
    }

    internal fun startSession() {
        val session = CastSession()
        listeners.toList().forEach { it.onSessionStarting(session) }
        currentCastSession = session
        listeners.toList().forEach { it.onSessionStarted(session, UUID.randomUUID().toString()) }
    }

    fun endCurrentSession(stopCasting: Boolean) {
        val session = currentCastSession ?: return
        if (stopCasting) session.remoteMediaClient.stop()
        listeners.toList().forEach { it.onSessionEnding(session) }
        currentCastSession = null
        listeners.toList().forEach { it.onSessionEnded(session, 0) }
    }
}

object CastButtonFactory {
    // A tap starts a session on the receiver, or ends the current one.
    fun setUpMediaRouteButton(context: Context, button: View) {
        // The tap skips the device chooser dialog that the Cast framework's button shows.
        button.setOnClickListener {
            val sessionManager = CastContext.getSharedInstance(context).sessionManager
            if (sessionManager.currentCastSession == null) sessionManager.startSession() else sessionManager.endCurrentSession(true)
        }
    }
}
