/*
 * Holds a callback's owner in a transient field, so the callback can be serialized and later
 * reattached, and forwards handle calls to an owner-derived handler only while an owner is
 * attached. Detached or deserialized instances have a null owner, so handle does nothing and
 * getOwnerOrThrow throws.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

import javax.annotation.CheckForNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DetachableCallback")
public abstract class DetachableCallback<T, C> implements Serializable, Detachable<T>, MailContentApi.CallbackHandler<C> {

	private final static Log log = Log.getLog(DetachableCallback.class);

	private static final long serialVersionUID = 5053442108203105419L;

	/**
	 * Transient, so after deserialization this is null until onAttach supplies an owner.
	 */
	private transient T owner;

	public DetachableCallback(T owner) {
		this.owner = owner;
	}

	@Override
	public void handle(MailContentApi.ValueConsumer<C> vc) {
		// While detached the consumer is never called, so the result is dropped rather than
		// queued.
		if (owner != null) {
			vc.call(getCallHandler(owner));
		}
	}

	@Override
	public void onAttach(T owner) {
		// Reattaching the same owner is allowed; a different owner while one is still attached
		// throws, so onDetach must come first.
		if (this.owner == null || this.owner == owner) {
			log.d("Set reference to owner " + owner + " for " + this);
			this.owner = owner;
		} else {
			throw new IllegalArgumentException(String.format("Previous owner (%s) hasn't been detached from %s!" +
						" Research why it happens (new owner is %s)", getDebugInfo(this.owner), this, getDebugInfo(owner)));
		}
	}

	@Override
	public void onDetach() {
		log.d("Clear refs owner = " + owner + " in " + this);
		owner = null;
	}

	@Override
	public final boolean isEmpty() {
		return owner == null;
	}

	protected String getDebugInfo(T owner) {
		return String.valueOf(owner);
	}

	@CheckForNull
	@Nullable
	public T getOwner() {
		return owner;
	}

	@NonNull
	public T getOwnerOrThrow() {
		// Fails fast with a message explaining that the owner is guaranteed only during access().
		if (owner == null) {
			throw createAccessNullPointerException("getOwnerOrThrow()");
		}
		return owner;
	}

	@NonNull
	protected NullPointerException createAccessNullPointerException(String method) {
		return new NullPointerException(String.format("Calling %s when listener is not attached." +
						" Such call is valid ONLY in access() method. Otherwise, presence of requested data is not guaranteed.", method));
	}

	@NonNull
	protected abstract C getCallHandler(@NonNull T owner);

}
