/*
 * Mail items event whose results are batches of one item type. Results are copied through a holder
 * strategy that wraps the item strategy given by the subclass.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.logic.copy.CopyStrategy;
import ru.pelraro.logic.copy.MailItemsHolderStrategy;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;

public abstract class ConcreteMailItemsEvent<T extends MailItem<?>, ID extends Serializable> extends MailItemsEvent<T, ID, ItemBatch<T>> {

	private static final long serialVersionUID = 836509423375398601L;

	/**
	 * The same params object is also passed to the base constructor and is returned by getParams.
	 */
	private final Params<ID> mParams;

	public ConcreteMailItemsEvent(final TypedMailboxFragment target, MailItemsEvent.Params<ID> params, CopyStrategy<T> strategy) {
		super(target, params, new MailItemsHolderStrategy<>(strategy));
		mParams = params;
	}

	@Override
	protected Params<ID> getParams() {
		return mParams;
	}

	@Override
	protected void updateList(ResultListener<ItemBatch<T>> receiver, ItemBatch<T> result) {
		// The count is the number of items in the batch: a batch of 15 messages is reported with
		// 15.
		receiver.onResult(result, result.getItems().size());
	}

	@Override
	protected void clearList(ResultListener<ItemBatch<T>> receiver) {
		// Clearing sends a batch built on a new empty list, with a count of 0.
		receiver.onResult(new ItemBatch<>(new ArrayList<T>()), 0);
	}
}
