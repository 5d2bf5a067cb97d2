package ru.pelraro.data.cmd.database;

/**
 * Receives the item changes a sync merged into the database, framed by the start and the end of
 * the sync.
 */
public interface ChangesCache<T> extends ItemEvent.ItemListener<T> {

    void onSyncStarted();

    void onSyncFinished();
}
