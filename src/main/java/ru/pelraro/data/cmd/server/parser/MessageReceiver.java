/*
 * Adapts MessageParser to the JsonParser contract. The constructor binds one MessageParser to a
 * folder and login, and both parse methods delegate to it. The constructor takes folder first,
 * while MessageParser takes login first.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;

public class MessageReceiver extends JsonParser {
    private MessageParser mapper;

    @Override
    public MailMessage parse(JSONObject message) throws JSONException {
        return parseMessage(message);
    }

    public MessageReceiver(int folder, String login) {
        this.mapper = new MessageParser(login, folder);
    }

    public MailMessage parseMessage(JSONObject jsonMessage) throws JSONException {
        return mapper.parseMessage(jsonMessage);
    }
}
