/*
 * Builds DkWebSession instances whose lifecycle hooks forward to the given WebSessionCallback,
 * passing the session itself. The open, cancel and close hooks run the DkWebSession behaviour
 * first and then notify the callback. The try, succeeded and failed hooks go only to the callback.
 */
package com.evlerio.reader;

import com.evlerio.reader.common.webservices.evlerio.DkWebSession;

import java.io.UnsupportedEncodingException;

import miuipub.net.exception.AuthenticationFailureException;

import org.json.JSONException;

public class DkSessionCreator implements WebSessionCreator {
	@Override
	public DkWebSession createWebSession(final WebSessionCallback callback) {
		return new DkWebSession() {
			@Override
			protected void onSessionOpen() {
				super.onSessionOpen();
				callback.onSessionOpen(this);
			}

			@Override
			protected void onSessionCancelled() {
				super.onSessionCancelled();
				callback.onSessionCancelled(this);
			}

			@Override
			protected void onSessionClosed() {
				super.onSessionClosed();
				callback.onSessionClosed(this);
			}

			@Override
			protected boolean onSessionException(Exception exception,
					int response_code) {
				// The callback is consulted only when the base returns true, because &&
				// short-circuits. The result is true only if both agree, so an authentication
				// failure reported by AccountBoundServiceSession turns this false.
				return super.onSessionException(exception, response_code)
						&& callback.onSessionException(this, exception);
			}

			@Override
			protected void onSessionTry()
					throws UnsupportedEncodingException,
					AuthenticationFailureException, JSONException {
				callback.onSessionTry(this);
			}

			@Override
			protected void onSessionSucceeded() {
				callback.onSessionSucceeded(this);
			}

			@Override
			protected void onSessionFailed() {
				callback.onSessionFailed(this);
			}
		};
	}
}
