/*
 * Reader activity that shows the message's list as a FolderMailboxFragment for the header's
 * folder; for example, folder 7 shows folder 7's list.
 */
package ru.pelraro.ui;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.AbstractMailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.FolderMailboxFragment;
import ru.pelraro.ui.readmail.ReadActivity;

public class CommonReadActivity extends ReadActivity {

    @Override
    protected AbstractMailItemsFragment getViewIntent(HeaderInfo headerInfo) {
        return FolderMailboxFragment.newInstance(headerInfo.getFolderId());
    }
}
