/*
 * Describes an attachment for listing and upload: URI, name, content type, byte size, upload type
 * and thumbnail presence; it can trim itself before serialization.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

import ru.pelraro.ui.fragments.adapter.AttachListItem;

public interface AttachInformation extends Serializable, AttachUriBuilder, AttachListItem {

    String getUri();

    String getFullName();

    String getContentType();

    long getFileSizeInBytes();

    UploadType getUploadType();

    void trimForSerialization();

    boolean hasThumbnail();

}
