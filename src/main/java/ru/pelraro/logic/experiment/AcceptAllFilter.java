/*
 * Filter that accepts unconditionally; Experiment's builder uses it as the neutral starting
 * filter.
 */
package ru.pelraro.logic.experiment;

class AcceptAllFilter implements Filter {
    @Override
    public boolean accept() {
        return true;
    }
}
