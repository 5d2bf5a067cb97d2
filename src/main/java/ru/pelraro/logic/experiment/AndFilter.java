/*
 * Combines two filters so that both must accept; the second is not evaluated when the first
 * rejects.
 */
package ru.pelraro.logic.experiment;

class AndFilter implements Filter {

    private final Filter first;
    private final Filter second;

    public AndFilter(Filter left, Filter right) {
        this.first = left;
        this.second = right;
    }

    @Override
    public boolean accept() {
        return this.first.accept() && this.second.accept();
    }
}
