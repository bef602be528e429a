/*
 * Receives the lifecycle events of a WebSession, each with the session that raised it.
 * onSessionTry does the request work and may throw the declared exceptions.
 */
package com.evlerio.reader;

import com.evlerio.reader.common.webservices.WebSession;

import java.io.UnsupportedEncodingException;

import miuipub.net.exception.AuthenticationFailureException;

import org.json.JSONException;

public abstract interface WebSessionCallback {
	public abstract void onSessionOpen(WebSession session);

	public abstract void onSessionTry(WebSession session)
			throws UnsupportedEncodingException, AuthenticationFailureException,
			JSONException;

	/**
	 * In DkSessionCreator this answer is ANDed with the session's own decision, and
	 * AccountBoundServiceSession returns false for authentication failures.
	 */
	public abstract boolean onSessionException(WebSession session,
			Exception exception);

	public abstract void onSessionSucceeded(WebSession session);

	public abstract void onSessionFailed(WebSession session);

	public abstract void onSessionCancelled(WebSession session);

	public abstract void onSessionClosed(WebSession session);
}
