/*
 * Pairs a source and target helper with a transfer operation and runs it with a cancellation
 * check, turning a missing operation into a Failure.
 */
package ru.pelraro.logic.shrink;

import android.database.sqlite.SQLiteOpenHelper;

public class TransferTask<T extends SQLiteOpenHelper> {
    private final T source;
    private final T target;
    private final Operation<TransferResult, T> operation;

    public TransferTask(T source, T target, Operation<TransferResult, T> operation) {
        this.source = source;
        this.target = target;
        this.operation = operation;
    }

    public TransferResult run(CancellationCheck cancellationCheck) {
        if (operation == null) {
            NullPointerException e = new NullPointerException("Transfer is not supplied");
            // The TransferException carries NullPointerException.class, so DBShrinkHelper reports
            // TRANSFER_ERROR with that class name.
            return new TransferResult.Failure(new TransferException(e.getClass(), e));
        }
        return operation.apply(source, target, cancellationCheck);
    }
}
