/*
 * Gives a serializable yes-or-no answer on single detach. True and False are fixed answers, each
 * with its own serialVersionUID, so the choice can be saved with state and read back unchanged.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * Whether a watched callback is dropped after its first detach rather than attached again.
 */
public interface SingleDetach extends Serializable {

    boolean isSingleDetach();

    class True implements SingleDetach {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isSingleDetach() {
            return true;
        }
    }

    class False implements SingleDetach {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isSingleDetach() {
            return false;
        }
    }
}
