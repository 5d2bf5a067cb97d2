/*
 * Downloads one attachment into a per-account cache file and passes download progress on to
 * registered listeners. The cache file is found once, from the account login and the attachment's
 * message id, sender and attach, and is then reused, so writing and later reads use the same File.
 * The inherited stream receiver reports byte counts through reportProgress. Each count is wrapped
 * in a Size and sent to every listener.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.utils.FileUtils;

public class AttachDownloadCommand extends AbstractFileReceiver implements MailboxObservable {
    /**
     * A copy-on-write list lets dispatchProgress loop over a snapshot, so a listener added or
     * removed during a callback causes no ConcurrentModificationException.
     */
    private final List<ProgressListener<AttachCommands.Size>> observers = new CopyOnWriteArrayList<ProgressListener<AttachCommands.Size>>();
    private final AttachCommands.AttachInfo attachInfo;
    private final Context context;
    private final String accountLogin;
    /**
     * Set on the first getFile call and guarded by that method's lock.
     */
    private File cacheFile;

    public AttachDownloadCommand(Context context, String accountLogin, AttachCommands.AttachInfo attachInfo) {
        this.attachInfo = attachInfo;
        this.context = context;
        this.accountLogin = accountLogin;
    }


    @Override
    public void writeStream(InputStream inputStream) throws IOException {
        // Resolving the file here builds the cache path, and its parent folder must exist before
        // the inherited writer opens the file.
        FileUtils.ensureDirectoryExists(getFile().getParentFile());
        super.writeStream(inputStream);
    }

    @NonNull
    @Override
    public synchronized File getFile() {
        if (cacheFile == null) {
            cacheFile = buildAttachFile();
        }
        return cacheFile;
    }

    @Override
    protected void reportProgress(long downloadedSize) {
        dispatchProgress(new AttachCommands.Size(downloadedSize));
    }

    @Override
    public void addObserver(ProgressListener o) {
        observers.add(o);
    }

    @Override
    public void removeObserver(ProgressListener o) {
        observers.remove(o);
    }

    @Override
    public List<ProgressListener<AttachCommands.Size>> getObservers() {
        return observers;
    }

    @Override
    public void notifyObservers(Object arg) {
        // The argument must be a Size, or the cast throws ClassCastException.
        dispatchProgress((AttachCommands.Size) arg);
    }

    public void dispatchProgress(AttachCommands.Size state) {
        for (ProgressListener<AttachCommands.Size> listener : observers) {
            // Null entries are skipped, not reported.
            if (listener != null) {
                listener.updateProgress(state);
            }
        }
    }

    private File buildAttachFile() {
        return AttachmentHelper.getAttachFile(context, accountLogin, attachInfo.getMsgId(), attachInfo.getFrom(), attachInfo.getAttach());
    }
}
