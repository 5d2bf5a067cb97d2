/*
 * Sorts a server list of mail items into messages, meta threads and threads. parse checks each
 * entry in a fixed order: an object with "base_message" becomes a message, one the meta thread
 * parser accepts becomes a MetaThread, and anything else is parsed as a MailThread. ParseResult
 * keeps one list per kind plus an all list in input order. The result field is replaced at the
 * start of each parse call and filled by parseItem, which relies on it being set.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.VisitableEntity;

public class MailThreadListParser {

	private final BaseMessageParser messageParser;
	private final MetaThreadParser metaThreadParser;
	private final MailThreadParser threadParser;
	private ParseResult result;

	public MailThreadListParser(String login, int maxLength) {
		messageParser = new BaseMessageParser(login, maxLength);
		metaThreadParser = new MetaThreadParser(login);
		threadParser = new MailThreadParser(login);
	}

	public ParseResult parse(JSONArray list) throws JSONException {
		result = new ParseResult();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			parseItem(item);
		}
		return result;
	}

	private void parseItem(JSONObject item) throws JSONException {
		// The base_message check runs first, so a wrapped message is never handed to the meta
		// thread or thread parsers.
		if (messageParser.hasBaseMessage(item)) {
			MailMessage mailMessage = messageParser.parseMessage(item);
			result.addMessage(mailMessage);
		} else if (metaThreadParser.canParse(item)) {
			MetaThread metaThread = metaThreadParser.parseMetaThread(item);
			result.addMetaThread(metaThread);
		} else {
			MailThread mailThread = threadParser.parse(item);
			result.addThread(mailThread);
		}
	}

	public static class ParseResult {
		private final List<MailMessage> messages;
		private final List<MailThread> threads;
		private final List<MetaThread> metaThreads;
		/**
		 * Every entity added to a kind list is also appended here, so all keeps the original array
		 * order across kinds.
		 */
		private final List<VisitableEntity<?>> all;

		public ParseResult() {
			messages = new ArrayList<>();
			threads = new ArrayList<>();
			metaThreads = new ArrayList<>();
			all = new ArrayList<>();
		}

		public List<MailMessage> getMessages() {
			return messages;
		}

		public List<MailThread> getThreads() {
			return threads;
		}

		public List<MetaThread> getMetaThreads() {
			return metaThreads;
		}

		public List<VisitableEntity<?>> getAll() {
			return all;
		}

		private void addMessage(MailMessage message) {
			all.add(message);
			messages.add(message);
		}

		private void addThread(MailThread thread) {
			all.add(thread);
			threads.add(thread);
		}

		private void addMetaThread(MetaThread thread) {
			all.add(thread);
			metaThreads.add(thread);
		}
	}

	private static class BaseMessageParser extends MessageParser {
		/**
		 * Holds the wrapping item of the message currently being parsed.
		 */
		private JSONObject baseObject;

		private BaseMessageParser(String login, int maxLength) {
			super(login, maxLength);
		}

		private boolean hasBaseMessage(JSONObject item) {
			return item.has("base_message");
		}

		@Override
		public MailMessage parseMessage(JSONObject item) throws JSONException {
			// Stored before delegating, so any getMessageKey call made during parsing sees this
			// item's wrapper and not the previous one.
			baseObject = item;
			return super.parseMessage(item.getJSONObject("base_message"));
		}

		// The key is taken from the wrapping object, not from the inner "base_message".
		@Override
		protected String getMessageKey(JSONObject item) throws JSONException {
			return super.getMessageKey(baseObject);
		}
	}
}
