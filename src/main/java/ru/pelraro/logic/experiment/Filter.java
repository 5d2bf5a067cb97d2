/*
 * Package-private check that takes no arguments and answers yes or no.
 */
package ru.pelraro.logic.experiment;

/**
 * A single yes or no condition for an experiment.
 */
interface Filter {
    boolean accept();
}
