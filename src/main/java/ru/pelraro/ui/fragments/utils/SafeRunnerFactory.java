/*
 * Wraps a Runnable so that it runs only if the given activity is resumed when the returned request
 * is executed. The lifecycle state comes from the LifecycleHandler held by the application object.
 * Nothing runs when runSafely is called, and the caller must call execute on the result.
 */
package ru.pelraro.ui.fragments.utils;

import android.app.Activity;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.lifecycle.LifecycleHandler;
import ru.pelraro.utils.safeutils.Callback;
import ru.pelraro.utils.safeutils.SafeRequest;

public class SafeRunnerFactory {

	public static SafeRunner create(Activity activity) {
		return new ActivitySafeRunner(activity);
	}

	private abstract static class LifecycleSafeCall<T> implements SafeRequest<T> {

		private final LifecycleHandler lifecycleHandler;
		private final Activity activity;

		public LifecycleSafeCall(LifecycleHandler lifecycleHandler, Activity activity) {
			this.lifecycleHandler = lifecycleHandler;
			this.activity = activity;
		}

		@Override
		public T execute() {
			if (lifecycleHandler.isResumed(activity)) {
				return performAction();
			}
			// When the activity is not resumed the action is skipped without error, and since the
			// type is Void, execute returns null either way.
			return null;
		}

		protected abstract T performAction();

		/**
		 * Returns the same request and keeps neither the default value nor the handler, so these
		 * calls do not change what execute does.
		 */
		@Override
		public SafeRequest<T> onErrorReturn(T defaultValue) {
			return this;
		}

		@Override
		public SafeRequest<T> onError(Callback<Throwable, T> handler) {
			return this;
		}
	}

	private static class ActivitySafeRunner implements SafeRunner {

		private final LifecycleHandler lifecycleHandler;
        private final Activity activity;

        public ActivitySafeRunner(Activity activity) {
			this.activity = activity;
			lifecycleHandler = getLifecycleHandler(activity);
		}

		private LifecycleHandler getLifecycleHandler(Activity context) {
			// The application must be a MailApplication, or this cast throws.
			return ((MailApplication) context.getApplication()).getLifecycleHandler();
		}

		@Override
		public SafeRequest<Void> runSafely(final Runnable runnable) {
			return new LifecycleSafeCall<Void>(lifecycleHandler, activity) {
				@Override
				protected Void performAction() {
					runnable.run();
					return null;
				}
			};
		}
	}

	public interface SafeRunner {
		SafeRequest<Void> runSafely(Runnable runnable);
	}
}
