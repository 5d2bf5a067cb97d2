/*
 * Prunes the cached attachment files of one account. The first loop walks the attachment
 * references and builds a set of cached files to keep, within the size budget from the params. The
 * second loop deletes every file from the params' file set that sits inside the account's
 * attachments folder and is not in that keep set. Deletion goes through the inherited deleteFile,
 * so folders left empty are removed too. The result is the number of files deleted.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "CleanAttachesCmd", logCategory = "IO")
public class CleanAttachesCmd extends FileCleanCommand {

    private final Context context;
    /**
     * Resolved once through Locator in the constructor, and only used to find the login's
     * attachments folder when the command runs.
     */
    private final AppFileStore cacheLocator;

    public CleanAttachesCmd(Context context, CleanAttachesParams param) {
        super(param);
        this.context = context;
        cacheLocator = Locator.from(context).locate(AppFileStore.class);
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext cxt) {
        return cleanAttaches(cxt);
    }

    @Nullable
    protected Integer cleanAttaches(CommandContext cxt) {
        // Cutoff timestamp: with maxAgeDays of 7, maxAgeMillis is 604800000, so maxTime is the
        // current time minus that many milliseconds.
        long maxTime = System.currentTimeMillis() - ((CleanAttachesParams) getParams()).maxAgeMillis;
        long totalSize = 0;
        // Despite the name, this set holds the files to keep: the second loop deletes only files
        // that are not in it.
        Set<File> filesToDelete = new HashSet<>();
        for (AttachmentHelper.FileRef f : ((CleanAttachesParams) getParams()).infos) {
            final File cachedFile = AttachmentHelper.getCachedFile(context, f);
            if (cachedFile != null) {
                // With no limit, every cached file that a reference resolves to is kept, whatever
                // its size, and no sizes are summed.
                if (((CleanAttachesParams) getParams()).isNoLimit()) {
                    filesToDelete.add(cachedFile);
                    continue;
                }
                final long fileSize = cachedFile.length();
                if (f.getSize() >= maxTime) {
                    // This branch keeps a file whenever some budget is still left, so the total
                    // can overshoot: with limitBytes 100 and totalSize 90, a 50-byte file is kept
                    // and totalSize becomes 140.
                    if (((CleanAttachesParams) getParams()).limitBytes - totalSize > 0) {
                        totalSize += fileSize;
                        filesToDelete.add(cachedFile);
                    }
                    continue;
                }
                // Here a file is kept only if it fits in full: with limitBytes 100 and totalSize
                // 90, a 50-byte file gives 140, which is over 100, so it is not kept.
                if (totalSize + fileSize <= ((CleanAttachesParams) getParams()).limitBytes) {
                    totalSize += fileSize;
                    filesToDelete.add(cachedFile);
                }
            }
        }
        int removed = 0;
        // If the login has no attachments folder, or the folder does not exist, nothing is deleted
        // and 0 is returned.
        final File cacheFile = cacheLocator.getAttachesDir(((CleanAttachesParams) getParams()).login);
        if (cacheFile != null && cacheFile.exists()) {
            for (File file : ((CleanAttachesParams) getParams()).files) {
                // Files outside the attachments folder are never touched, even when they are
                // listed in the params.
                if (AttachmentHelper.isInside(cacheFile, file) && !filesToDelete.contains(file)) {
                    if (deleteFile(file)) {
                        removed++;
                    }
                }
            }
        }
        return removed;
    }


    public static class CleanAttachesParams extends CleanParams {
        private final List<AttachmentHelper.FileRef> infos;
        private final Set<File> files;
        private final String login;
        private final long limitBytes;
        private final boolean noLimit;
        private final long maxAgeMillis;

        public CleanAttachesParams(@NonNull FileAcceptor fileAcceptor,
                                   @NonNull List<AttachmentHelper.FileRef> infoList,
                                   @NonNull Set<File> filesInCache,
                                   String login,
                                   long limitSizeByte, int maxAgeDays) {
            super(fileAcceptor, new NoMediaFilter());
            this.infos = infoList;
            this.files = filesInCache;
            this.login = login;
            this.limitBytes = limitSizeByte;
            // maxAgeDays is converted once here, so the command works only in milliseconds.
            this.maxAgeMillis = TimeUnit.DAYS.toMillis(maxAgeDays);
            // a limit of -11 means no size limit: every referenced cached file is kept
            this.noLimit = limitBytes == -11L;
        }

        private boolean isNoLimit() {
            return noLimit;
        }

        @Override
        public String toString() {
            return "{super: " + super.toString() +
                    ", mInfoList: " + infos +
                    ", mFilesInCache: " + files +
                    ", mLogin: " + login +
                    ", mLimitSizeByte: " + limitBytes +
                    "}";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            CleanAttachesParams that = (CleanAttachesParams) o;

            // Equality covers the inherited filter and acceptor and every field, so two commands
            // with the same inputs compare equal.
            return limitBytes == that.limitBytes && noLimit == that.noLimit && maxAgeMillis == that.maxAgeMillis
                    && Objects.equals(infos, that.infos) && Objects.equals(files, that.files) && Objects.equals(login, that.login);

        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), infos, files, login, limitBytes, noLimit, maxAgeMillis);
        }
    }
}
