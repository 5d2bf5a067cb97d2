/*
 * Static helpers for message attachments: they locate cached files on disk, clear per-account
 * caches, copy streams, and derive display facts from names and sizes. Cache locations come from
 * AppFileStore as one directory per login, folder and message id. Inside it, each file is named
 * from the attachment's hashCode followed by the extension of its full name. The find lookup may
 * return null when no directory exists yet, while the get lookup always yields a path. Name checks
 * pass only the lowercased extension to FileTypeResolver, and the label joins a count and its
 * plural word with a total size.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.filemanager.media.FileTypeResolver;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "AttachmentHelper")
public class AttachmentHelper {
    private static final Log log = Log.getLog(AttachmentHelper.class);

    /**
     * Pairs a file path with its size in bytes. Equality and hashing use only the path, so two
     * refs with the same path but different sizes are equal and collapse into one entry in a set.
     */
    public static class FileRef {
        private final String path;
        private final long size;

        public FileRef(String path, long size) {
            this.path = path;
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FileRef fileRef = (FileRef) o;

            if (!path.equals(fileRef.path)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }

    @Nullable
    public static File getAttachFile(Context context, String login, String messageId, String folder, AttachInformation attach) {
        File cachedDir = AppFileStore.getInstance(context).findAttachDir(login, folder, messageId);
        if (cachedDir != null) {
            return buildFile(cachedDir, attach);
        }

        return null;
    }

    @Nullable
    public static File getCachedFile(Context context, FileRef fileRef) {
        // The lookup uses only the stored path; the size plays no part.
        return AppFileStore.getInstance(context).findCachedFile(new File(fileRef.getPath()));
    }

    @NonNull
    public static String getAttachPath(Context context, @NonNull MailMessageContent messageContent,
                                       @NonNull AttachInformation attach) {
        // The message's getFrom value is what gets passed as the folder argument.
        return getAttachFilePath(context, messageContent.getAccount(), messageContent.getId(),
                messageContent.getFrom(), attach);
    }

    @NonNull
    public static String getAttachFilePath(Context context,
                                           String login,
                                           String messageId,
                                           String folder,
                                           AttachInformation attach) {
        // Unlike getAttachFile, this goes through getAttachDir and never returns null, so callers
        // get a target path even before anything is downloaded.
        File cachedDir = AppFileStore.getInstance(context).getAttachDir(login, folder, messageId);
        File cachedFile = buildFile(cachedDir, attach);
        return cachedFile.getPath();
    }

    @NonNull
    private static File buildFile(@NonNull File dir, AttachInformation attach) {
        final String extension = FileUtils.getExtension(attach.getFullName());
        // The name is the attachment's hashCode in decimal, followed directly by whatever
        // FileUtils.getExtension returns, with no separator added here. Attachments with equal
        // hash codes and extensions in the same directory therefore map to the same file.
        return new File(dir, String.valueOf(attach.hashCode()) + extension);
    }

    public static boolean isAttachCached(Context context, String email, String messageId, String folder, AttachInformation attach) {
        File attachFile = getAttachFile(context, email, messageId, folder, attach);
        // True only when both the directory lookup succeeds and the file in it exists.
        return (attachFile != null) && attachFile.exists();
    }

    public static boolean isInside(@NonNull File dir, File file) {
        // Tests whether the directory's absolute path appears anywhere within the file's absolute
        // path.
        return file.getAbsolutePath().contains(dir.getAbsolutePath());
    }

    public static void clearCache(Context context, String login) {
        // Deletes the whole account directory with everything under it. clearCacheByName below
        // targets the user cache directory instead.
        File cachedDir = AppFileStore.getInstance(context).getAccountDir(login);
        if (cachedDir != null) {
            FileUtils.delete(cachedDir);
        }
    }

    public static void clearCacheByName(Context context, @NonNull String login) {
        final File userCacheDir = AppFileStore.getInstance(context).getUserCacheDir(login);
        if (userCacheDir != null) {
            FileUtils.delete(userCacheDir);
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns 0 or -1, then flushes. Both buffered wrappers,
     * and with them the given streams, are closed in finally. Close failures are only logged,
     * while read and write failures propagate to the caller.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        BufferedInputStream bufferedIn = null;
        BufferedOutputStream bufferedOut = null;
        try {
            bufferedIn = new BufferedInputStream(in);
            bufferedOut = new BufferedOutputStream(out);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = bufferedIn.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, count);
            }
            bufferedOut.flush();
        } finally {
            if (bufferedIn != null) {
                try {
                    bufferedIn.close();
                } catch (IOException e) {
                    log.e("Can't close stream", e);
                }
            }
            if (bufferedOut != null) {
                try {
                    bufferedOut.close();
                } catch (IOException e) {
                    log.e("Can't close stream", e);
                }
            }
        }
    }

    public static String addIndexSuffix(String fullName, int index) {
        int idx = fullName.lastIndexOf(".");
        // Inserts "(index)" before the last dot, or appends it when there is no dot. With index 2,
        // "a.b.txt" gives "a.b(2).txt", "readme" gives "readme(2)" and ".env" gives "(2).env".
        return idx != -1 ? fullName.substring(0, idx) + "(" + index + ")" + fullName.substring(idx, fullName.length()) : fullName + "(" + index + ")";
    }

    public static boolean canPreview(AttachInformation attachInformation) {
        // Preview is decided from the lowercased extension alone: it must resolve to an image, and
        // its MIME type must not contain "photoshop".
        String filename = getLowerCaseName(attachInformation);
        return !isPhotoshop(filename) && FileTypeResolver.isImage(filename);
    }

    private static boolean isPhotoshop(String filename) {
        String mimeType = FileTypeResolver.getMimeType(filename);
        return mimeType != null && mimeType.contains("photoshop");

    }

    public static boolean isLink(AttachInformation attachInformation) {
        // These three checks use instanceof, so subclasses of each entity type also match.
        return attachInformation instanceof AttachLink;
    }

    public static boolean isCloud(AttachInformation attachInformation) {
        return attachInformation instanceof AttachCloud;
    }

    public static boolean isCloudStock(AttachInformation attachInformation) {
        return attachInformation instanceof AttachCloudStock;
    }

    public static String getLowerCaseName(AttachInformation attach) {
        // Returns only the lowercased extension of the full name, not the whole name.
        String extension = FileUtils.getExtension(attach.getFullName());
        return extension.toLowerCase();
    }

    public static boolean isOpenable(Context context, AttachInformation attachInformation) {
        String filename = getLowerCaseName(attachInformation);
        // Openable means FileTypeResolver classes the extension as "other" for this context.
        return FileTypeResolver.isOther(filename, context);
    }

    public static String getAttachmentsLabel(Context context,
                                             int attachmentsCount,
                                             Collection<? extends AttachInformation> files) {
        // The size part is an empty string for an empty collection. attachmentsCount is passed
        // separately and need not equal the collection's size.
        return context.getString(R.string.attachments_label, formatCount(context, attachmentsCount),
                files.isEmpty() ? "" : AttachmentHelper.getFormattedSize(context, files));
    }

    private static String getFormattedSize(Context context, Collection<? extends AttachInformation> files) {
        final long size = totalSize(files);
        return Attach.getFormattedSize(size, context);
    }

    private static long totalSize(Collection<? extends AttachInformation> files) {
        // Sums every item's byte size into a long; the caller formats the total with
        // Attach.getFormattedSize.
        long size = 0;
        for (AttachInformation file : files) {
            size += file.getFileSizeInBytes();
        }
        return size;
    }

    private static String formatCount(Context context, int attachmentsCount) {
        // Chooses the word from the last digit and the last two digits. Counts such as 1, 21 and
        // 101 take mapp_file1, and 2–4, 22–24 take mapp_file2. Everything else takes mapp_file5,
        // including 0, 5–20 and 11–14.
        int temp = attachmentsCount % 10;
        // counts ending in 11..14 take the same form as 5..9
        boolean teen = attachmentsCount % 100 >= 11 && attachmentsCount % 100 <= 14;
        return attachmentsCount + " " + context.getString(temp > 1 && temp < 5 && !teen ? R.string.mapp_file2 :
                (temp == 1 && !teen ? R.string.mapp_file1 : R.string.mapp_file5));
    }
}
