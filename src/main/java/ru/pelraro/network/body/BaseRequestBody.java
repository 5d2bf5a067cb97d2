/*
 * Stores the StreamWrapper that subclasses pass to the visitor in accept; it stays null until
 * setContext runs.
 */
package ru.pelraro.network.body;

import ru.pelraro.network.StreamWrapper;

/**
 * Base for request bodies, holding the stream wrapper passed to visitors.
 */
public abstract class BaseRequestBody implements Body{
	private StreamWrapper context;

	public StreamWrapper getContext() {
		return context;
	}

	public void setContext(StreamWrapper context) {
		this.context = context;
	}
}
