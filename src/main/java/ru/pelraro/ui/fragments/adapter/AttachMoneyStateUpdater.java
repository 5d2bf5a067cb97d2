/*
 * Marks one money attachment in an adapter's list as pending cancellation and then refreshes the
 * whole list.
 */
package ru.pelraro.ui.fragments.adapter;

import java.util.List;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.AttachMoneyItem;

public class AttachMoneyStateUpdater {

    /**
     * A null id throws at once. If no item matches, the list stays unchanged, but the adapter is
     * still notified.
     */
    public void cancelMoneyAttach(BaseAttachAdapter adapter, String moneyAttachId) {
        if(moneyAttachId == null) {
            throw new IllegalArgumentException("argument moneyAttachId must be not null");
        }
        List attachList = adapter.getItems();
        for(int i = 0; i < attachList.size(); i++){
            Class<AttachMoneyItem> someClass = AttachMoneyItem.class;
            AttachListItem attachListItem = (AttachListItem) attachList.get(i);
            // Exact class match, so subclasses of AttachMoneyItem are skipped.
            if(someClass.equals(attachListItem.getClass())) {
                AttachMoneyItem attach = (AttachMoneyItem) attachListItem;
                if (moneyAttachId.equals(attach.getId())) {
                    // The builder copies the existing item and changes only its state. The loop
                    // stops at the first match, so any later item with the same id stays
                    // untouched.
                    attachList.set(i, new AttachMoneyItem.Builder(attach).setState(AttachMoney.State.TO_CANCEL).build());
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
