/*
 * Supplies a fixed account type string for server configuration.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.serverapi.ServerConfig;

public class MailAccountTypeProvider implements ServerConfig {

	@Override
	public String getAccountType() {
		return "com.my.mail";
	}

}
