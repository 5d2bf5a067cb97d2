/*
 * Base for mail list fragments whose load result arrives as an ItemBatch; handleItems unwraps the
 * batch and passes only its items to the adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailItem;

public abstract class MailItemsFragment<T extends MailItem<?>, ID extends Serializable>
		extends AbstractMailItemsFragment<T, ID, ItemBatch<T>> {

	@Override
	protected void handleItems(ItemBatch<T> items) {
		getAdapter().setMailMessages(items.getItems());
	}
}
