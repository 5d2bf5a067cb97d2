/*
 * Drives background prefetching through a stack of PrefetcherState objects whose top is the active
 * state. Each public request wraps a callback in a StateAction and applies it to the top state,
 * which may push, pop or replace states through the StateContainer methods; when the top changes,
 * startCommand builds and runs that state's command. Battery, network and connection quality are
 * held here and read by states through PrefetchConditions, and a change cancels the running
 * command and restarts it for the current top. A finished command re-enters the top state through
 * prefetchFolder, which chains the next step.
 */
package ru.pelraro.logic.prefetch;

import android.content.Context;
import android.support.annotation.Keep;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logLevel = Level.D, logTag = "ContentPrefetcher")
public class Prefetcher implements StateContainer, PrefetchConditions {

    private final static Log LOG = Log.getLog(Prefetcher.class);

    /**
     * The first element is the top; pop refills an emptied stack with an idle state, so after
     * construction it is not left empty.
     */
    private final Deque<PrefetcherState> stateStack = new ArrayDeque<>();

    private final Context context;
    private final CommonDataManager dataManager;
    private final RequestArbiter arbiter;

    /**
     * Handle and command of the single running prefetch; both are null when nothing runs.
     */
    private CommandResultFuture activeHandle;
    private PrefetchCommand activeCommand;

    private BatteryStateReceiver.BatteryState batteryState;
    private NetworkStateReceiver.NetworkState networkState;
    private ConnectionQuality connectionQuality;

	public Prefetcher(Context context, CommonDataManager dataManager, BatteryStateReceiver.BatteryState batteryState,
			NetworkStateReceiver.NetworkState networkState, ConnectionQuality connectionQuality, RequestArbiter arbiter) {
        if (dataManager == null) {
            throw new IllegalArgumentException("dataManager == null");
        }
		this.context = context;
		this.arbiter = arbiter;
		LOG.d("Prefetcher()");
		this.batteryState = batteryState;
		this.networkState = networkState;
		this.connectionQuality = connectionQuality;
        this.dataManager = dataManager;
        pushInitialState();
		LOG.d("Prefetcher() end");
	}

    /**
     * Valid only on an empty stack, which holds only during construction.
     */
    private void pushInitialState() {
        if (!stateStack.isEmpty()) {
            throw new IllegalStateException();
        }
        stateStack.push(new IdlePrefetcherState(this, dataManager));
    }

    public CommonDataManager getDataManager() {
        return dataManager;
    }

	/**
	 * Unlike most request methods this does not cancel first, so a command already in flight keeps
	 * running.
	 */
	public void prefetchFolder(final MailboxContext mailboxContext) {
		transition(new StateAction() {
			@Override
			public void apply(PrefetcherState state) {
				state.onPrefetchRequested(mailboxContext);
			}
		});
	}

