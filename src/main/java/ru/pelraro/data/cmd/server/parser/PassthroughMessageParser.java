/*
 * Its parseMessage override only delegates to MessageParser, so JSON object messages are parsed
 * exactly as the parent does for the given account and type.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;

public class PassthroughMessageParser extends MessageParser {

    public PassthroughMessageParser(String accountName, int type) {
        super(accountName, type);
    }

    @Override
    public MailMessage parseMessage(final JSONObject object) throws JSONException {
        return super.parseMessage(object);
    }

}
