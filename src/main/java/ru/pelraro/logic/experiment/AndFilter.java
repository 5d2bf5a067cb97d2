package ru.pelraro.logic.experiment;

/**
 * Accepts only when both filters accept. If the first one rejects, the second is never evaluated.
 */
class AndFilter implements Filter2 {

    private final Filter2 first;
    private final Filter2 second;

    public AndFilter(Filter2 left, Filter2 right) {
        this.first = left;
        this.second = right;
    }

    @Override
    public boolean accept() {
        return this.first.accept() && this.second.accept();
    }
}
