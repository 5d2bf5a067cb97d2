/*
 * Wraps a Callable in a SafeRequest bound to a Context, so the call runs only when the request is
 * executed. If the call throws anything, an analytics event is logged. The error is then rethrown
 * inside a RuntimeException, so the failure still reaches the caller.
 */
package ru.pelraro.ui.fragments.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.utils.safeutils.BaseRequestImpl;
import ru.pelraro.utils.safeutils.SafeRequest;

public class SafeCallerFactory {

	public static SafeCaller create(Context context) {
		return new ContextSafeCaller(context);
	}

	private static class ContextSafeCaller implements SafeCaller {

		private final Context context;

		public ContextSafeCaller(Context context) {
			this.context = context;
		}

		@Override
		public <T> SafeRequest<T> safeCall(final Callable<T> callable) {
			return new BaseRequestImpl<T, Context>(context) {
				@Override
				protected T executeRequest(Context context) {
					try {
						return callable.call();
					} catch (Throwable throwable) {
						ContextSafeCaller.this.reportError();
						throw new RuntimeException("Failed to perform action", throwable);
					}
				}
			};
		}

		@Analytics
		private void reportError() {
			Context context = getContext();
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			// The event is logged only when the context is not an AnalyticsContext, and it carries
			// an empty parameter map.
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsLoggers.getLogger(context).logEvent("WebView_Inflate_Error", params);
			}
		}

		protected Context getContext() {
			return context;
		}
	}

	public interface SafeCaller {
		<T> SafeRequest<T> safeCall(Callable<T> callable);
	}
}
