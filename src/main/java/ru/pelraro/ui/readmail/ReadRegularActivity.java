/*
 * Reading screen for an ordinary folder; its mail list fragment shows the folder whose id the
 * given header carries.
 */
package ru.pelraro.ui.readmail;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.AbstractMailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.FolderMailMessagesFragment;

public class ReadRegularActivity extends ReadActivity {

    @Override
    protected AbstractMailItemsFragment getViewIntent(HeaderInfo headerInfo) {
        return FolderMailMessagesFragment.newInstance(headerInfo.getFolderId());
    }
}
