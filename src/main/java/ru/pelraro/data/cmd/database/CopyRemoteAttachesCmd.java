/*
 * Copies attachment content that is reachable only through a URI into a per-account temporary
 * file, then points the attachment at that file. It runs on the FILE_IO executor. For each
 * qualifying attachment it opens the URI through the ContentResolver, writes a file whose name is
 * derived from path and size, and rewrites the attachment's URI. The first restricted path or I/O
 * failure ends the run with an ERROR status, and attachments handled before it stay rewritten.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.IoUtils;

@LogConfig(logLevel = Level.D, logTag = "CopyRemoteAttachesCmd")
public class CopyRemoteAttachesCmd extends Command {

    private static final Log log = Log.getLog(CopyRemoteAttachesCmd.class);
    private final Context context;

    public CopyRemoteAttachesCmd(Collection<AttachPersistInfo> attaches, Context context) {
        // The attachments are kept as the command's params and read back in copyAttachments.
        super(attaches);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return copyAttachments(commandContext);
    }

    protected CommandStatus<?> copyAttachments(CommandContext commandContext) {
        // Unchecked cast, so params must be the collection passed to the constructor.
        @SuppressWarnings("unchecked")
        Collection<AttachPersistInfo> attaches = (Collection<AttachPersistInfo>) getParams();

        for (AttachPersistInfo attachPersistInfo : attaches) {
            if (needsCopy(attachPersistInfo)) {
                AppFileStore store = AppFileStore.getInstance(context);
                // A restricted file path stops the whole command before any stream is opened for
                // this attachment.
                if (store.isRestrictedPath(attachPersistInfo.getFilePath())) {
                    return new CommandStatus.ERROR<>();
                }

                InputStream is = null;

                try {
                    is = context.getContentResolver()
                            .openInputStream(Uri.parse(attachPersistInfo.getUri()));

                    final File tempDir = store.getTempDir(attachPersistInfo
                            .getSendMessagePersistParams().getLogin());
                    // With no temp dir the URI is left as it was and the loop goes on.
                    if (tempDir != null) {
                        FileUtils.prepareDir(tempDir);
                        File tmpFile = new File(tempDir, buildFileName(attachPersistInfo));
                        log.i("temp file " + tmpFile + " exists:" + tmpFile.exists());

                        // An existing file with the same name is reused, so repeating the command
                        // does not copy the same content again.
                        if (!tmpFile.exists()) {
                            AttachmentHelper.copyStream(is, new FileOutputStream(tmpFile));
                        }

                        // From here on the attachment refers to the local copy through a file URI.
                        attachPersistInfo.setUri(Uri.fromFile(tmpFile).toString());
                    }
                } catch (IOException e) {
                    return new CommandStatus.ERROR<>();
                } finally {
                    // Runs on both the success and the error returns.
                    IoUtils.close(is);
                }
            }
        }
        return new CommandStatus.OK<>();
    }

    private String buildFileName(AttachPersistInfo attachPersistInfo) {
        // The name is the path's hash code, then the size's hash code, then the extension. For
        // example, hash 12345 and size 2048 give "123452048" followed by the extension.
        // Long.hashCode of a non-negative size below 2^31 is the size itself, and a negative path
        // hash adds a minus sign.
        return String.valueOf(attachPersistInfo.getFilePath().hashCode()) + String.valueOf(Long.valueOf(attachPersistInfo.getSize()).hashCode()) + FileUtils.getExtension(attachPersistInfo.getFullName());
    }

    private boolean needsCopy(AttachPersistInfo attachPersistInfo) {
        // Copies only attachments that are neither removed nor bound for cloud upload, and whose
        // source is REMOTE, CLOUD or LOCAL.
        return attachPersistInfo.getCategory() != AttachPersistInfo.Category.REMOVED
                && attachPersistInfo.getCategory() != AttachPersistInfo.Category.UPLOAD_TO_CLOUD
                && (attachPersistInfo.getSourceType() == MailAttacheEntry.SourceType.REMOTE
                || attachPersistInfo.getSourceType() == MailAttacheEntry.SourceType.CLOUD
                || attachPersistInfo.getSourceType() == MailAttacheEntry.SourceType.LOCAL);
    }
}
