package ru.pelraro.logic.experiment;

/**
 * Accepts when either filter accepts. If the first one accepts, the second is never evaluated.
 */
class OrFilter implements Filter2{
    private final Filter2 first;
    private final Filter2 second;

    public OrFilter(Filter2 left, Filter2 right) {
        this.first = left;
        this.second = right;
    }

    @Override
    public boolean accept() {
        return this.first.accept() || this.second.accept();
    }
}
