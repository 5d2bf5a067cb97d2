/*
 * Feeds an attachment gallery ViewPager from a list of AbstractAttachHolder, one page per holder,
 * while FragmentStatePagerAdapter saves and recreates the page fragments. Each page is built by
 * its holder from a Bundle of mail details. The adapter keeps the holders, a position-to-fragment
 * map and the current primary fragment in step as pages are created, shown and destroyed. While
 * the user interacts with a page, list replacements are held back, and the newest one is applied
 * shortly after the interaction ends.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.ui.Selectable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AttachPagerAdapter", logLevel = Level.D)
public class AttachPagerAdapter<T extends Fragment & Selectable & ImmerseEffectHolder> extends FragmentStatePagerAdapter implements InteractionNotifier.Listener {

    private static final Log log = Log.getLog(AttachPagerAdapter.class);

    /**
     * Indexed by page position in every page callback; getCount is its size.
     */
    private List<AbstractAttachHolder> attachHolders;
    private final String mailAccount;
    private final String mailId;
    private final String from;

    private Fragment rootFragment;

    /**
     * Holds only the pages currently instantiated: entries are added in instantiateItem and
     * removed in destroyItem.
     */
    private HashMap<Integer, Fragment> fragmentsByPosition;
    private T currentFragment;

    public AttachPagerAdapter(FragmentManager fm, List<AbstractAttachHolder> attachs, String mailAccount, String mailId, String from, Fragment rootFragment) {
        super(fm);
        this.attachHolders = attachs;
        this.mailAccount = mailAccount;
        this.mailId = mailId;
        this.from = from;
        this.rootFragment = rootFragment;
        fragmentsByPosition = new HashMap<>();
    }

    /**
     * Set between onInteractionStarted and onInteractionFinished; while it is true, setAttachments
     * only records a pending update.
     */
    private boolean updatesDeferred;
    /**
     * Only the newest pending list is kept, because each setAttachments call during an interaction
     * replaces the earlier Runnable.
     */
    private @Nullable Runnable deferredUpdate;

    public void setAttachments(final List<AbstractAttachHolder> attachs) {
        if (updatesDeferred) {
            deferredUpdate = new Runnable() {
                @Override
                public void run() {
                    updateAttachments(attachs);
                }
            };
        } else {
            updateAttachments(attachs);
        }
    }
    
    private void updateAttachments(List<AbstractAttachHolder> attachs) {
        // List.equals compares element by element, so an equal new list is ignored; while
        // rootFragment is not added, the new list is dropped rather than queued.
        if (!this.attachHolders.equals(attachs)) {
            log.d("bitmap. notify " + rootFragment.isAdded());
            if (rootFragment.isAdded()) {
                this.attachHolders = attachs;
                // Makes the pager ask getItemPosition about each live page, which here rebuilds
                // only LoadingFragment pages.
                notifyDataSetChanged();
            }
        }
    }

    public List<AbstractAttachHolder> getAttachments() {
        return attachHolders;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The holder is given the fragment before its setPrimaryItem call, so an AttachHolder
        // whose page is an AttachFragment calls onPageSelected on that very page.
        super.setPrimaryItem(container, position, object);
        AbstractAttachHolder holder = attachHolders.get(position);
        Fragment fragment = (Fragment)object;
        holder.setFragment(fragment);
        attachHolders.get(position).setPrimaryItem(object);
        attachHolders.get(position).restore(object);
        // Unchecked cast: the primary page is assumed to be of the adapter's type T.
        currentFragment = (T) fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate a loading page after
        // notifyDataSetChanged, so a placeholder can be replaced by a real page; every other page
        // stays where it is.
        if (object instanceof LoadingFragment) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public T getItem(int i) {
        return createFragment(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return an existing fragment or create one through getItem; either way the
        // holder and the position map are refreshed.
        Object item = super.instantiateItem(container, position);
        AbstractAttachHolder holder = attachHolders.get(position);
        Fragment fragment = (Fragment)item;
        holder.setFragment(fragment);
        fragmentsByPosition.put(position, fragment);

        // This cast requires every page fragment, the loading page included, to implement
        // InteractionNotifier, so that the adapter hears when user interaction starts and ends.
        InteractionNotifier notifier = (InteractionNotifier)item;
        notifier.setInteractionListener(this);
        return item;
    }

    @Override
    public int getCount() {
        return attachHolders.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Lets the holder capture the page's saved state before the position is forgotten, so a
        // recreated page can get it back in setFragment.
        attachHolders.get(position).clearFragmentAndSaveState();
        fragmentsByPosition.remove(position);
    }

    @Nullable
    Fragment getFragmentAt(int position) {
        return fragmentsByPosition.get(position);
    }

    public T getCurrentFragment() {
        return currentFragment;
    }

    /**
     * With holders [ATTACH, EMPTY, ATTACH], page 1 gets a bundle with that EMPTY holder and
     * attach_total_count 3, and its createPage returns a LoadingFragment.
     */
    private T createFragment(int position) {
        Bundle result = new Bundle();
        AbstractAttachHolder info = attachHolders.get(position);
        result.putSerializable("attach_holder", info);
        result.putInt("attach_total_count", attachHolders.size());
        result.putString("mail_id", mailId);
        result.putString("mail_account", mailAccount);
        result.putString("from", from);
        return (T) info.createPage(result);
    }

    @Override
    public void onInteractionStarted() {
        updatesDeferred = true;
    }

    @Override
    public void onInteractionFinished() {
        updatesDeferred = false;
        if (deferredUpdate != null) {
            // A new Handler binds to the calling thread's Looper, and the pending update runs
            // there 300 ms later.
            new Handler().postDelayed(deferredUpdate, 300);
        }
        deferredUpdate = null;
    }


    /**
     * Placeholder holder with no attachment, fragment or preview, an empty name and a count of 0;
     * its page is a LoadingFragment, and it ignores the page lifecycle callbacks.
     */
    public static class EmptyHolder extends AbstractAttachHolder {

        private static final long serialVersionUID = -2231576059266838177L;

        @Override
        public Type getType() {
            return Type.EMPTY;
        }

        @Override
        public void setPrimaryItem(Object object) {
        }

        @Override
        public void restore(Object fragment) {
        }

        @Override
        public void clearFragmentAndSaveState() {
        }

        @Override
        public void clearFragment() {
        }

        @Override
        public String getAttachName() {
            return "";
        }
        
        @Override
        public AttachInformation getAttach() {
        	return null;
        }

        @Override
        public Fragment createPage(Bundle args) {
            return new LoadingFragment();
        }

        @Override
        public void setFragment(Fragment fragment) {
        }

        @Override
        public Fragment getFragment() {
            return null;
        }

        @Override
        public boolean isCurrent() {
            return false;
        }

        @Override
        public int getAttachCount() {
            return 0;
        }
        
        @Override
        public AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
        	return null;
        }
    }
    
    /**
     * Holder for one real attachment. Its fragment and saved state are transient, so they are not
     * written when the holder is serialized into page arguments.
     */
    public static class AttachHolder extends AbstractAttachHolder {
        
    	private final AttachInformation attach;
    	private final AttachmentGalleryActivity.PreviewInfo previewInfo;
    	private final boolean mCurrent;
    	
    	private transient AttachFragment fragment;
    	/**
    	 * Written by clearFragmentAndSaveState when the page is destroyed, and applied by
    	 * setFragment to the next fragment that is not yet added.
    	 */
    	private transient Fragment.SavedState savedState;

        private static final long serialVersionUID = -5711619751078628978L;

        public AttachHolder(AttachInformation attach, AttachmentGalleryActivity.PreviewInfo previewInfo, boolean current) {
            this.attach = attach;
            this.attach.trimForSerialization();
            this.previewInfo = previewInfo;
            this.mCurrent = current;
        }
        
        @Override
        public String getAttachName() {
            return attach.getFullName();
        }
        
        @Override
        public Type getType() {
        	return Type.ATTACH;
        }
        
        @Override
        public AttachInformation getAttach() {
        	return attach;
        }
        
        @Override
        public AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
        	return previewInfo;
        }

        @Override
        public void restore(Object fragment) {
            // Deselects the page this holder last stored and turns off its options menu, but only
            // when the fragment passed in is a different object.
            if (!fragment.equals(this.fragment) && this.fragment != null) {
                this.fragment.setHasOptionsMenu(false);
                this.fragment.onPageDeselected();
            }
        }

        @Override
        public void setPrimaryItem(Object object) {
            if (fragment != null) {
                fragment.onPageSelected();
            }
        }

        @Override
        public Fragment createPage(Bundle args) {
            AttachFragment fragment = AttachFragment.newInstance(args);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void setFragment(Fragment uncast) {
            if (uncast instanceof AttachFragment) {
                this.fragment = (AttachFragment) uncast;
                // Saved state can only be applied before a fragment is added, so a page already on
                // screen keeps its own state; savedState is null the first time a page is created.
                if (!this.fragment.isAdded()) {
                    this.fragment.setInitialSavedState(savedState);
                }
            }
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public void clearFragmentAndSaveState() {
            if (fragment != null) {
                // Uses the page's own FragmentManager, so the page must still be attached to one
                // when this runs.
                savedState = fragment.getFragmentManager().saveFragmentInstanceState(fragment);
                fragment = null;
            }
        }

        @Override
        public void clearFragment() {
            fragment = null;
        }

        @Override
        public boolean isCurrent() {
            return mCurrent;
        }

        @Override
        public int getAttachCount() {
            return 1;
        }
    }
}
