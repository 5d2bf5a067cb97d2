/*
 * Combines two filters so that either may accept; the second is evaluated only when the first
 * rejects.
 */
package ru.pelraro.logic.experiment;

class OrFilter implements Filter{
    private final Filter first;
    private final Filter second;

    public OrFilter(Filter left, Filter right) {
        this.first = left;
        this.second = right;
    }

    @Override
    public boolean accept() {
        return this.first.accept() || this.second.accept();
    }
}
