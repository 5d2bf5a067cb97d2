/*
 * Maps a file extension to a category item supplied by a subclass, such as a document, archive,
 * video or folder item. Most categories come from matching the extension, ignoring case, against
 * string-array resources. Video, audio, image and text come from the MIME type that the platform's
 * MimeTypeMap gives. resolve tests the categories in a fixed order and returns the first match,
 * falling back to the other item.
 */
package ru.pelraro.filemanager.media;

import android.content.Context;
import android.webkit.MimeTypeMap;

public abstract class FileTypeResolver<T extends FileTypeResolver.Item> {
    /**
     * Marker type with no members; subclasses decide what an item holds.
     */
    public interface Item {
    }

    /**
     * Each getter gives the subclass's item for one category; resolve calls exactly one per call.
     */
    protected abstract T getFolderItem();

    protected abstract T getPdfItem();

    protected abstract T getImageItem();

    protected abstract T getVideoItem();

    protected abstract T getArchiveItem();

    protected abstract T getAudioItem();

    protected abstract T getPresentationItem();

    protected abstract T getTextItem();

    protected abstract T getSpreadsheetItem();

    protected abstract T getDocumentItem();

    protected abstract T getOtherItem();

    protected abstract T getContactItem();

    protected abstract T getEbookItem();

    protected abstract T getVcardItem();

    protected abstract T getApkItem();

    /**
     * Order matters when an extension is in more than one list: one in both the document and pdf
     * arrays resolves to the document item because that test runs first. Each test reads its array
     * resource again, so one call can read up to ten arrays.
     */
    public T resolve(String ext, Context context) {
        if (FileTypeResolver.isDocument(ext, context)) {
            return getDocumentItem();
        } else if (FileTypeResolver.isApk(ext, context)) {
            return getApkItem();
        } else if (FileTypeResolver.isPdf(ext, context)) {
            return getPdfItem();
        } else if (FileTypeResolver.isArchive(ext, context)) {
            return getArchiveItem();
        } else if (FileTypeResolver.isPresentation(ext, context)) {
            return getPresentationItem();
        } else if (FileTypeResolver.isSpreadsheet(ext, context)) {
            return getSpreadsheetItem();
        } else if (FileTypeResolver.isEbook(ext, context)) {
            return getEbookItem();
        } else if (FileTypeResolver.isFolder(ext, context)) {
            return getFolderItem();
        } else if (FileTypeResolver.isContact(ext, context)) {
            return getContactItem();
        } else if (FileTypeResolver.isVideo(ext)) {
            return getVideoItem();
        } else if (FileTypeResolver.isAudio(ext)) {
            return getAudioItem();
        } else if (FileTypeResolver.isImage(ext)) {
            return getImageItem();
        } else if (FileTypeResolver.isVcard(ext, context)) {
            return getVcardItem();
        } else if (FileTypeResolver.isText(ext)) {
            return getTextItem();
        }
        return getOtherItem();
    }


    /**
     * Only an extension with a leading dot is looked up, without the dot, so ".png" becomes "png".
     * Any other input, such as "png", is looked up as an empty extension. The result may be null
     * when the map knows no type.
     */
    public static String getMimeType(String ext) {
        String localExt = ext;
        if (localExt.startsWith(".")) {
            localExt = localExt.substring(1);
        } else {
            localExt = "";
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getMimeTypeFromExtension(localExt);
    }

    public static boolean isArchive(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.archive_extensions));
    }

    public static boolean isPresentation(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.presentation_extensions));
    }

    public static boolean isSpreadsheet(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.spreadsheet_extensions));
    }

    public static boolean isDocument(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.document_extensions));
    }

    public static boolean isPdf(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.pdf_extensions));
    }

    public static boolean isApk(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.apk_extensions));
    }

    public static boolean isEbook(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.ebook_extensions));
    }

    public static boolean isContact(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.contact_extensions));
    }

    public static boolean isFolder(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.folder_extensions));
    }

    public static boolean isVideo(String ext) {
        String mimeType = getMimeType(ext);
        // Matches on the MIME prefix, so a type such as "video/mp4" counts as video; a null type
        // never matches.
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isAudio(String ext) {
        String mimeType = getMimeType(ext);
        return mimeType != null && mimeType.startsWith("audio");
    }

    public static boolean isImage(String ext) {
        String mimeType = getMimeType(ext);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isText(String ext) {
        String mimeType = getMimeType(ext);
        return mimeType != null && mimeType.startsWith("text");
    }

    public static boolean isVcard(String ext, Context context) {
        return containsIgnoreCase(ext, context.getResources().getStringArray(ru.filemanager.R.array.vcard_extensions));
    }

    /**
     * Compares whole strings, so the extension must have the same form as the array entries, dot
     * included or not. If an entry were ".zip", both ".zip" and ".ZIP" would match. A null str
     * matches nothing.
     */
    public static boolean containsIgnoreCase(String str, String[] array) {
        for (String s : array) {
            if (s.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same tests as resolve, so it is true exactly when resolve would return the other
     * item.
     */
    public static boolean isOther(String ext, Context context) {
        return !(isDocument(ext, context)
                || isApk(ext, context)
                || isPdf(ext, context)
                || isArchive(ext, context)
                || isPresentation(ext, context)
                || isSpreadsheet(ext, context)
                || isEbook(ext, context)
                || isFolder(ext, context)
                || isContact(ext, context)
                || isVideo(ext)
                || isAudio(ext)
                || isImage(ext)
                || isVcard(ext, context)
                || isText(ext));
    }
}
