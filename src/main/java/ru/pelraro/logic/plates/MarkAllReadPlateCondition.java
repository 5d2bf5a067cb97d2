/*
 * Condition that rejects a custom plate offering a mark-all-as-read button unless the main profile
 * uses HTTP transport. isSatisfied reads the main profile through CommonDataManager on every call,
 * so the answer follows profile changes, and events are ignored.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.presentation.EventsAcceptor;

public class MarkAllReadPlateCondition implements PlateCondition {

    private final CustomPlateInfo info;

    public MarkAllReadPlateCondition(CustomPlateInfo info) {
        this.info = info;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return isAvailable(context, info);
    }

    /**
     * Only HTTP skips the button scan; a missing profile gives a null type, which is not HTTP, so
     * a plate with a MARK_ALL_AS_READ button is rejected in that case too.
     */
    private boolean isAvailable(Context context, CustomPlateInfo customInfo) {
        MailboxProfile.TransportType transportType = getTransportType(context);
        if (transportType != MailboxProfile.TransportType.HTTP) {
            for (CustomPlateInfo.Button button : customInfo.getButtons()) {
                if (button.getPayload().getAction() == CustomPlateButtonAction.MARK_ALL_AS_READ) {
                    return false;
                }
            }
        }
        return true;
    }

    @Nullable
    private MailboxProfile.TransportType getTransportType(Context context) {
        MailboxProfile profile = CommonDataManager.getInstance(context).getMainProfile().getProfile();
        return profile != null ? profile.getTransportType() : null;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        //do nothing
    }
}
