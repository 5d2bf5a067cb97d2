/*
 * Base of the prefetch state machine. Each state holds the shared StateContainer, the
 * CommonDataManager and one mailbox context, and supplies its command through createCommand. It
 * reacts to request, schedule, start and finish events by placing another state in the container.
 * pushState replaces the top entry, popState adds a state on top, and popMailbox removes by
 * mailbox. Readiness starts from a HIGH battery check that subclasses may tighten with a
 * connection quality check.
 */
package ru.pelraro.logic.prefetch;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.List;

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logLevel = Level.D, logTag = "PrefetcherState")
public abstract class PrefetcherState {

	private static final Log log = Log.getLog(PrefetcherState.class);

	private final StateContainer stateContainer;
	private final CommonDataManager dataManager;
	private final MailboxContext mailBoxContext;

	public PrefetcherState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext) {
		this.stateContainer = stateContainer;
		this.dataManager = dataManager;
		mailBoxContext = mailboxContext;
	}

	StateContainer getStateContainer() {
		return stateContainer;
	}

	CommonDataManager getDataManager() {
		return dataManager;
	}

	/**
	 * Logs the battery state at verbose level, then accepts only HIGH. Any other value makes the
	 * state not ready.
	 */
	boolean isReady(PrefetchConditions prefetchConditions) {
		log.v("isReady BatteryState: " + prefetchConditions.getBatteryState());
		return prefetchConditions.getBatteryState() == BatteryStateReceiver.BatteryState.HIGH;
	}

	/**
	 * Only GOOD and EXCELLENT pass. POOR, MODERATE, UNKNOWN and null all return false.
	 */
	boolean isGoodConnectionQuality(ConnectionQuality quality) {
		log.v("isGoodConnectionQuality ConnectionQuality: " + quality);
		return quality == ConnectionQuality.GOOD || quality == ConnectionQuality.EXCELLENT;
	}

	/**
	 * Nullable because the idle state returns null, so a caller must handle having no command.
	 */
	@Nullable
	abstract PrefetchCommand createCommand();

	abstract void onPrefetchRequested(MailboxContext mailboxContext);

	abstract void onPrefetchScheduled(MailboxContext mailboxContext, long retryTime, StateContainer.Mode requestMode);

	abstract void onPrefetchStarted(MailboxContext mailboxContext, StateContainer.Mode requestMode);

	abstract void onPrefetchFinished(MailboxContext mailboxContext, StateContainer.Mode requestMode);

	/**
	 * Reads both the setting and the network state from the container, not from
	 * PrefetchConditions. A value outside the three cases throws IllegalStateException.
	 */
	boolean isPrefetchAllowed() {
		switch (getStateContainer().getPrefetchAttach()) {
			case ALWAYS:
				return true;
			case WIFI:
				return getStateContainer().getNetworkState() == NetworkStateReceiver.NetworkState.WIFI;
			case NEVER:
				return false;
			default:
				throw new IllegalStateException();
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	public MailboxContext getMailBoxContext() {
		return mailBoxContext;
	}

	/**
	 * Hands the state to the container's replaceTop, swapping it in for the current top entry.
	 */
	void pushState(PrefetcherState state) {
		stateContainer.replaceTop(state);
	}

	/**
	 * Removal is keyed by the mailbox context passed in, not by this state's own context.
	 */
	void popMailbox(MailboxContext mailboxContext) {
		stateContainer.pop(mailboxContext);
	}

	/**
	 * Adds the state through the container's push, leaving the current top beneath it. Only
	 * pushNewMailState and pushMessages call it.
	 */
	private void popState(PrefetcherState state) {
		stateContainer.push(state);
	}

	void pushNewMailState(MailboxContext mailboxContext, NewMailPush newMailPush) {
		// Puts the new-mail state on top of the current one. IdlePrefetcherState overrides this to
		// replace itself instead.
		popState(new NewMailPrefetcherState(getStateContainer(), getDataManager(), mailboxContext, newMailPush));
	}

	void pushQueue(MailboxContext mailboxContext, String queueName) {
		// The queue name becomes the query of the QueuePrefetcherState.
		pushState(new QueuePrefetcherState(getStateContainer(), getDataManager(), mailboxContext, queueName));
	}

	void pushLink(MailboxContext mailboxContext, String linkId) {
		// The link id is passed where LinkPrefetcherState expects a folder name.
		pushState(new LinkPrefetcherState(getStateContainer(), getDataManager(), mailboxContext, linkId));
	}

	void pushIdle(MailboxContext mailboxContext) {
		// The mailbox context argument is not used, since the idle state carries none.
		pushState(new IdlePrefetcherState(getStateContainer(), getDataManager()));
	}

	void pushContext(Context context, MailboxContext mailboxContext) {
		pushState(new ContextPrefetcherState(getStateContainer(), getDataManager(), context, mailboxContext));
	}

	void pushMessages(Context context, MailboxContext mailboxContext, List<String> messageIds) {
		// Stacks the messages state on top instead of replacing the top, like pushNewMailState.
		popState(new MessagesPrefetcherState(getStateContainer(), getDataManager(), mailboxContext, context, messageIds));
	}
}
