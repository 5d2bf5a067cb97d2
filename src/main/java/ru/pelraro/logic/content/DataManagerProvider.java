/*
 * Supplies the mail content API instance through a single getter.
 */
package ru.pelraro.logic.content;

public interface DataManagerProvider {
    MailContentApi getDataManager();
}
