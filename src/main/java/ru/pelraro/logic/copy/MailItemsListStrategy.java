/*
 * List strategy for visitable mail items that applies MailItemStrategy to each element. Its text
 * form gives only the size, for example "mailItemsSize = 3".
 */
package ru.pelraro.logic.copy;

import java.util.List;

import ru.pelraro.logic.content.VisitableEntity;

public class MailItemsListStrategy extends ListCopyStrategy<VisitableEntity<?>> {

    public MailItemsListStrategy() {
        super(new MailItemStrategy());
    }

    @Override
    public String listToString(List<VisitableEntity<?>> l) {
        return "mailItemsSize = " + l.size();
    }
}
