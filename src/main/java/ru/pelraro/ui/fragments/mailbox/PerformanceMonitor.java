/*
 * Returns performance traces for named app flows. Each trace pairs a Firebase Performance trace
 * with a tracker event trace, or is a do-nothing trace when the configuration turns Firebase
 * Performance off. Each public getter calls startTrace with a fixed TraceConfig, and createTrace
 * keeps one collection of wrappers per trace name in activeTraces. Asking for a name that is still
 * running therefore returns a CompositeTrace over the same wrappers rather than new ones. Calling
 * stop on any CompositeTrace for a name stops and removes its wrappers, so the next request builds
 * fresh ones. The getters never call start themselves, and stopping by requesting again is how
 * RefreshResultListener ends its traces.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.firebase.perf.FirebasePerformance;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.content.TimeRanges;
import ru.pelraro.util.firebase_perf.FirebaseTraceWrapper;
import ru.pelraro.util.firebase_perf.MyTrackerWrapper;
import ru.pelraro.util.firebase_perf.TraceWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "PerformanceMonitor", logLevel = Level.D)
public class PerformanceMonitor {
	private static final Log LOG = Log.getLog(PerformanceMonitor.class);
	/**
	 * Each TimeRanges goes to the tracker wrapper of its trace; configLoadingCounters is shared by
	 * both the plain config-loading trace and the one with a timeout.
	 */
	private final TimeRanges migrationCounters = new TimeRanges();
	private final TimeRanges newMessageCounters = new TimeRanges();
	private final TimeRanges configLoadingCounters = new TimeRanges();
	private final TimeRanges pullToRefreshCounters = new TimeRanges();
	private final TimeRanges searchLocalCounters = new TimeRanges();
	private final TimeRanges searchServerCounters = new TimeRanges();
	private final TimeRanges sendMessageCounters = new TimeRanges();
	private final TimeRanges registerAccountCounters = new TimeRanges();
	private final TimeRanges loginAccountCounters = new TimeRanges();
	private final TimeRanges openMailByPushCounters = new TimeRanges();
	private final TimeRanges permissionsCounters = new TimeRanges();
	private final TimeRanges openMailRenderHtmlCounters = new TimeRanges();
	private final TimeRanges openMailDomLoadedCounters = new TimeRanges();
	private final TimeRanges openMailLoadContentCounters = new TimeRanges();
	/**
	 * Reused buffer for tracker event names; createCompleteEventTrace clears it before each name
	 * is built.
	 */
	private final StringBuilder traceNameBuilder = new StringBuilder();
	private final TraceConfig migrationTraceConfig = new TraceConfig("migration", migrationCounters);
	private final TraceConfig newMessageTraceConfig = new TraceConfig("new_message", newMessageCounters);
	private final TraceConfig configLoadingTraceConfig = new TraceConfig("config_loading", configLoadingCounters);
	private final TraceConfig configLoadingTimeoutTraceConfig = new TraceConfig("config_loading_with_timeout", configLoadingCounters);
	private final TraceConfig pullToRefreshTraceConfig = new TraceConfig("pull_to_refresh", pullToRefreshCounters);
	private final TraceConfig searchLocalTraceConfig = new TraceConfig("search_local", searchLocalCounters);
	private final TraceConfig searchServerTraceConfig = new TraceConfig("search_server", searchServerCounters);
	private final TraceConfig registerAccountTraceConfig = new TraceConfig("register_account", registerAccountCounters);
	private final TraceConfig sendMessageTraceConfig = new TraceConfig("send_message", sendMessageCounters);
	private final TraceConfig loginAccountTraceConfig = new TraceConfig("login_account", loginAccountCounters);
	private final TraceConfig openMailByPushTraceConfig = new TraceConfig("open_mail_by_push", openMailByPushCounters);
	private final TraceConfig permissionsTraceConfig = new TraceConfig("permissions_and_welcome", permissionsCounters);
	private final TraceConfig openMailRenderHtmlTraceConfig = new TraceConfig("open_mail_by_push__render_html", openMailRenderHtmlCounters);
	private final TraceConfig openMailDomLoadedTraceConfig = new TraceConfig("open_mail_by_push__dom_loaded", openMailDomLoadedCounters);
	private final TraceConfig openMailLoadContentTraceConfig = new TraceConfig("open_mail_by_push__load_message_content", openMailLoadContentCounters);
	/**
	 * One shared instance is returned for every request while the flag is off, so its start, stop
	 * and counter calls have no effect.
	 */
	private final TraceWrapper noOpTrace = new NoOpTrace();
	private final ConfigurationProvider config;
	/**
	 * Maps each trace name to its live wrappers; an entry exists from the first request until
	 * stop. putIfAbsent lets concurrent requests for one name settle on a single collection.
	 */
	private final ConcurrentHashMap<String, Collection<TraceWrapper>> activeTraces;

	public PerformanceMonitor(ConfigurationProvider configurationProvider) {
		this.config = configurationProvider;
		this.activeTraces = new ConcurrentHashMap<>();
	}

	public static PerformanceMonitor from(Context context) {
		return Locator.from(context).locate(PerformanceMonitor.class);
	}

	public TraceWrapper getConfigLoadingTrace() {
		return startTrace(configLoadingTraceConfig);
	}

	public TraceWrapper getConfigLoadingTimeoutTrace() {
		return startTrace(configLoadingTimeoutTraceConfig);
	}

	public final TraceWrapper getMigrationTrace() {
		return startTrace(migrationTraceConfig);
	}

	public final TraceWrapper getNewMessageTrace() {
		return startTrace(newMessageTraceConfig);
	}

	@NonNull
	private TraceWrapper startTrace(TraceConfig config) {
		// The flag is read on every request, so a change in the configuration applies from the
		// next request on.
		return 	this.config.getConfiguration().isFirebasePerformanceEnabled() ? createTrace(config) : noOpTrace;
	}

	/**
	 * putIfAbsent returns null only to the caller that inserted the new queue, and only that
	 * caller fills it with the two wrappers. For example, a first getPullToRefreshTrace call
	 * inserts a queue holding a Firebase wrapper and a tracker wrapper. A second call before stop
	 * gets that queue back and wraps it, so stopping through either CompositeTrace ends both
	 * wrappers.
	 */
	private TraceWrapper createTrace(TraceConfig traceConfig) {
		Collection<TraceWrapper> wrappers = new ConcurrentLinkedQueue<>();
		Collection<TraceWrapper> putIfAbsent = activeTraces.putIfAbsent(traceConfig.name, wrappers);
		if (putIfAbsent == null) {
			wrappers.addAll(Arrays.asList(createFirebaseTrace(traceConfig), createCompleteEventTrace(traceConfig)));
		}
		return new CompositeTrace(new Pair<String, Collection<TraceWrapper>>(traceConfig.name,
                putIfAbsent != null ? putIfAbsent : wrappers), activeTraces);
	}

	@NonNull
	private TraceWrapper createCompleteEventTrace(TraceConfig traceConfig) {
		traceNameBuilder.setLength(0);
		// For the name "pull_to_refresh" this builds "Tracepull_to_refreshComplete_Event"; the
		// parts are joined with no separator.
		String traceName = traceNameBuilder.append("Trace").
				append(traceConfig.name).
				append("Complete_Event").toString();
		return new MyTrackerWrapper(traceName, traceConfig.counters);
	}

	@NonNull
	private TraceWrapper createFirebaseTrace(TraceConfig traceConfig) {
		// FirebasePerformance newTrace returns a trace that records nothing until its start is
		// called.
		return new FirebaseTraceWrapper(FirebasePerformance.getInstance().newTrace(traceConfig.name));
	}

	public final TraceWrapper getPullToRefreshTrace() {
		return startTrace(pullToRefreshTraceConfig);
	}

	public final TraceWrapper getSearchLocalTrace() {
		return startTrace(searchLocalTraceConfig);
	}

	public final TraceWrapper getSearchServerTrace() {
		return startTrace(searchServerTraceConfig);
	}

	public final TraceWrapper getSendMessageTrace() {
		return startTrace(sendMessageTraceConfig);
	}

	public final TraceWrapper getRegisterAccountTrace() {
		return startTrace(registerAccountTraceConfig);
	}

	public final TraceWrapper getLoginAccountTrace() {
		return startTrace(loginAccountTraceConfig);
	}

	public final TraceWrapper getOpenMailByPushTrace() {
		return startTrace(openMailByPushTraceConfig);
	}

	public final TraceWrapper getPermissionsTrace() {
		return startTrace(permissionsTraceConfig);
	}

	public final TraceWrapper getOpenMailLoadContentTrace() {
		return startTrace(openMailLoadContentTraceConfig);
	}

	public final TraceWrapper getOpenMailRenderHtmlTrace() {
		return startTrace(openMailRenderHtmlTraceConfig);
	}

	public final TraceWrapper getOpenMailDomLoadedTrace() {
		return startTrace(openMailDomLoadedTraceConfig);
	}

	/**
	 * Pairs a trace name with its counters. Equality and the hash use only the name, so the two
	 * config-loading configs, which share counters, are still unequal.
	 */
	private static class TraceConfig {
		private final String name;
		private final TimeRanges counters;

		private TraceConfig(String name, TimeRanges counters) {
			this.name = name;
			this.counters = counters;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TraceConfig)) return false;
			TraceConfig config = (TraceConfig) o;
			return name != null ? name.equals(config.name) : config.name == null;
		}

		@Override
		public int hashCode() {
			return name != null ? name.hashCode() : 0;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Returned while Firebase Performance is off; every method is empty.
	 */
	private final static class NoOpTrace implements TraceWrapper {
		@Override
		public void start() {

		}

		@Override
		public void stop() {

		}

		@Override
		public void incrementCounter(@NonNull String s, long l) {

		}

		@Override
		public void incrementCounter(@NonNull String s) {

		}
	}

	/**
	 * Fans each call out to the wrappers of one trace name. start iterates the collection captured
	 * at creation, while stop and the counters look up the map's current entry for the name. After
	 * stop, the captured collection is empty, so a later start on the same object does nothing and
	 * the counter calls find no entry.
	 */
	private static class CompositeTrace implements TraceWrapper {
		private final Map<String, Collection<TraceWrapper>> traces;
		private final Pair<String, Collection<TraceWrapper>> key;

		public CompositeTrace(Pair<String, Collection<TraceWrapper>> key, Map<String, Collection<TraceWrapper>> traces) {
			this.traces = traces;
			this.key = key;
		}

		@Override
		public void start() {
			for (TraceWrapper wrapper : key.second) {
				wrapper.start();
			}
		}

		@Override
		public void stop() {
			// Each wrapper is stopped and then removed from the shared collection, and then the
			// name's entry is dropped; a second stop finds no entry and does nothing.
			Collection<TraceWrapper> wrappers = traces.get(key.first);
			if (wrappers != null) {
				Iterator<TraceWrapper> iterator = wrappers.iterator();
				while (iterator.hasNext()) {
					iterator.next().stop();
					iterator.remove();
				}
				traces.remove(key.first);
			}

		}

		@Override
		public void incrementCounter(@NonNull String s, long l) {
			// Counter updates reach only the wrappers still registered under the name; once the
			// trace is stopped they are ignored.
			Collection<TraceWrapper> wrappers = traces.get(key.first);
			if (wrappers != null) {
				for (TraceWrapper wrapper : wrappers) {
					wrapper.incrementCounter(s, l);
				}
			}
		}

		@Override
		public void incrementCounter(@NonNull String s) {
			Collection<TraceWrapper> wrappers = traces.get(key.first);
			if (wrappers != null) {
				for (TraceWrapper wrapper : wrappers) {
					wrapper.incrementCounter(s);
				}
			}
		}
	}
}
