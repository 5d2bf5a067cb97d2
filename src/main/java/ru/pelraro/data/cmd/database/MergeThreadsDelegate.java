/*
 * Holds one SQL fragment, meant as a raw where on mail_thread, for finding threads that have lost
 * every representation.
 */
package ru.pelraro.data.cmd.database;

/**
 * Conditions shared by the thread merge and clean-up commands.
 */
public final class MergeThreadsDelegate {

    /**
     * Raw SQL over mail_thread matching the threads that no longer have a representation in any
     * folder.
     */
    public static final String EMPTY_THREADS_CONDITION =
            "NOT EXISTS (SELECT 1 FROM `mail_thread_representation` WHERE `mail_thread_representation`.`mail_thread` = `mail_thread`.`id`)";

    /**
     * Not instantiable; the class only carries the constant.
     */
    private MergeThreadsDelegate() {
    }
}
