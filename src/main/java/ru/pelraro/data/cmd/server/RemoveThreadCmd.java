/*
 * Removes threads through the api/v1/m/threads/remove path with thread post parameters, authorized
 * as TORNADO_MPOP and logged at debug level under the RemoveThread tag.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = RemoveThreadCmd.LOG_TAG, logLevel = Level.D)
@ParamNames(names = {"api", "v1", "m", "threads", "remove"})
public class RemoveThreadCmd extends BaseThreadCommand<ThreadPostBaseParams> {

	static final String LOG_TAG = "RemoveThread";

	public RemoveThreadCmd(Context context, ThreadPostBaseParams params) {
		super(context, params);
	}

	@Override
	protected MailAuthorizationApiType getAuthorizationApiType() {
		return MailAuthorizationApiType.TORNADO_MPOP;
	}
}
