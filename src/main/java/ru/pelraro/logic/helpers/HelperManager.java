package ru.pelraro.logic.helpers;

import ru.pelraro.logic.content.MailboxContext;

/**
 * Tracks helper show and close state per account and syncs it with the server.
 */
public interface HelperManager {

    /**
     * Добавить слушатель на событие закрытия/показа хэлпера.
     *
     * @param id       Id хэлпера
     * @param listener Слушатель
     */
    void addListener(int id, HelperListener listener);

    /**
     * Получить состояние хэлпера для аккаунта. null - хэлпер ещё не показывался.
     *
     * @param mailboxContext Контекст аккаунта
     * @param id             Id хэлпера
     * @return Состояние, либо null
     */
    HelperState getHelperState(MailboxContext mailboxContext, int id);

    /**
     * Обновить информацию о хэлпере.
     *
     * @param context Контекст аккаунта
     * @param update  Информация о хэлпере.
     */
    void updateHelper(MailboxContext context, HelperStateChange update);

    /**
     * Обновить информацию о хэлпере.
     * Коллбек вернёт результат синхронизации состояния с сервером.
     *
     * @param context  Контекст аккаунта
     * @param update   Информация о хэлпере.
     * @param callback Коллбек
     */
    void updateHelper(MailboxContext context, HelperStateChange update, HelperCallback callback);

    /**
     * Загрузить состояние хэлперов для аккаунта.
     *
     * @param context Контекст аккаунта
     */
    void loadHelpers(MailboxContext context);

    /**
     * Tells the caller whether the server save succeeded.
     */
    interface HelperCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Слушатель событий хэлпера: onHelperShown вызывается после обновления состояния хэлпера,
     * onHelperClosed - после загрузки состояний хэлперов.
     */
    interface HelperListener {
        void onHelperShown(MailboxContext context, HelperState state);

        void onHelperClosed(MailboxContext context, HelperState state);
    }



}
