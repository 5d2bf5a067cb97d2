/*
 * Gives a serializable yes-or-no answer on recovery. True and False are fixed answers, each with
 * its own serialVersionUID, so the choice survives being saved into state and read back.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * Whether an event is kept over a saved instance state and run again once access is restored.
 */
public interface Recoverable extends Serializable {

    boolean isRecoverable();

    class True implements Recoverable {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isRecoverable() {
            return true;
        }
    }

    class False implements Recoverable {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isRecoverable() {
            return false;
        }
    }
}
