/*
 * Backs the horizontal strip of accounts. It keeps a list of ProfileWrapper items and the selected
 * login, and binds each item's avatar, selection corner, unauthorized overlay and unread counter.
 * updateItems swaps the list and the selection together. It uses a DiffUtil pass when the sizes
 * match and a full refresh otherwise. The adapter is also the ItemCountProvider of its own
 * AccountAvatarSizer, so avatar size follows the current item count. Clicks go through each holder
 * to the ItemListener, carrying the profile bound to that holder last.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoadApi;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.fragments.view.AccountImageView;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.utils.Locator;

public class AccountListAdapter extends RecyclerView.Adapter implements ItemCountProvider {

    private final ImageLoaderRepository imageLoader;
    private final Context context;
    private final AccountAvatarSizer avatarSizer;
    private final ItemListener<MailboxProfile> accountListener;
    private String selectedLogin;
    /**
     * Starts empty. updateItems stores the caller's list itself in place of this one.
     */
    private List<ProfileWrapper> items = new ArrayList<>();
    private final String counterMaxText;

    public AccountListAdapter(Context context, ItemListener<MailboxProfile> accountListener) {
        imageLoader = Locator.from(context).locate(ImageLoaderRepository.class);
        counterMaxText = context.getString(R.string.action_bar_counter_max_value_exceeds_label);
        this.context = context;
        this.accountListener = accountListener;
        avatarSizer = new AccountAvatarSizer(this, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the first item whose login equals selectedLogin, or null when there is none.
     * getSelectedPosition then gets -1 from indexOf(null).
     */
    public ProfileWrapper findSelectedItem() {
        return IterableUtils.find(items, new LoginPredicate(selectedLogin));
    }

    public int getSelectedPosition() {
        return getItems() == null ? -1 : getItems().indexOf(findSelectedItem());
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the login's hash rather than the position, so it stays with the
        // account when the list is reordered.
        return getItems() == null ? -1 : getItems().get(position).getProfile().getLogin().hashCode();
    }

    public List<ProfileWrapper> getItems() {
        return items;
    }

    /**
     * The callback captures the old list and selection before the fields change. The new values
     * must be in place before dispatch, because the rebinds it triggers read items and
     * selectedLogin. Example: 3 items become 3 items and the selection moves from a to b. Only a
     * and b differ in active state, so only they rebind. A change from 3 to 4 items refreshes
     * everything.
     */
    public void updateItems(List<ProfileWrapper> items, String selectedLogin) {
        AccountDiffCallback callback = new AccountDiffCallback(this.items, this.selectedLogin, items, selectedLogin);
        this.selectedLogin = selectedLogin;
        this.items = items;
        if (callback.hasSameSize()) {
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback, false);
            result.dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AccountItemViewHolder) holder, position);
    }

    public AccountItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_horizontal_list_item, null);
        return new AccountItemViewHolder(itemView, accountListener);
    }

    public void bindHolder(AccountItemViewHolder holder, int position) {
        // The item is read at the holder's current adapter position, not at the position argument.
        ProfileWrapper item = items.get(holder.getAdapterPosition());
        String login = item.getProfile().getLogin();
        // The click listeners read this field at click time, so they report the profile bound
        // here. The tags expose the login and full name to code that only has the item view.
        holder.account = item.getProfile();
        bindItem(holder, item);
        holder.itemView.setTag(R.id.tag_account_login, login);
        holder.itemView.setTag(R.id.tag_account_name, item.getFullName());
    }

    private void bindItem(AccountItemViewHolder holder, ProfileWrapper item) {
        bindAvatar(holder, item);
        // The corner uses INVISIBLE, so it keeps its space and the layout does not shift when the
        // selection moves. The overlay and the unauthorized counter are removed entirely for
        // authorized accounts.
        holder.selectedCorner.setVisibility(isSelectedAccount(item) ? View.VISIBLE : View.INVISIBLE);
        holder.unauthorizedOverlay.setVisibility(item.isAuthorized() ? View.GONE : View.VISIBLE);
        holder.unauthorizedCounter.setVisibility(item.isAuthorized() ? View.GONE : View.VISIBLE);
        setCounter(holder.counterView, item.getUnreadCounter(), !item.isAuthorized());
    }

    private void bindAvatar(AccountItemViewHolder holder, ProfileWrapper item) {
        String login = item.getLogin();
        // True when this view last showed the same login, because the tag is set after display.
        // When the same account is rebound, the current bitmap then serves as the loading image
        // instead of the placeholder.
        boolean shouldShowAvatar = login.equals(holder.avatarView.getTag());
        ImageLoadApi imageLoadApi = imageLoader.getAccountLoader(login);
        imageLoadApi.display(holder.avatarView, item.getFullName(), context, null,
                new AvatarBitmapRequest(holder.avatarView, imageLoadApi.getPlaceholder(), imageLoadApi.getBitmap(),
                        holder.avatarView.getCurrentBitmap(), shouldShowAvatar));
        holder.avatarView.setTag(login);
        holder.avatarView.setActive(isSelectedAccount(item));
        ViewGroup.LayoutParams params = holder.avatarView.getLayoutParams();
        ViewGroup.LayoutParams unauthorizedParams = holder.unauthorizedOverlay.getLayoutParams();
        // The avatar and the overlay are sized together from the item count. Only the avatar's
        // params are passed back through setLayoutParams.
        avatarSizer.applyAvatarSize(params, unauthorizedParams);
        holder.avatarView.setLayoutParams(params);
    }

    /**
     * The counter is hidden for a zero count or an unauthorized account. Below 1000 the number
     * itself is shown, so 999 shows "999", while 1000 or more shows the fixed max label.
     */
    private void setCounter(TextView counterView, long unreadCounter, boolean isUnauthorizedItem) {
        if (unreadCounter != 0 && !isUnauthorizedItem) {
            counterView.setText(unreadCounter < 1000 ? String.valueOf(unreadCounter) : counterMaxText);
            counterView.setVisibility(View.VISIBLE);
        } else {
            counterView.setVisibility(View.GONE);
        }
    }

    private boolean isSelectedAccount(ProfileWrapper wrapper) {
        return TextUtils.equals(wrapper.getLogin(), selectedLogin);
    }

    /**
     * Finds the child views and attaches the listeners once. The listeners read account when a
     * click happens, so they follow each rebind.
     */
    static class AccountItemViewHolder extends RecyclerView.ViewHolder {
        final AccountImageView avatarView;
        final View selectedCorner;
        final FontTextView counterView;
        final View unauthorizedCounter;
        final View unauthorizedOverlay;
        final View avatarLayout;
        MailboxProfile account;
        final ItemListener<MailboxProfile> listener;

        private AccountItemViewHolder(View itemView, ItemListener<MailboxProfile> listener) {
            super(itemView);
            avatarView = (AccountImageView) itemView.findViewById(R.id.account_avatar);
            counterView = (FontTextView) itemView.findViewById(R.id.account_counter);
            selectedCorner = itemView.findViewById(R.id.selected_account_corner);
            unauthorizedCounter = itemView.findViewById(R.id.unauthorized_account_counter);
            unauthorizedOverlay = itemView.findViewById(R.id.unauthorized_account_overlay);
            avatarLayout = itemView.findViewById(R.id.account_ava_layout);
            this.listener = listener;
            avatarView.initAvatarView();
            itemView.setOnClickListener(new ItemClickListener());
            itemView.setOnLongClickListener(new ItemLongClickListener());
        }

        private class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                listener.onItemClick(account);
            }
        }

        private class ItemLongClickListener implements View.OnLongClickListener {

            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(account);
                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            }
        }
    }

    /**
     * Items match by login. Contents match only when the wrappers are equal and the account's
     * selected state is the same in both lists, so a change in selection alone triggers a rebind.
     */
    private static class AccountDiffCallback extends DiffUtil.Callback {

        private final List<ProfileWrapper> oldItems;
        private final String oldSelected;
        private final List<ProfileWrapper> newItems;
        private final String newSelected;

        private AccountDiffCallback(List<ProfileWrapper> oldItems, String oldSelected,
                                    List<ProfileWrapper> newItems, String newSelected) {
            this.oldItems = oldItems;
            this.oldSelected = oldSelected;
            this.newItems = newItems;
            this.newSelected = newSelected;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        private boolean hasSameSize() {
            return getOldListSize() == getNewListSize();
        }

        @Override
        public boolean areItemsTheSame(int oldPos, int newPos) {
            return TextUtils.equals(oldItems.get(oldPos).getProfile().getLogin(),
                    newItems.get(newPos).getProfile().getLogin());
        }

        @Override
        public boolean areContentsTheSame(int oldPos, int newPos) {
            ProfileWrapper oldItem = oldItems.get(oldPos);
            ProfileWrapper newItem = newItems.get(newPos);
            String oldLogin = oldItem.getProfile().getLogin();
            String newLogin = newItem.getProfile().getLogin();
            boolean oldIsActive = TextUtils.equals(oldLogin, oldSelected);
            boolean newIsActive = TextUtils.equals(newLogin, newSelected);
            return oldItem.equals(newItem) && oldIsActive == newIsActive;
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal. evaluate casts its argument, so it only works on
     * iterables of ProfileWrapper.
     */
    private static class LoginPredicate implements Predicate {

        private final String login;

        private LoginPredicate(String login) {
            this.login = login;
        }

        public boolean matchesLogin(ProfileWrapper item) {
            return TextUtils.equals(login, item.getProfile().getLogin());
        }

        @Override
        public boolean evaluate(Object object) {
            return matchesLogin((ProfileWrapper) object);
        }
    }
}
