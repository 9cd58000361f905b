/*
 * Logs each Cast session lifecycle callback at error level under the tag "###", with a fixed word
 * naming the event. Each override first calls the inherited implementation and then writes its log
 * line. No session state is kept, and error codes, reasons and session ids are not logged.
 */
package tv.accedo.ott.flow.cyberobics.now

import android.util.Log

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * The internal constructor limits creation to this module; MainActivity builds one instance and
 * registers it with the Cast session manager.
 */
class CastSessionListener internal constructor() :  SessionManagerListener<CastSession>  {

    override fun onSessionEnded(castSession: CastSession, error: Int) {
        super.onSessionEnded(castSession, error)
        // The error code is left out of the message, so the log shows only that the session ended.
        Log.e("###", "ENDED")
    }

    override fun onSessionEnding(castSession: CastSession) {
        super.onSessionEnding(castSession)
        Log.e("###", "ENDING")

    }

    override fun onSessionResumeFailed(castSession: CastSession, error: Int) {
        super.onSessionResumeFailed(castSession, error)
        Log.e("###", "RESUMEFAILED")

    }

    override fun onSessionResumed(castSession: CastSession, wasSuspended: Boolean) {
        super.onSessionResumed(castSession, wasSuspended)
        // wasSuspended is not logged, so resumes after a suspension look the same as any other
        // resume.
        Log.e("###", "ONRESUMED")
    }

    override fun onSessionResuming(castSession: CastSession, sessionId: String) {
        super.onSessionResuming(castSession, sessionId)
        Log.e("###", "RESUMING")
    }

    /**
     * The failure code is dropped, so every failed start produces the same line.
     */
    override fun onSessionStartFailed(castSession: CastSession, error: Int) {
        super.onSessionStartFailed(castSession, error)
        Log.e("###", "FAILED")
    }

    override fun onSessionStarted(castSession: CastSession, sessionId: String) {
        super.onSessionStarted(castSession, sessionId)
        Log.e("###", "STARTED")
    }

    override fun onSessionStarting(castSession: CastSession) {
        super.onSessionStarting(castSession)
        Log.e("###", "STARTING")
    }

    override fun onSessionSuspended(castSession: CastSession, reason: Int) {
        // The reason argument is dropped, so a suspension is logged the same way whatever caused
        // it.
        super.onSessionSuspended(castSession, reason)
        Log.e("###", "SUSPENDED")
    }
}
