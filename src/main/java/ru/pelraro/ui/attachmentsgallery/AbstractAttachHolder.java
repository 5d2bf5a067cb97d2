/*
 * Serializable model of one attachment gallery page, either a real attachment or an EMPTY
 * placeholder. The pager adapter asks it to build the page fragment from a Bundle and hands it the
 * live fragment. The adapter also tells it when its page becomes primary or is destroyed, so page
 * state can be saved and restored.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

import ru.pelraro.logic.content.AttachInformation;

public abstract class AbstractAttachHolder implements Serializable {

	public enum Type {
		ATTACH, EMPTY
	}
	
	public abstract Type getType();

	public abstract void setPrimaryItem(Object object);

	public abstract void restore(Object fragment);

    public abstract void clearFragmentAndSaveState();

    public abstract void clearFragment();

    public abstract String getAttachName();

    public abstract Fragment createPage(Bundle args);

    public abstract void setFragment(Fragment fragment);

    public abstract Fragment getFragment();
    
    public abstract boolean isCurrent();
    
    public abstract int getAttachCount();
    
    public abstract AttachInformation getAttach();

	public abstract AttachmentGalleryActivity.PreviewInfo getPreviewInfo();
}
