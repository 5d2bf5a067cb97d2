package ru.pelraro.ui.fragments.utils;

import android.app.Activity;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.lifecycle.LifecycleHandler;
import ru.pelraro.utils.safeutils.Callback;
import ru.pelraro.utils.safeutils.Request2;

public class SafeRunnerFactory {

	public static SafeRunner create(Activity activity) {
		return new ActivitySafeRunner(activity);
	}

	private abstract static class LifecycleSafeCall<T> implements Request2<T> {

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
			return null;
		}

		protected abstract T performAction();

		@Override
		public Request2<T> onErrorReturn(T defaultValue) {
			return this;
		}

		@Override
		public Request2<T> onError(Callback<Throwable, T> handler) {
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
			return ((MailApplication) context.getApplication()).getLifecycleHandler();
		}

		@Override
		public Request2<Void> runSafely(final Runnable runnable) {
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
		Request2<Void> runSafely(Runnable runnable);
	}
}
