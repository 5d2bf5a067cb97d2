/*
 * Accepts only when the stored segment name equals "my_com" exactly, case-sensitively; a null name
 * is rejected.
 */
package ru.pelraro.logic.experiment;

class DomainFilter implements Filter {
    private final String segmentName;

    public DomainFilter(String segmentName) {
        this.segmentName = segmentName;
    }

    @Override
    public boolean accept() {
        return "my_com".equals(segmentName);
    }
}
