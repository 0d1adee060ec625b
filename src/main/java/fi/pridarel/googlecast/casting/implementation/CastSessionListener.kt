/*
 * Turns the Cast framework's session lifecycle callbacks into state on the given GoogleCastLayer.
 * Starting or resuming a session makes the layer re-read its cast session and sets sessionActive
 * to true. A failed start or resume publishes an error on errorSubject, with recoverability from
 * isRecoverable, and sets sessionActive to false, as an ended session does. The other callbacks
 * only log.
 */
package fi.pridarel.googlecast.casting.implementation

import app.backend.ToastableException as GoogleCastException
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import logging.Log2

class CastSessionListener(private val googleCastLayer: GoogleCastLayer) : SessionManagerListener<Session> {

    override fun onSessionResuming(session: Session, sessionId: String) {
        Log2.info("onSessionResuming: $session")
    }

    override fun onSessionStarting(session: Session) {
        Log2.info("onSessionStarting: $session")
    }

    override fun onSessionStarted(session: Session, sessionId: String) {
        Log2.info("onSessionStarted: $session")
        // The session is refreshed before sessionActive flips, so castSession and its message
        // receiver are already in place when the flag changes.
        googleCastLayer.updateSession()
        googleCastLayer.sessionActive.value = true
    }

    override fun onSessionSuspended(session: Session, i: Int) {
        Log2.info("onSessionSuspended: $session")
    }

    override fun onSessionStartFailed(session: Session, i: Int) {
        Log2.info("onSessionStartFailed: $session")
        googleCastLayer.errorSubject.onNext(GoogleCastException("onSessionStartFailed $i", isRecoverable(i)))
        googleCastLayer.sessionActive.value = false
    }

    override fun onSessionEnded(session: Session, i: Int) {
        Log2.info("onSessionEnded: $session $i")
        googleCastLayer.sessionActive.value = false
    }

    override fun onSessionResumeFailed(session: Session, i: Int) {
        Log2.info("onSessionResumeFailed: $session $i")
        googleCastLayer.errorSubject.onNext(GoogleCastException("onSessionResumeFailed $i", isRecoverable(i)))
        googleCastLayer.sessionActive.value = false
    }

    override fun onSessionEnding(session: Session) {
        Log2.info("onSessionEnding: $session")
    }

    override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
        Log2.info("onSessionResumed: $session")
        // After a suspension the layer keeps the session it already holds; only other resumes
        // re-read it and register the receiver again.
        if (!wasSuspended) {
            googleCastLayer.updateSession()
        }
        googleCastLayer.sessionActive.value = true
    }
}
