/*
 * Creates the commands that read the full helper state map and write one back, the write yielding
 * a Boolean.
 */
package ru.pelraro.logic.helpers;

import android.util.SparseArray;

import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;

public interface HelpersStorage {
    Command<String, Map<String, SparseArray<HelperState>>> createReadCommand();

    Command<?, Boolean> createWriteCommand(Map<String, SparseArray<HelperState>> helperStates);
}
