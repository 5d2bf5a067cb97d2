/*
 * Merges the messages of one folder, identified by a Long id, through an observable merger.
 * createMerger picks ObservableScheduleMessagesMerger for the outbox. For any other folder it
 * picks ObservableMessagesMerger, bounded by the params' fromId and toId. It keeps the merger it
 * chose so that getPendingItems can report that merger's events.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentMerger;

public class MergeMessages extends MergeMailItems<Long> {

    /**
     * Set only by createMerger; getPendingItems throws NullPointerException if it is called before
     * that.
     */
    private ObservableMessagesMerger messageMerger;

    public MergeMessages(Context context, ContainerParams<Long> params) {
        super(context, params);
    }

    @Override
    protected ContentMerger.MergeAdapter<String, MailMessage> createMerger(Dao<MailMessage, Integer> dao) {
        final Dao<MailThreadRepresentation, Integer> dao2 = getTypedDao(MailThreadRepresentation.class);
        final Dao<MailThread, Integer> dao3 = getTypedDao(MailThread.class);
        // The outbox merger is built without the fromId and toId bounds.
        if (MailBoxFolder.isOutbox(getParams().getContainerId())) {
            messageMerger = new ObservableScheduleMessagesMerger(dao, isAllAccounts(), dao2, dao3, getParams().getAccount(), getParams().getContainerId());
        } else {
            messageMerger = new ObservableMessagesMerger(dao, isAllAccounts(), dao2, dao3, getParams().getAccount(), getParams().getContainerId(), getParams().getFromId(), getParams().getToId());
        }

        return messageMerger;
    }

    @Override
    protected List<ItemEvent<MailMessage>> getPendingItems() {
        return messageMerger.getItems();
    }
}
