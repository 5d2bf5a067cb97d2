/*
 * Position converter that gives mail messages a sort key based on their send date.
 */
package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.VisitableEntity;

public class StrategyPositionConverterImpl extends StrategyItemFactory {

    @Override
    public AdapterPositionInfo<?> create(StrategyPositionConverter.KeyProvider adapter, int visualPos,
                                         int physicalPos, Comparable id) {
        // Only physical position 0 is inspected. When the item at visualPos is a MailMessage it
        // gets a SendDateSortKey; anything else goes to the superclass. The adapter must be a
        // BaseMailMessagesAdapter, or the cast throws.
        if (physicalPos == 0) {
            VisitableEntity object = ((BaseMailMessagesAdapter) adapter.getAdapter()).getItem(visualPos);
            if (object instanceof MailMessage) {
                return new SendDateSortKey<>(visualPos, physicalPos, id, ((MailMessage) object).getSendDate());
            }
        }
        return super.create(adapter, visualPos, physicalPos, id);
    }
}
