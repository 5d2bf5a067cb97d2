/*
 * Maps each file category that FileTypeResolver recognises to an IntTriple of three drawable
 * resources. AttachViewBinder reads the first as the thumbnail background, the second as the
 * file-info panel background and the third as the type icon. Each category override only returns
 * one of the protected factory methods below. A subclass can change a category's images by
 * overriding either the category hook or the factory.
 */
package ru.pelraro.ui.fragments.adapter;

import com.my.mail.R;

import ru.pelraro.filemanager.media.FileTypeResolver;
import ru.pelraro.logic.content.IntTriple;

public class AttachPreviewMapper extends FileTypeResolver
{
    /**
     * AttachViewBinder casts the result of resolve back to IntTriple, so any override in a
     * subclass must still return an IntTriple or binding throws ClassCastException.
     */
    @Override
    protected Item getImageItem()
    {
        return getImagePreview();
    }

    @Override
    protected Item getVideoItem()
    {
        return getMoviePreview();
    }

    @Override
    protected Item getPresentationItem()
    {
        return getXlsPreview();
    }

    @Override
    protected Item getAudioItem()
    {
        return getMusicPreview();
    }

    /**
     * Returns the default triple, the only one whose second value is 0.
     */
    @Override
    protected Item getOtherItem()
    {
        return getDefaultPreview();
    }

    @Override
    protected Item getApkItem()
    {
        return getPassbookPreview();
    }

    @Override
    protected Item getFolderItem()
    {
        return getApkPreview();
    }

    @Override
    protected Item getPdfItem()
    {
        return getBookPreview();
    }

    @Override
    protected Item getContactItem()
    {
        return getZipPreview();
    }

    @Override
    protected Item getVcardItem()
    {
        return getHtmlPreview();
    }

    @Override
    protected Item getTextItem()
    {
        return getTextPreview();
    }

    @Override
    protected Item getDocumentItem()
    {
        return getPowerPointPreview();
    }

    @Override
    protected Item getEbookItem()
    {
        return getPdfPreview();
    }

    @Override
    protected Item getArchiveItem()
    {
        return getDocPreview();
    }

    @Override
    protected Item getSpreadsheetItem()
    {
        return getPptPreview();
    }

    /**
     * Each factory allocates a new IntTriple on every call. The argument order is thumbnail
     * background, info-panel background, icon, matching the getFirst, getSecond and getThird reads
     * in bindPreviewIcon.
     */
    protected IntTriple getMusicPreview()
    {
        return new IntTriple(R.drawable.preview_music, R.drawable.ic_attach_music, R.drawable.preview_info_music);
    }

    protected IntTriple getXlsPreview()
    {
        return new IntTriple(R.drawable.preview_xls, R.drawable.ic_attach_xls, R.drawable.preview_info_xls);
    }

    protected IntTriple getMoviePreview()
    {
        return new IntTriple(R.drawable.preview_movie, R.drawable.ic_attach_movie, R.drawable.preview_info_movie);
    }

    protected IntTriple getImagePreview()
    {
        return new IntTriple(R.drawable.preview_image, R.drawable.ic_attach_image, R.drawable.preview_info_image);
    }

    protected IntTriple getPptPreview()
    {
        return new IntTriple(R.drawable.preview_ppt, R.drawable.ic_attach_ppt, R.drawable.preview_info_ppt);
    }

    protected IntTriple getDocPreview()
    {
        return new IntTriple(R.drawable.preview_doc, R.drawable.ic_attach_doc, R.drawable.preview_info_doc);
    }

    protected IntTriple getPdfPreview()
    {
        return new IntTriple(R.drawable.preview_pdf, R.drawable.ic_attach_pdf, R.drawable.preview_info_pdf);
    }

    protected IntTriple getPowerPointPreview()
    {
        return new IntTriple(R.drawable.preview_power_point, R.drawable.ic_attach_point, R.drawable.preview_info_power_point);
    }

    protected IntTriple getTextPreview()
    {
        return new IntTriple(R.drawable.preview_text, R.drawable.ic_attach_text, R.drawable.preview_info_text);
    }

    protected IntTriple getHtmlPreview()
    {
        return new IntTriple(R.drawable.preview_html, R.drawable.ic_attach_html, R.drawable.preview_info_html);
    }

    protected IntTriple getZipPreview()
    {
        return new IntTriple(R.drawable.preview_zip, R.drawable.ic_attach_zip, R.drawable.preview_info_zip);
    }

    protected IntTriple getBookPreview()
    {
        return new IntTriple(R.drawable.preview_book, R.drawable.ic_attach_book, R.drawable.preview_info_book);
    }

    protected IntTriple getApkPreview()
    {
        return new IntTriple(R.drawable.preview_apk, R.drawable.ic_attach_apk, R.drawable.preview_info_apk);
    }

    protected IntTriple getPassbookPreview()
    {
        return new IntTriple(R.drawable.preview_passbook, R.drawable.ic_attach_passbook, R.drawable.preview_info_passbook);
    }

    /**
     * Because the second value is 0, bindPreviewIcon calls setBackgroundResource(0) on the info
     * panel. This removes any background a recycled view still carries from an earlier attachment.
     */
    protected IntTriple getDefaultPreview()
    {
        return new IntTriple(R.drawable.preview_default, 0, R.drawable.preview_info_default);
    }
}