    public void prefetchWithMode(final MailboxContext mailboxContext){
        applyStateChange(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.onPrefetchStarted(mailboxContext, resolveMode(mailboxContext));
            }
        });
    }

    public void prefetchWithDelay(final MailboxContext mailboxContext, final long delay){
        applyStateChange(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.onPrefetchScheduled(mailboxContext, delay, resolveMode(mailboxContext));
            }
        });
    }

    public void prefetchThreads(final MailboxContext mailboxContext) {
        applyStateChange(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.onPrefetchFinished(mailboxContext, resolveMode(mailboxContext));
            }
        });
    }

    public void prefetchThread(final MailboxContext mailboxContext, final String threadId){
        applyStateChange(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.pushLink(mailboxContext, threadId);
            }
        });
    }

    public void prefetchPush(final MailboxContext mailboxContext, final NewMailPush push) {
        applyStateChange(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.pushNewMailState(mailboxContext, push);
            }
        });
    }

    public void prefetchBody(final MailboxContext mailboxContext, final String messageId) {
        applyStateChange(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.pushQueue(mailboxContext, messageId);
            }
        });
    }

	/**
	 * Only a real change restarts work: the running command is cancelled, and the top state's
	 * command is started again under the new battery state, which may fail isReady and start
	 * nothing.
	 */
	public void setBatteryState(BatteryStateReceiver.BatteryState batteryState) {
		if (this.batteryState != batteryState) {
            cancelCommand();
			this.batteryState = batteryState;
            startCommand(stateStack.peek());
		}
	}

    public void setNetworkState(NetworkStateReceiver.NetworkState networkState) {
        if (this.networkState != networkState) {
            cancelCommand();
            this.networkState = networkState;
            startCommand(stateStack.peek());
        }
    }

    public void setConnectionQuality(ConnectionQuality connectionQuality) {
        if (this.connectionQuality != connectionQuality) {
            cancelCommand();
            this.connectionQuality = connectionQuality;
            startCommand(stateStack.peek());
        }
    }

    /**
     * Cancels through the handle before asking the top state to pop this mailbox.
     */
    public void cancelAndPrefetch(final MailboxContext mailboxContext) {
        cancelRunning();
        transition(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.popMailbox(mailboxContext);
            }
        });
    }

    public void prefetchContent(final MailboxContext mailboxContext) {
        applyStateChange(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.pushContext(context, mailboxContext);
            }
        });
    }

    public void prefetchSnippets(final MailboxContext mailboxContext, final List<String> messagesId) {
        applyStateChange(new StateAction() {
            @Override
            public void apply(PrefetcherState state) {
                state.pushMessages(context, mailboxContext, messagesId);
            }
        });
    }

    /**
     * Cancels the running prefetch and swaps the top for a fresh idle state without starting any
     * command.
     */
    public void prefetchFresh(MailboxContext context) {
        cancelRunning();
        replaceTop(new IdlePrefetcherState(this, dataManager));
    }

    /**
     * Calls cancelAll on the command itself, so unlike cancelRunning it works even when no handle
     * was stored.
     */
    private void cancelCommand() {
        if (activeCommand != null) {
            activeCommand.cancelAll();
            activeCommand = null;
            activeHandle = null;
        }
    }

    /**
     * Acts only when both command and handle are set, and cancels through the handle.
     */
    private void cancelRunning() {
        if (activeCommand != null && activeHandle != null) {
            activeHandle.cancel();
            activeCommand = null;
            activeHandle = null;
        }
    }

    /**
     * The old command is cancelled before the state reacts, so it is stopped before any new one
     * can start.
     */
    private void applyStateChange(StateAction action) {
        cancelCommand();
        transition(action);
    }

    private void transition(StateAction action) {
        PrefetcherState oldState = stateStack.peek();
        action.apply(stateStack.peek());
        PrefetcherState currentState = stateStack.peek();
        LOG.d("Switch from " + oldState.getClass().getSimpleName() + " to " + currentState.getClass().getSimpleName());
        // The comparison uses equals, so a state that only changes itself, or is replaced by an
        // equal state, starts no new command.
        if (!oldState.equals(currentState)) {
            startCommand(currentState);
        }
	}

	private void startCommand(final PrefetcherState state) {
		// Nothing runs without a main profile or while the state's isReady rejects the current
		// battery, network and quality conditions; a null command also starts nothing.
		if (hasActiveAccount() && state.isReady(this)) {
			final PrefetchCommand command = state.createCommand();
			if (command != null) {
                activeCommand = command;
                // Runs at low priority through the arbiter; the completion callback runs on the
                // main thread executor.
                activeHandle = command.execute(arbiter, Priority.LOW).observe(Dispatchers.mainThreadExecutor(), new CommandCallback<Object>(){
					@Override
					public void onComplete() {
						// A completion for a state that is no longer on top is ignored, so a stale
						// command cannot clear a newer command's fields or restart the chain.
						if (state == stateStack.peek()) {
                            activeCommand = null;
                            activeHandle = null;
                            // Re-enters the top state with a prefetch request so the next step for
                            // the same mailbox starts.
                            prefetchFolder(state.getMailBoxContext());
						}
                    }
                });
			}
		}
	}

    @Override
    public void replaceTop(PrefetcherState newState) {
        stateStack.removeFirst();
        stateStack.addFirst(newState);
    }

    @Override
    public void pop(MailboxContext mailboxContext) {
        // When the last state is removed an idle state takes its place; the mailbox argument does
        // not affect which state is removed.
        stateStack.removeFirst();
        if (stateStack.isEmpty()) {
            push(new IdlePrefetcherState(this, dataManager));
        }
    }

    @Override
    public void push(PrefetcherState state) {
        stateStack.addFirst(state);
    }

    public Mode resolveMode(MailboxContext mailboxContext) {
        // THREAD requires both the profile preference and the folder to allow threads. For
        // example, thread mode enabled for the profile in a folder without thread support gives
        // MAIL.
        boolean isThreadMode = ThreadPreferenceActivity.isThreadModeEnabled(context, mailboxContext.getProfile())
                && MailBoxFolder.isThreadEnabled(mailboxContext.getAccountId());
        return isThreadMode ? Mode.THREAD : Mode.MAIL;
    }

    @Override
    public BatteryStateReceiver.BatteryState getBatteryState() {
		return batteryState;
    }

    @Override
    public NetworkStateReceiver.NetworkState getNetworkState() {
		return networkState;
    }

    @Override
    public ConnectionQuality getConnectionQuality() {
        return connectionQuality;
    }

    @Override
	public BaseSettingsActivity.PrefetchAttach getPrefetchAttach() {
		return SettingsActivity.getPrefetchAttach(context);
	}

    private boolean hasActiveAccount() {
        return getDataManager().getMainProfile().getProfile() != null;
    }

    @Keep
    boolean isIdle() {
        PrefetcherState currentState = stateStack.peek();
        return currentState == null || currentState instanceof IdlePrefetcherState;
    }

    /**
     * Deferred call into a state, so transition can compare the top before and after it runs.
     */
    interface StateAction {
        void apply(PrefetcherState state);
    }
}
