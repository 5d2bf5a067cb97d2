/*
 * Exchanges two files through three renames and tries to undo partial work when a rename fails.
 * runSteps performs the renames in order, recording each successful one in a Transaction and
 * stopping at the first failure. replaceFile then has the transaction move the recorded steps
 * back, newest first, and deletes their files if any move back fails.
 */
package ru.pelraro.logic.shrink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileReplacer {

    /**
     * Заменяет файл по пути <tt>target</tt> на <tt>source</tt>. Работает транзакционно
     * @param source файл, который нужно поместить под путем target
     * @param target путь, по которому будет помещен <tt>source</tt>
     * @return {@code true} в случае успеха. {@code false} - в случае обнаружения ошибки.
     */
    public boolean replaceFile(String source, String target) {
        Transaction transaction = runSteps(source, target);

        if (transaction.isSuccessful()) {
            return true;
        }


        // allStepsSucceeded performs the undo itself: it moves recorded steps back newest first
        // and stops at the first failure. In that case rollback deletes both files of every
        // recorded step.
        if (!transaction.allStepsSucceeded()) {
            transaction.rollback();
        }

        return false;
    }

    protected List<FilePair> buildSteps(String source, String target) {
        // Temporary name beside the source. For source "a" and target "b" the steps are a to
        // a.bck, b to a, then a.bck to b, leaving the former b at a and the former a at b.
        String intermediate = source + ".bck";

        List<FilePair> actions = new ArrayList<>();

        actions.add(createStep(source, intermediate));

        actions.add(createStep(target, source));

        actions.add(createStep(intermediate, target));

        return actions;
    }

    protected FilePair createStep(String source, String target) {
        return new FilePair(source, target);
    }

    protected Transaction runSteps(String source, String target) {
        List<FilePair> steps = buildSteps(source, target);
        Transaction transaction = new Transaction();

        for (FilePair step : steps) {
            if (step.moveForward()) {
                transaction.addStep(step);
            } else {
                // Stops at the first failed rename. Only earlier renames are recorded, so undo
                // never touches the step that failed.
                return transaction.withResult(false);
            }
        }

        return transaction.withResult(true);
    }

    protected static class Transaction {

        private List<FilePair> steps = new ArrayList<FilePair>();
        private boolean successful;

        public Transaction withResult(boolean successful) {
            this.successful = successful;
            return this;
        }

        protected List<FilePair> getStepsReversed() {
            List<FilePair> reversedSteps = new ArrayList<>(steps);
            Collections.reverse(reversedSteps);
            return reversedSteps;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public void addStep(FilePair step) {
            steps.add(step);
        }

        public boolean allStepsSucceeded() {
            for (FilePair step : getStepsReversed()) {
                if (!step.moveBack()){
                    return false;
                }
            }
            return true;
        }

        public void rollback() {
            for (FilePair step : getStepsReversed()) {
                step.deleteBoth();
            }
        }

    }
}
