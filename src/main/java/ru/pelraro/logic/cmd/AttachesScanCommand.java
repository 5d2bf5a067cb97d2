/*
 * Cleans the attachment cache in stages, each queued from onExecuteCommand when the previous child
 * finishes: delete the listed files, collect files under the cache directories, then for each
 * attach id load its attaches from the database and run a clean pass limited by size and count,
 * and finally remove .nomedia files and empty directories. The scanned file sets and the id queue
 * are shared state that fills and drains across these stages. The status starts as NOT_EXECUTED
 * and ends as OK or ERROR.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadAllAttachesFromDbCmd;
import ru.pelraro.data.cmd.fs.CleanAttachesCmd;
import ru.pelraro.data.cmd.fs.CleanEmptyDirsCmd;
import ru.pelraro.data.cmd.fs.CollectFilesCmd;
import ru.pelraro.data.cmd.fs.DeleteFilesCommand;
import ru.pelraro.data.cmd.fs.ExcludeAcceptor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.AppFileStore;

public class AttachesScanCommand extends MailboxCommand {

    private final Context context;
    /**
     * Files found by the scan, other than .nomedia ones; passed to every clean pass.
     */
    private final Set<File> attachFiles;
    /**
     * .nomedia files found by the scan, handled only in the last stage.
     */
    private final Set<File> noMediaFiles;
    private final Set<File> cacheFiles;
    /**
     * Ids still to process; consumed from the front, one per clean pass.
     */
    private final LinkedList<String> attachIds;
    private final long maxSize;
    private final int maxCount;

    @SuppressWarnings("unchecked")
    public AttachesScanCommand(Context context, AppFileStore.CacheDirs fileStore, List<String> attachIds) {
        // Stays NOT_EXECUTED until the chain reaches OK or ERROR.
        setResult(new CommandStatus.NOT_EXECUTED());
        this.attachIds = new LinkedList<>();
        this.context = context;
        this.attachFiles = new HashSet<>();
        this.noMediaFiles = new HashSet<>();
        this.cacheFiles = fileStore.getCacheFiles();
        // Copied into a list owned by this command, so removeFirst never changes the caller's
        // list.
        this.attachIds.addAll(attachIds);
        Configuration settings = ConfigurationProvider.getProvider(context).getConfiguration();
        // configured in megabytes
        this.maxSize = settings.getShrinkAttachmentsLimitSizeMb() * 1048576L;
        // Whatever getShrinkSoftModePeriodInDays returns is passed to CleanAttachesCmd as its
        // count limit.
        this.maxCount = settings.getShrinkSoftModePeriodInDays();
        // Deletion is the first stage, and the scan is queued only after it finishes, so the scan
        // sees the tree after deletion.
        addCommand(new DeleteFilesCommand(fileStore.getFilesToDelete()));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    protected  <R> R onExecuteCommand(Command<?, R> cmd, CommandContext context) throws JSONException {
        R result = super.onExecuteCommand(cmd, context);
        // Each branch queues the next stage from the type of the child that just finished; the
        // results of other children pass through.
        if (cmd instanceof DeleteFilesCommand) {
            addCommand(new CollectFilesCmd(cacheFiles));
        } else if (cmd instanceof CollectFilesCmd) {
            // A null collection means the scan failed and ends the chain with ERROR.
            handleScannedFiles((Collection<File>) result);
        } else if (cmd instanceof LoadAllAttachesFromDbCmd) {
            // The params of LoadAllAttachesFromDbCmd are the attach id queued in loadNextAttach.
            String login = (String) cmd.getParams();
            handleAttachesFromDb(login, (AsyncDbHandler.CommonResponse) result);
        } else if (cmd instanceof CleanAttachesCmd) {
            continueLoading();
        } else if (cmd instanceof CleanEmptyDirsCmd) {
            setResultOk();
        }
        return result;
    }

    private void handleScannedFiles(Collection<File> files) {
        if (files == null) {
            setResultError();
        } else {
            for (File f : files) {
                if (f.getName().equals(".nomedia")) {
                    noMediaFiles.add(f);
                } else {
                    attachFiles.add(f);
                }
            }
            // With no attach files or no ids there is nothing to clean, so it goes straight to the
            // .nomedia stage.
            if (attachFiles.size() == 0 || !hasPendingAttaches()) {
                finishOrDeleteNoMedia();
            } else {
                loadNextAttach();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleAttachesFromDb(String login, @SuppressWarnings("rawtypes") AsyncDbHandler.CommonResponse response) {
        // On failure the id is skipped and the next one is loaded; ERROR is set only when no ids
        // remain, and then the .nomedia stage does not run.
        if (!response.hasException()) {
            ExcludeAcceptor acceptor = new ExcludeAcceptor(cacheFiles);
            // The response object is cast unchecked to a raw List of cache entries for the clean
            // pass.
            List caches = (List) response.getObj();
            CleanAttachesCmd.CleanAttachesParams params = new CleanAttachesCmd.CleanAttachesParams(acceptor, caches, attachFiles, login, maxSize, maxCount);
            addCommand(new CleanAttachesCmd(context, params));
        } else {
            if (hasPendingAttaches()) {
                loadNextAttach();
            } else {
                setResultError();
            }
        }
    }

    private void loadNextAttach() {
        if (hasPendingAttaches()) {
            // removeFirst takes ids in the order given, so each id is loaded exactly once.
            String attachId = attachIds.removeFirst();
            addCommand(new LoadAllAttachesFromDbCmd(context, attachId));
        }
    }

    private void continueLoading() {
        if (hasPendingAttaches()) {
            loadNextAttach();
        } else {
            // All ids are done, so the chain moves on to the final stage.
            finishOrDeleteNoMedia();
        }
    }

    private boolean hasPendingAttaches() {
        return attachIds.size() > 0;
    }

    private void deleteNoMediaFiles() {
        // The acceptor is built from the same cache directories as in handleAttachesFromDb.
        ExcludeAcceptor acceptor = new ExcludeAcceptor(cacheFiles);
        CleanEmptyDirsCmd.CleanEmptyDirsParams params = new CleanEmptyDirsCmd.CleanEmptyDirsParams(acceptor, noMediaFiles);
        addCommand(new CleanEmptyDirsCmd(params));
    }

    private void finishOrDeleteNoMedia() {
        // The cleanup step is queued only when the scan found .nomedia files; otherwise the chain
        // ends with OK here.
        if (noMediaFiles.size() != 0) {
            deleteNoMediaFiles();
        } else {
            setResultOk();
        }
    }

    private void setResultOk() {
        setResult(new CommandStatus.OK());
    }

    private void setResultError() {
        setResult(new CommandStatus.ERROR());
    }
}
