/*
 * Command that removes the "com.my.mail" account named in RemoveAccountParams, through the
 * AccountManagerWrapper for the params' Context. It runs on the "IPC" executor. It passes no
 * callback or handler, so it returns null without observing whether the removal succeeded.
 */
package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Log;

public class RemoveAccountCmd extends Command {

	private static final Log log = Log.getLog(RemoveAccountCmd.class);

	public RemoveAccountCmd(RemoveAccountParams params) {
		super(params);
	}

	@Override
	protected Object onExecute(CommandContext context) {
		return removeAccount(context);
	}

	@NonNull
	@Override
	protected CodeExecutor selectCodeExecutor(CommandContext context) {
		return context.getExecutor("IPC");
	}

	protected Void removeAccount(CommandContext context) {
		RemoveAccountParams params = (RemoveAccountParams) getParams();
		// The Account is rebuilt from the name plus a fixed type, so it matches an existing
		// account only when both the name and the type agree.
		Account account = new Account(params.getAccountName(), "com.my.mail");
		AccountManagerWrapper wrapper = Authenticator.getAccountManagerWrapper(params.getContext());
		wrapper.removeAccount(account, (AccountManagerCallback) null, (Handler) null);
		return null;
	}

	/**
	 * Carries the Context used to look up the AccountManagerWrapper and the name of the account to
	 * remove.
	 */
	public static class RemoveAccountParams {
		private final Context context;
		private final String accountName;

		public RemoveAccountParams(Context context, String accountName) {
			this.context = context;
			this.accountName = accountName;
		}

		public Context getContext() {
			return context;
		}

		public String getAccountName() {
			return accountName;
		}
	}
}
