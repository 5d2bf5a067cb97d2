/*
 * Fills a MassOperationsToolBar from a selection. The selection's config lists menu operations
 * plus one state operation, and a static table maps each operation to a cursor of actions with
 * their titles. The alternate flag takes a cursor's second action instead of its first. The
 * combined mute/unmute entry is resolved from the shown folder's push filter through the Listener.
 * The selection must already have been applied to a configuration, because until then getConfig
 * returns null.
 */
package ru.pelraro.ui.fragments.view.massoperations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.my.mail.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.fragments.mailbox.UiRole;

public class MassOperationsController {

    /**
     * Filled once when the class loads and only read afterwards; lookups copy the cursor, so the
     * shared positions never move. EDIT alone has two actions: entering edit mode, and the cancel
     * title for the alternate. MUTE_UNMUTE_NOTIFICATIONS and JUST_TEXT have no entry and are
     * handled before any lookup.
     */
    private static final Map<Configuration.MassOperation, CircularCursor<MassOperationAction>> OPERATIONS = new HashMap<>();
    
    static {
        OPERATIONS.put(Configuration.MassOperation.EDIT, CircularCursor.of(
                new MassOperationAction(UiRole.ENTER_EDIT_MODE, R.string.massive_operation_edit),
                new MassOperationAction(UiRole.EXIT_EDIT_MODE, R.string.cancel)
        ));
        OPERATIONS.put(Configuration.MassOperation.DELETE_ALL, CircularCursor.of(
                new MassOperationAction(UiRole.DELETE_ALL, R.string.massive_operation_delete_all)
        ));
        OPERATIONS.put(Configuration.MassOperation.SELECT_ALL, CircularCursor.of(
                new MassOperationAction(UiRole.SELECT_ALL, R.string.select_all)
        ));
        OPERATIONS.put(Configuration.MassOperation.MARK_ALL_READ, CircularCursor.of(
                new MassOperationAction(UiRole.MARK_ALL_READ, R.string.massive_operation_mark_all_read)
        ));
        OPERATIONS.put(Configuration.MassOperation.MUTE_NOTIFICATIONS, CircularCursor.of(
                new MassOperationAction(UiRole.MUTE_NOTIFICATIONS, R.string.massive_operation_mute)
        ));
        OPERATIONS.put(Configuration.MassOperation.UNMUTE_NOTIFICATIONS, CircularCursor.of(
                new MassOperationAction(UiRole.UNMUTE_NOTIFICATIONS, R.string.massive_operation_unmute)
        ));
    }

    private final Context context;
    /**
     * May be null; then mute/unmute entries are left out of the menu.
     */
    private final Listener filterProvider;

    public MassOperationsController(@NonNull Context context,
                                    Listener filterProvider) {
        this.context = context;
        this.filterProvider = filterProvider;
    }

    public void apply(@NonNull MassOperationsToolBar bar,
                      @NonNull MassOperationsSelection selection) {
        Configuration.MassOperationConfig config = selection.getConfig();
        MassOperationsToolBar.ActionsBuilder actionsBuilder = bar.startActions();
        // Menu items are added first, then the state button, then the selection's style.
        addOperations(actionsBuilder, config.getOperations(), selection.isAlternate(), selection.isDisabled());
        addStateOperation(actionsBuilder, config.getOperation(), selection);
        bar.applyStyle(selection);
    }

    private void addOperations(MassOperationsToolBar.ActionsBuilder actionsBuilder, List<Configuration.MassOperation> list,
                               boolean alternate, boolean disabled) {
        for (Configuration.MassOperation operation : list) {
            if (isMuteUnmute(operation)) {
                addMuteOperation(operation, alternate, disabled, actionsBuilder);
            } else {
                addOperation(operation, alternate, disabled, actionsBuilder);
            }
        }
    }

    private boolean isMuteUnmute(Configuration.MassOperation operation) {
        return Configuration.MassOperation.MUTE_UNMUTE_NOTIFICATIONS == operation;
    }

    private void addOperation(Configuration.MassOperation operation, boolean alternate, boolean disabled,
                              MassOperationsToolBar.ActionsBuilder actionsBuilder) {
        // Any operation reaching here must be in the table, or the lookup gives null.
        CircularCursor<MassOperationAction> cursor = OPERATIONS.get(operation).copy();
        // A fresh copy sits at position 0, so EDIT with alternate gives EXIT_EDIT_MODE with the
        // cancel title.
        MassOperationAction operationAction = alternate ? cursor.next() : cursor.current();
        actionsBuilder.addMenuItem(operationAction, disabled);
    }

    private void addMuteOperation(Configuration.MassOperation operation, boolean alternate, boolean disabled,
                                  MassOperationsToolBar.ActionsBuilder actionsBuilder) {
        // With no listener nothing is added.
        if (Configuration.MassOperation.MUTE_UNMUTE_NOTIFICATIONS == operation && filterProvider != null) {
            PushFilter filter = filterProvider.getFolderPushFilter();
            if (filter != null) {
                // A filter whose state is true gives the MUTE_NOTIFICATIONS entry, and false gives
                // UNMUTE_NOTIFICATIONS.
                addOperation(filter.getState() ? Configuration.MassOperation.MUTE_NOTIFICATIONS
                                : Configuration.MassOperation.UNMUTE_NOTIFICATIONS,
                        alternate, disabled, actionsBuilder);
            } else {
                // With no filter yet, the entry is left out of this pass and only appears on a
                // later apply once the listener returns a filter.
                filterProvider.update();
            }
        }
    }

    private void addStateOperation(MassOperationsToolBar.ActionsBuilder actionsBuilder,
                                   Configuration.MassOperation state, MassOperationsSelection preffs) {
        if (state == Configuration.MassOperation.JUST_TEXT) {
            // JUST_TEXT shows a fixed title instead of a button.
            actionsBuilder.setTitle(getString(R.string.massive_operation_no_unread));
        } else {
            CircularCursor<MassOperationAction> cursor = OPERATIONS.get(state).copy();
            // Same lookup rule as for menu items; a state missing from the table gives null here.
            MassOperationAction operationAction = preffs.isAlternate() ? cursor.next() : cursor.current();
            if (preffs.isDisabled()) {
                // A disabled selection keeps the same action but shows it as a disabled button.
                actionsBuilder.setDisabledButton(operationAction);
            } else {
                actionsBuilder.setButton(operationAction);
            }
        }
    }

    private String getString(@StringRes int action) {
        // Strings come from the application context's resources.
        return context.getApplicationContext().getResources().getString(action);
    }

    /**
     * Gives the push filter of the shown folder; told when the folder has none yet, so it can
     * start watching the filters.
     */
    public interface Listener {
        PushFilter getFolderPushFilter();

        /**
         * Called only when getFolderPushFilter returned null during a mute/unmute lookup.
         */
        void update();
    }
}
