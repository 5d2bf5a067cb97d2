/*
 * Adds no behaviour of its own: which mark is written depends only on the MarkOperation carried by
 * the params.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;

/**
 * Flags the selected threads: the mark work of MarkThreadsDbCmd with the FLAG_SET operation of the
 * params.
 */
public class MarkFlagThreadsDbCmd extends MarkThreadsDbCmd {

    public MarkFlagThreadsDbCmd(Context context, MarkParams params) {
        super(context, params);
    }
}
