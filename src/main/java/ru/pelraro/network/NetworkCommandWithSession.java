/*
 * Adds session handling to a network command. The connection and URL preparation steps each run
 * the parent step first and then a subclass hook for the session. Session failures raised during
 * execution become command statuses instead of propagating. The session API is created lazily by
 * the subclass and cached, and the session ID is a plain field with a getter and setter. The two
 * nested exceptions carry the NoAuthInfo that ends up inside the resulting status.
 */
package ru.pelraro.network;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;

import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AuthorizedNetworkCommand")
public abstract class NetworkCommandWithSession<P, T> extends NetworkCommand<P, T> implements SessionListener {

	private String sessionId;

	protected SessionApi sessionApi;
	private final Log log = Log.getLog(this);

	public NetworkCommandWithSession(Context context, P base) {
		super(context, base);
	}

	public NetworkCommandWithSession(Context context, P base, RequestConfig urlGenerator) {
		super(context, base, urlGenerator);
	}

	/**
	 * Creates the API on the first call and keeps it, so later calls return the same instance;
	 * createSessionApi must therefore not return null.
	 */
	public SessionApi getSessionApi() {
		if (sessionApi == null) {
			sessionApi = createSessionApi();
		}
		return sessionApi;
	}

	@NonNull
	protected abstract SessionApi createSessionApi();

	@Override
	protected RequestState executeRequestWithCheck(RequestState requestState, int retryCount) {
		try {
			// The BadSignTokenException catch must stay before the BadSessionException one. A bad
			// sign token is reported as NO_AUTH and any other session failure as BAD_SESSION; in
			// both cases the same request state is returned with the new status.
			return super.executeRequestWithCheck(requestState, retryCount);
		} catch (BadSignTokenException e) {
			log.w("Invalid security token", e);
			// Uses the auth info carried by the exception.
			requestState.setStatus(new NetworkCommandStatus.NO_AUTH(e.getNoAuthInfo()));
		} catch (BadSessionException e) {
			log.w("No session specified in the context of request", e);
			requestState.setStatus(
				new NetworkCommandStatus.BAD_SESSION(e.getNoAuthInfo()));
		}
		return requestState;
	}

	@Override
	protected void onPrepareConnection(NetworkService service) throws BadSessionException, IOException {
		super.onPrepareConnection(service);
		// Runs after the parent's preparation, so the session hook sees a service the parent has
		// already prepared.
		prepareSession(service);
	}

	protected abstract void prepareSession(NetworkService networkService);

	@Override
	public NoAuthInfo getNoAuthInfo() {
		// Always throws; a subclass that can supply auth info has to override this.
		throw new UnsupportedOperationException("Cmd hasn't auth api implementation");
	}

	@Override
    protected void onPreparePlatformParams(Uri.Builder builder) {
		super.onPreparePlatformParams(builder);
		// Session parameters are appended after the platform ones on the same builder.
		addSessionParams(builder);
	}

	protected abstract void addSessionParams(Uri.Builder builder);

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public static final class BadSignTokenException extends BadSessionException {

		private static final long serialVersionUID = 6050969192085384354L;

		public BadSignTokenException(@NonNull NoAuthInfo t) {
			super(t);
		}

		public BadSignTokenException(String detailMessage, Throwable throwable, @NonNull NoAuthInfo t) {
			super(detailMessage, throwable, t);
		}

		public BadSignTokenException(String detailMessage, @NonNull NoAuthInfo t) {
			super(detailMessage, t);
		}

		public BadSignTokenException(Throwable throwable, @NonNull NoAuthInfo t) {
			super(throwable, t);
		}
	}

	/**
	 * Unchecked, so it needs no throws clause; every constructor requires the NoAuthInfo that the
	 * resulting status later reads.
	 */
	public static class BadSessionException extends RuntimeException {
		private static final long serialVersionUID = -3035311927929667680L;
		@NonNull
		private NoAuthInfo mNoAuthInfo;

		public BadSessionException(@NonNull NoAuthInfo t) {
			setNoAuthInfo(t);			
		}

		public BadSessionException(String detailMessage, Throwable throwable, @NonNull NoAuthInfo t) {
			super(detailMessage, throwable);
			setNoAuthInfo(t);
		}

		public BadSessionException(String detailMessage, @NonNull NoAuthInfo t) {
			super(detailMessage);
			setNoAuthInfo(t);
		}

		public BadSessionException(Throwable throwable, @NonNull NoAuthInfo t) {
			super(throwable);
			setNoAuthInfo(t);
		}

		private void setNoAuthInfo(NoAuthInfo t) {
			mNoAuthInfo = t;
		}
		
		@NonNull
		public NoAuthInfo getNoAuthInfo() {
			return mNoAuthInfo;
		}
		
	}

}
