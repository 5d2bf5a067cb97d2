/*
 * Identifies a chosen media file by its media store id and carries its path; fromThumbnail builds
 * one from a gallery thumbnail. Equality and hash look only at the id, so sets of chosen files
 * hold one entry per image whatever the path.
 */
package ru.pelraro.filemanager;

import java.io.Serializable;

import ru.pelraro.filemanager.thumbsource.Thumbnail;

/**
 * A media file chosen in the gallery: its media store id and its path. Equal ids are the same file.
 */
public class SelectedFileInfo implements Serializable {

    private static final long serialVersionUID = 3197461297463182541L;

    private final long id;
    private final String path;

    public SelectedFileInfo(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public static SelectedFileInfo fromThumbnail(Thumbnail thumbnail) {
        // The path is taken from the path part of the thumbnail's URI.
        return new SelectedFileInfo(thumbnail.getId(), thumbnail.getUri().getPath());
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SelectedFileInfo && ((SelectedFileInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, e.g. id 5 gives 5.
        return (int) (id ^ (id >>> 32));
    }
}
