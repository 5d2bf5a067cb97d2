/*
 * One clearing pass, which may fail on the database or be interrupted.
 */
package ru.pelraro.util.push;

import java.sql.SQLException;

/**
 * Deletes stored new-mail pushes and updates the notifications shown for them.
 */
public interface NotificationCleaner {
    void clear() throws SQLException, InterruptedException;
}
