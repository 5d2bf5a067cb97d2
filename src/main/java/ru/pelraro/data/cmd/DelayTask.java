/*
 * Command that blocks a "SYNC" executor thread for a time derived from its Long parameter and ends
 * early when cancelled. The wait uses a one-count latch that onCancelled releases. Identity-based
 * equals and hashCode keep each instance distinct, and the reuse policy ties the command to
 * SyncCacheController.
 */
package ru.pelraro.data.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.SyncCacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DelayTask")
public class DelayTask extends Command {

	private static final Log log = Log.getLog(DelayTask.class);

	private final CountDownLatch latch = new CountDownLatch(1);

	public DelayTask(Long params) {
		super(params);
	}

	@Override
	@NonNull
	protected CodeExecutor selectCodeExecutor(CommandContext context) {
		return context.getExecutor("SYNC");
	}

	@Override
	protected Object onExecute(CommandContext context) {
		return runDelay(context);
	}

	@NonNull
	@Override
	protected ReusePolicy getReusePolicy() {
		return new ReusePolicy.SelfReusePolicy(this, SyncCacheController.class);
	}

	protected Void runDelay(CommandContext context) {
		log.d("Delay task started");
		try {
			// The parameter is divided by 1000 with integer division, then two is added, and the
			// result is used as seconds. For example, 3500 gives 3500/1000 + 2 = 5 seconds.
			latch.await(((Long) getParams()) / 1000 + 2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// An interrupt ends the wait early and is only logged. The command still completes
			// with a null result.
			log.d("Delay task unexpectedly interrupted");
		}
		log.d("Delay task completed");
		return null;
	}

	@Override
	public void onCancelled() {
		log.d("Delay task cancel");
		// Releasing the latch wakes a running await at once. If this runs before runDelay starts,
		// the later await returns immediately because the count is already zero.
		latch.countDown();
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}
}
