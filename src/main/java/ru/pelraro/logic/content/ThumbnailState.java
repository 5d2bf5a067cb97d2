/*
 * Mutable value holding a thumbnail list with a position and a size. It is made through create and
 * adjusted by chained setters.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;

public class ThumbnailState {

    public static ThumbnailState create(List<ThumbnailViewModel> thumbnails) {
        return new ThumbnailState(thumbnails);
    }

    private List<ThumbnailViewModel> thumbnails;
    private int position;
    private int size;

    /**
     * The list reference is kept as given, so the caller and this state share it.
     */
    private ThumbnailState(@NonNull List<ThumbnailViewModel> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public List<ThumbnailViewModel> getThumbnails() {
        return thumbnails;
    }

    public int getPosition() {
        return position;
    }

    public int getSize() {
        return size;
    }

    public ThumbnailState setPosition(int position) {
        this.position = position;
        return this;
    }

    public ThumbnailState setSize(int size) {
        this.size = size;
        return this;
    }

    /**
     * Sets the size to one past the position: position 4 gives size 5.
     */
    public ThumbnailState setPositionWithNext(int position) {
        this.position = position;
        this.size = position + 1;
        return this;
    }

    /**
     * Equality and hash use the list contents, position and size. Because the setters mutate
     * these, changing a state used as a hash key changes its hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThumbnailState that = (ThumbnailState) o;

        if (position != that.position) return false;
        if (size != that.size) return false;
        // A null list equals only another null list.
        return thumbnails != null ? thumbnails.equals(that.thumbnails) : that.thumbnails == null;
    }

    @Override
    public int hashCode() {
        int result = thumbnails != null ? thumbnails.hashCode() : 0;
        result = 31 * result + position;
        result = 31 * result + size;
        return result;
    }
}
