/*
 * Contract for observers that filter a listener's values through wrap, replay them through notify,
 * and forget them through clear.
 */
package ru.pelraro.logic.changes;

import ru.pelraro.util.log.Log;

public interface Observer<L> {

    void notify(Log log, L listener);

    L wrap(Log log, L listener);

    void clear(Log log);

}
