/*
 * Starts an auth-type request for a login on the background executor and delivers its result on
 * the main thread to one of two observers. SuccessObserver reports only a fully authorized
 * response that carries a token, while AuthStateObserver maps each response to one of five
 * listener callbacks. Both observers hold the caller's listener through a WeakReference, so the
 * runner does not keep the listener reachable while the request is in flight.
 */
package ru.pelraro.auth;

import android.content.Context;

import java.lang.ref.WeakReference;

import ru.pelraro.auth.request.AuthTypeRequest;
import ru.pelraro.auth.request.AuthType;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.registration.ui.AuthResponseObserver;

public class AuthRequestRunner {

	public interface AuthStateListener {
		void onPartialAuth();
		void onCodeRequested();
		void onError();
		void onAuthSuccess();
		void onAccountMissing();
	}

	public interface SuccessListener {
		void onSuccess();
	}

	/**
	 * Ignores errors and cancellation, so the listener hears about a request only when it ended in
	 * full authorization.
	 */
	private static class SuccessObserver extends AuthResponseObserver {
		SuccessObserver(WeakReference<SuccessListener> listenerReference) {
			super(listenerReference);
		}

		@Override
		protected void handleCancelled(Object listener) {
			onCancelledResult((SuccessListener) listener);
		}

		@Override
		protected void handleErrorResponse(Object listener, Object status) {
			onErrorResult((SuccessListener) listener, (CommandStatus) status);
		}

		@Override
		protected void handleOkResult(Object listener, CommandStatus.OK ok) {
			onOkResult((SuccessListener) listener, ok);
		}

		protected void onOkResult(SuccessListener listener, CommandStatus.OK data) {
			AuthTypeRequest.AuthResponse response = (AuthTypeRequest.AuthResponse) data.getData();
			// Both conditions are needed: an authorized response without a token does not count as
			// success.
			if (response.isAuthorized() && response.hasAuthToken()) {
				listener.onSuccess();
			}
		}

		protected void onErrorResult(SuccessListener listener, CommandStatus<?> data) {

		}

		protected void onCancelledResult(SuccessListener listener) {
		}
	}

	private static class AuthStateObserver extends AuthResponseObserver {
		AuthStateObserver(WeakReference<AuthStateListener> listenerReference) {
			super(listenerReference);
		}

		@Override
		protected void handleCancelled(Object listener) {
			onCancelledResult((AuthStateListener) listener);
		}

		@Override
		protected void handleErrorResponse(Object listener, Object status) {
			onErrorResult((AuthStateListener) listener, (CommandStatus) status);
		}

		@Override
		protected void handleOkResult(Object listener, CommandStatus.OK ok) {
			onOkResult((AuthStateListener) listener, ok);
		}

		/**
		 * Checks run in order and the first match wins: a response that has an account, type SMS
		 * and an authorized token reports onCodeRequested, not onAuthSuccess.
		 */
		protected void onOkResult(AuthStateListener listener, CommandStatus.OK data) {
			AuthTypeRequest.AuthResponse response = (AuthTypeRequest.AuthResponse) data.getData();
			if (!response.hasAccount()) {
				listener.onAccountMissing();
			} else if (response.getAuthType() == AuthType.SMS || response.getAuthType() == AuthType.PUSH) {
				listener.onCodeRequested();
			} else if (response.isAuthorized() && response.hasAuthToken()) {
				listener.onAuthSuccess();
			} else {
				// Reached when an account exists and no code is requested, but authorization or
				// the token is missing.
				listener.onPartialAuth();
			}
		}

		protected void onErrorResult(AuthStateListener listener, CommandStatus<?> data) {
			listener.onError();
		}

		protected void onCancelledResult(AuthStateListener listener) {
		}
	}

	private final Context context;

	public AuthRequestRunner(Context context) {
		// Keeps the application context rather than the one passed in, so a runner can outlive an
		// activity-scoped caller.
		this.context = context.getApplicationContext();
	}

	public void requestAuth(String login, final SuccessListener listener) {
		new AuthTypeRequest(context, new AuthTypeRequest.AuthRequestParams(login))
				.execute(CommandExecutors.backgroundExecutor())
				.observe(Dispatchers.mainThreadExecutor(), new SuccessObserver(new WeakReference<>(listener)));
	}

	public void requestAuthState(String login, AuthStateListener listener) {
		new AuthTypeRequest(context, new AuthTypeRequest.AuthRequestParams(login))
				.execute(CommandExecutors.backgroundExecutor())
				.observe(Dispatchers.mainThreadExecutor(), new AuthStateObserver(new WeakReference<>(listener)));
	}
}
