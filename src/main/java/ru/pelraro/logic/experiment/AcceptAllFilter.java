package ru.pelraro.logic.experiment;

/**
 * This neutral filter is used as a placeholder in Experiment.BuilderImpl.
 */
class AcceptAllFilter implements Filter2 {
    @Override
    public boolean accept() {
        return true;
    }
}
