package ru.pelraro.util;

import ru.pelraro.data.cmd.database.DaoFactory;
import ru.pelraro.data.cmd.database.MailEntityStorage;

/**
 * Chooses the storage that database commands keep mail entity references in (see
 * ReferenceTableDaoFactory); StateKeeper.getDaoFactory() gives the current one.
 */
public interface AccountSettings {

    MailEntityStorage createDao(DaoFactory daoProvider);

    default MailEntityStorage createMailEntityStorage(DaoFactory daoProvider) {
        return createDao(daoProvider);
    }

    default MailEntityStorage createEntityStorage(DaoFactory daoProvider) {
        return createDao(daoProvider);
    }

    default MailEntityStorage getEntityStorage(DaoFactory daoProvider) {
        return createDao(daoProvider);
    }

    default MailEntityStorage getMailEntityStorage(DaoFactory daoProvider) {
        return createDao(daoProvider);
    }
}
