/*
 * Supplies autocomplete suggestions for email recipients, drawn from the app's contact provider
 * and, when READ_CONTACTS is granted, from the system contacts. SuggestionFilter.performFiltering
 * normalizes the typed text and calls findSuggestions. It then drops addresses already registered
 * through addEmail, orders the rest group by group through typeGroups and the shared comparator,
 * and wraps at most 20 in a SuggestionsResult. publishResults swaps that result into the adapter,
 * and getCount, getItem and getView read from it. Matching goes through the SudggestionType kinds
 * in a fixed order, from word-start matches down to plain substring matches, and each kind is also
 * tried with a transliterated prefix.
 */
package ru.pelraro.logic.addressbook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.SystemContactsProviderHelper;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.view.RoundedImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.Transliterator;
import ru.pelraro.utils.TextConverter;

@LogConfig(logTag = "AddressbookAutoCompleteAdapter", logLevel = Level.D)
public class AddressbookAutoCompleteAdapter extends BaseAdapter implements Filterable, EmailTarget {

    private static final Log LOG = Log.getLog(AddressbookAutoCompleteAdapter.class);

    /**
     * Application context used for provider queries, permission checks and image loading; it is
     * assigned after configure, which needs the caller's own context for the inflater.
     */
    private final Context context;
    /**
     * Called only from drop-down rows built by createItemView, with null parent and view and the
     * position passed as both position and id.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Shared by every instance; it orders suggestions by priority, highest first, and then by
     * email.
     */
    private static SudggestionsCopmarator comparator = new SudggestionsCopmarator();
    /**
     * Never null: publishResults replaces it and clear empties it in place, so getCount is 0
     * before the first filtering.
     */
    private SuggestionsResult result = new SuggestionsResult();
    /**
     * Created lazily by obtainFilter, so each adapter owns a single filter.
     */
    private SuggestionFilter filter;
    private LayoutInflater inflater;
    /**
     * Zero means the inflated drop-down row is itself the TextView; any other value is the id of a
     * TextView inside that row.
     */
    private int textViewResourceId = 0;
    /**
     * Lowercased addresses the user has already chosen. The filter holds this same set and reads
     * it on its filtering thread, which is why a copy-on-write set is used.
     */
    private Set<String> emails = new CopyOnWriteArraySet<String>();
    /**
     * Layout inflated for drop-down rows by getDropDownView.
     */
    private int dropDownResource;

    /**
     * Kinds of match, listed from strongest to weakest. getAllTypes returns them in this order,
     * which fixes the order of the provider queries and of the per-contact checks in
     * matchesContact.
     */
    public static enum SudggestionType {
        EMAIL_WORD_START_WITH(0),

        NAME_WORD_START_WITH(0),

        EMAIL_WORD_CONTAIN(1),

        NAME_WORD_CONTAIN(2),

        EMAIL_CONTAIN(3),

        NAME_CONTAIN(4);

        /**
         * Both word-start kinds share 0, so they fall into the same group of typeGroups.
         */
        private final int sortPriority;

        SudggestionType(int sortPriority) {
            this.sortPriority = sortPriority;
        }

        public int getSortPriority() {
            return sortPriority;
        }

        /**
         * The SQL selection for each kind. Every kind has two placeholders, which getArgs fills
         * with the raw prefix and its transliteration; the first LIKE takes '/' as its escape.
         */
        public String getWhere() {
            String where = null;
            switch (this) {
                case EMAIL_WORD_START_WITH:
                    where = "email_words LIKE ? ESCAPE '/' OR email_words LIKE ?";
                    break;
                case NAME_WORD_START_WITH:
                    where = "name_words LIKE ? ESCAPE '/' OR name_words LIKE ?";
                    break;

                case EMAIL_WORD_CONTAIN:
                    where = "email_words LIKE ? ESCAPE '/' OR email_words LIKE ?";
                    break;
                case NAME_WORD_CONTAIN:
                    where = "name_words LIKE ? ESCAPE '/' OR name_words LIKE ?";
                    break;

                case EMAIL_CONTAIN:
                    where = "email LIKE ? ESCAPE '/' OR email LIKE ?";
                    break;
                case NAME_CONTAIN:
                    where = "display_name LIKE  ? ESCAPE '/' OR display_name LIKE  ?";
                    break;
            }
            return where;
        }

        /**
         * Returns exactly two arguments, in the order the placeholders in getWhere expect. Only
         * the first one is matched with the ESCAPE clause.
         */
        public String [] getArgs(String prefix) {
            //escape like special symbols
            prefix = prefix.replaceAll("%", "/%");
            // '/' is the ESCAPE character in getWhere, so "a_b" becomes "a/_b" and matches a
            // literal underscore instead of any single character.
            prefix = prefix.replaceAll("_", "/_");

            // The second argument of every kind is built from this value, so each kind also
            // matches the transliterated form of the typed text.
            String transPrefix = Transliterator.getInstance().transliterate(prefix);
            LOG.d("transPrefix  = " + transPrefix);

            switch (this) {
                case EMAIL_WORD_START_WITH:
                case NAME_WORD_START_WITH:
                    // Word-start kinds look for '*' followed by the prefix, which assumes the
                    // words columns mark the start of each word with '*'. For "ann" the first
                    // argument is "%*ann%".
                    return  new String[] { "%*" + prefix + "%", "%*" +transPrefix + "%" };
                case EMAIL_WORD_CONTAIN:
                case NAME_WORD_CONTAIN:
                case EMAIL_CONTAIN:
                case NAME_CONTAIN:
                    // These kinds wrap the prefix in '%' on both sides, so "ann" yields "%ann%"
                    // and matches anywhere in the column.
                    return new String[] { "%" + prefix + "%", "%" + transPrefix + "%" };
            }
            return null;
        }

        /**
         * Builds a new array on every call, in declaration order, so callers get the strongest
         * kinds first.
         */
        public static SudggestionType[] getAllTypes() {
            return new SudggestionType[] {EMAIL_WORD_START_WITH, NAME_WORD_START_WITH, EMAIL_WORD_CONTAIN,
                                          NAME_WORD_CONTAIN, EMAIL_CONTAIN, NAME_CONTAIN};
        }
    }

    /**
     * Pairs a list of suggestions with the prefix that produced them; a null list is replaced by
     * an empty one so getCount never sees null.
     */
    private static class SuggestionsResult {
        private List<Suggestion> suggestions = new ArrayList<>();
        private String prefix;

        public SuggestionsResult() {
        }

        public SuggestionsResult(List<Suggestion> suggestions, String prefix) {
            this.suggestions = suggestions == null ? new ArrayList<Suggestion>() : suggestions;
            this.prefix = prefix;
        }

        public void clear() {
            suggestions = new ArrayList<>();
            prefix = null;
        }
    }

    /**
     * Cached on each row view through setTag, so the findViewById lookups run once per inflated
     * row.
     */
    private static final class ViewHolder {
        TextView nameView;
        @Nullable RoundedImageView avatarView;
        TextView emailView;
        /**
         * Prefix of the result the row was last bound to.
         */
        String prefix;
    }


    public AddressbookAutoCompleteAdapter(Context context) {
        LOG.d("AddressbookAutoCompleteAdapter created");
        // configure runs first because it takes the inflater from the caller's context; the field
        // assigned below keeps only the application context.
        configure(context, R.layout.mailbox_addressbook_autocomplete_list_item, 0);
        this.context = context.getApplicationContext();
    }

    /**
     * Obtains the inflater from the given context and records which child of a drop-down row holds
     * its text.
     */
    private void configure(Context context, int layout, int textViewResourceId) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public void addEmail(String email) {
        // Stored lowercased so the set keeps one entry per address regardless of case.
        emails.add(email.toLowerCase());
    }

    @Override
    public void removeEmail(String email) {
        // Lowercased to match the way addEmail stored the address.
        email = email.toLowerCase();
        emails.remove(email);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return obtainFilter();
    }

    @Override
    public int getCount() {
        return result.suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    /**
     * Reads the current result directly, so positions refer to the most recently published list.
     */
    public Suggestion getSuggestion(int position) {
        return result.suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across filter results.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Layout animation is set up only when a fresh row is inflated, and applyLayoutAnimation
        // installs it only if the parent has none yet.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.suggest_person, parent, false);
            applyLayoutAnimation(parent);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        // A recycled row already carries its holder from an earlier call.
        if (holder == null) {
            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.contact_name);
            holder.avatarView = (RoundedImageView)convertView.findViewById(R.id.contact_avatar);
            holder.avatarView.applyCornerRadius();
            holder.emailView = (TextView)convertView.findViewById(R.id.contact_email);
        }
        convertView.setTag(holder);
        Suggestion sudggestion = result.suggestions.get(position);

        holder.nameView.setText(sudggestion.displayName);
        holder.emailView.setText(sudggestion.email);

        // The avatar is loaded through the image loader found via Locator, keyed by the
        // suggestion's email, with the display name passed along.
        if (holder.avatarView != null) {
            ImageLoaderRepository imageLoaderRepository = Locator.from(context).locate(ImageLoaderRepository.class);
            imageLoaderRepository.getAccountLoader(sudggestion.email)
                    .display( holder.avatarView, sudggestion.displayName,
                                              context, new BaseBitmapDownloadedCallback(holder.avatarView));
        }

        holder.prefix = result.prefix;

        LOG.d("avatarLoader position = " + position);
        LOG.d("avatarLoader convertView = " + convertView);
        LOG.d("avatarLoader holder.emailView = " + holder.emailView);
        LOG.d("avatarLoader holder.prefix = " + holder.prefix);

        return convertView;
    }


    /**
     * Builds a plain text row for the drop-down list and routes clicks on it to
     * onItemClickListener.
     */
    private View createItemView(final int position, View convertView, ViewGroup parent, int resource) {
       if (convertView == null) {
           convertView = inflater.inflate(resource, parent, false);
       }

       TextView text;

       try {
           if (textViewResourceId == 0) {
               text = (TextView) convertView;
           } else {
               text = (TextView) convertView.findViewById(textViewResourceId);
           }
       } catch (ClassCastException e) {
           LOG.e("You must supply a resource ID for a TextView");
           throw new IllegalStateException(
                   "ArrayAdapter requires the resource ID to be a TextView", e);
       }

       String suggest = getSuggestion(position).toString();
       String textVal = suggest.substring(0, suggest.length() - 2);

       text.setText(textVal);

        // The listener is attached again on every bind, so a recycled row reports its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, null, position, position);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, dropDownResource);
    }

    public SuggestionFilter obtainFilter() {
        if (filter == null) {
            filter = new SuggestionFilter(emails);
        }
        return filter;
    }

    /**
     * Walks the kinds from strongest to weakest. For each kind it first queries the app's provider
     * and stops once 20 matches are collected. System contacts are loaded at most once, on the
     * first pass that has the permission, and their entries of the current kind are then merged
     * in. Suggestion equality is by email, so the HashSet keeps the first entry seen for an
     * address, and a provider match wins over a later system match of the same address.
     */
    protected HashSet<Suggestion> findSuggestions(String preffix) {
        LOG.d("findSudgestions start");
        HashSet<Suggestion> result = new HashSet<>();

        SudggestionType[] arr = SudggestionType.getAllTypes();

        Map<SudggestionType, List<Suggestion>> systemContacts = null;

        // Each provider query asks for the full limit rather than the number still missing; the
        // set merges duplicates by email.
        for (int i = 0; i < arr.length && result.size() < SuggestionFilter.limit; i++) {
            queryContacts(arr[i], preffix, SuggestionFilter.limit, result);
            if (result.size() >= SuggestionFilter.limit) {
                break;
            }

            // The permission is checked on each pass until contacts are loaded; while it is
            // denied, systemContacts stays null and only provider results are used.
            if (systemContacts == null && Permission.READ_CONTACTS.isGranted(context)) {
                systemContacts = groupByType(preffix, SuggestionFilter.limit);
            }
            if (systemContacts != null) {
                List<Suggestion> sysSuggest = systemContacts.get(arr[i]);
                if (sysSuggest != null) {
                    result.addAll(sysSuggest);
                }
            }

        }
        return result;
    }

    final Map<SudggestionType, List<Suggestion>> groupByType(final String prefix, int limit) {
        LOG.d("start findSudgestions in system");
        List<Suggestion> systemContacts = loadSystemSuggestions(prefix, limit);


        LOG.d("find match start");
        Map<SudggestionType, List<Suggestion>> result = new HashMap<>();

        for (Suggestion suggest : systemContacts) {
            // only email-word matches are grouped
            if (!suggest.type.equals(SudggestionType.EMAIL_WORD_CONTAIN) && !suggest.type.equals(SudggestionType.EMAIL_WORD_START_WITH)) {
                continue;
            }
            if (!matchesEmailPrefix(suggest.email, prefix)) {
                suggest.type = SudggestionType.EMAIL_CONTAIN;
            }

            List<Suggestion> list = result.get(suggest.type);
            if (list == null) {
                list  = new ArrayList<>();
                result.put(suggest.type, list);
            }
            list.add(suggest);
        }
        return result;
    }

    private boolean matchesEmailPrefix(String email, String prefix) {
        // An index above 0 means the local part is not empty; an address with no '@', or one that
        // starts with '@', never matches.
        int monkey = email.indexOf("@");
        if (monkey > 0) {
            String emailPrefix = email.substring(0, monkey);
            if (emailPrefix.contains(prefix)) {
                return true;
            }

            // The transliterated prefix is used only when it is non-empty, because an empty string
            // is contained in every string and would match everything.
            String transPrefix = transliterate(prefix);
            if (!TextUtils.isEmpty(transPrefix) && emailPrefix.contains(transPrefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Searches the system contacts in three stages and returns as soon as the list reaches the
     * limit. Stages one and two ask the helper for email-word matches, labelled
     * EMAIL_WORD_START_WITH and then EMAIL_WORD_CONTAIN. Stage three fetches up to 40 contacts for
     * the prefix and 40 for its transliteration, and labels each with the first kind that
     * matchesContact accepts. The same address can appear in more than one stage; findSuggestions'
     * set later collapses duplicates by email.
     */
    protected List<Suggestion> loadSystemSuggestions(String prefix, int limit) {
        LOG.d("getSudggestionsInSystem start");
        String translit = transliterate(prefix);
        LOG.d("translit  = " + translit);

        List<Suggestion> list = new ArrayList<Suggestion>();

        // How these patterns are applied is up to the helper; for "ann" they are "ann%" and
        // "%.<transliterated>%".
        String[] searchParam = {
                prefix + "%",
                "%." + translit + "%"
        };

        //1. email * prefix *
        list.addAll(SystemContactsProviderHelper.getEmailStartWithSudggestions(context, searchParam, limit, SudggestionType.EMAIL_WORD_START_WITH));
        LOG.d("getSudggestionsInSystem getEmailStartWithSudggestions EMAIL_WORD_START_WITH count  = " + list.size());
        if (list.size() >= SuggestionFilter.limit) {
            LOG.d("getSudggestionsInSystem end 1 count  = " + list.size());
            return list;
        }

        //2. email % prefix %
        searchParam = new String[] {
                "%." + prefix + "%",
                "%@" + prefix + "%",
                "%" + prefix + "%",
                "%." + translit + "%"
        };

        list.addAll(SystemContactsProviderHelper.getEmailStartWithSudggestions(context, searchParam, limit, SudggestionType.EMAIL_WORD_CONTAIN));
        LOG.d("getSudggestionsInSystem getEmailStartWithSudggestions EMAIL_WORD_CONTAIN count  = " + list.size());
        if (list.size() >= SuggestionFilter.limit) {
            LOG.d("getSudggestionsInSystem end 2 count  = " + list.size());
            return list;
        }

        //3. match other types
        List<Contact> contacts = SystemContactsProviderHelper.getSudggestions(context, prefix, 40);
        contacts.addAll(SystemContactsProviderHelper.getSudggestions(context, translit, 40));


        SudggestionType[] arr = SudggestionType.getAllTypes();
        for (Contact contact : contacts) {
            for (SudggestionType type : arr) {
                if (matchesContact(prefix, translit, contact, type)) {
                    list.add(new Suggestion(contact, type));
                    if (list.size() >= SuggestionFilter.limit) {
                        LOG.d("getSudggestionsInSystem end 3 count  = " + list.size());
                        return list;
                    }
                    // Only the first matching kind is recorded for a contact, so each contact adds
                    // at most one suggestion in this loop.
                    break;
                }
            }
        }
        LOG.d("getSudggestionsInSystem end count  = " + list.size());
        return list;
    }

    /**
     * Prefers TextConverter's conversion and falls back to Transliterator when the conversion is
     * null or empty.
     */
    private String transliterate(String str) {
        String transStr = TextConverter.getInstance().convert(str);
        String translit = Transliterator.getInstance().transliterate(str);
        return TextUtils.isEmpty(transStr) ? translit : transStr;
    }

    /**
     * Runs one query for the given kind against the app's contact provider and adds each row to
     * result. The column indexes read below follow the projection array, so the two must change
     * together.
     */
    protected void queryContacts(SudggestionType type, String prefix, int limit, Set<Suggestion> result) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[] { "_id",
                                             "email",
                                             "name",
                                             "lastname",
                                             "display_name",
                                             "priority",
                                             "account"};

        String where = type.getWhere();
        // getArgs escapes '%' and '_' in the prefix and adds its transliteration as the second
        // argument.
        String[] selectionArgs = type.getArgs(prefix);

        // LIMIT is appended to the sort order, so the query returns at most limit rows, highest
        // priority first.
        Cursor cursor = cr.query(Contact.CONTENT_URI,
                                 projection,
                                 where,
                                 selectionArgs,
                                 "priority DESC LIMIT " + String.valueOf(limit));

        List<Suggestion> queried = new ArrayList<Suggestion>();

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String email = cursor.getString(1); // 1 is the index of email in the projection statement above
                Suggestion suggestion = new Suggestion(email,
                                                       Contact.getDisplayName(email, cursor.getString(2),
                                                                                     cursor.getString(3),
                                                                                     cursor.getString(4)),
                                                       cursor.getInt(5),
                                                       type);
                result.add(suggestion);
                //for debug
                queried.add(suggestion);
                cursor.moveToNext();
            }

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LOG.d("TYPE=" + type + " count = " + queried.size() + " prefix=" + prefix);
        for (Suggestion suggestion : queried) {
            LOG.d(suggestion.toString());
        }
    }

    /**
     * Snapshots a collection into a read-only list, so a filtering run works on a fixed view of
     * the emails even if the set changes in the meantime.
     */
    private static <T> List<T> copyUnmodifiable(Collection<T> values) {
        List<T> res = new ArrayList<T>();
        for (T t : values) {
            res.add(t);
        }
        return Collections.unmodifiableList(res);
    }

    /**
     * Matching runs in performFiltering, on the worker thread that android.widget.Filter provides,
     * and results are handed back through publishResults. existingEmails is the adapter's own
     * emails set, not a copy.
     */
    public class SuggestionFilter extends Filter {
        private final Set<String> existingEmails;
        /**
         * Last normalized prefix; performFiltering writes it and toFilterResults reads it within
         * the same call.
         */
        String prefix = "";
        /**
         * Maximum number of suggestions shown; it is also the row limit for each provider query.
         */
        public static final int limit = 20;

        private SuggestionFilter(final Set<String> existingEmails) {
            this.existingEmails = existingEmails;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Taken before any early return, so the exclusion list stays fixed for the whole run.
            final List<String> exceptEmails = copyUnmodifiable(existingEmails);

            FilterResults res = new FilterResults();

            // An empty FilterResults has null values, which publishResults turns into an empty
            // SuggestionsResult.
            if (constraint == null)
                return res;
            LOG.d("perfomingFiltering:prefix = " + constraint);

            prefix = constraint.toString().toLowerCase();
            // Removes every character with code 8203 before trimming, so text holding only that
            // character counts as empty.
            prefix = prefix.replace(new String(new char [] {(char) 8203}), "");
            prefix = prefix.trim();

            if (prefix.length() == 0)
                return res;

            List<Suggestion> result = new ArrayList<>(findSuggestions(prefix));

            //remove already added
            Iterator<Suggestion> it = result.iterator();
            while (it.hasNext()) {
                if (exceptEmails.contains(it.next().email)) {
                    it.remove();
                }
            }

            LOG.d("sortByGroupOrder");
            List<Suggestion> sorted = new ArrayList<Suggestion>();
            // Groups are taken in typeGroups order and each one is sorted separately, so every
            // word-start match comes before every email-word match whatever its priority.
            // Collection stops once 20 or more suggestions have been gathered.
            for (SudggestionType[] arr : typeGroups) {
                sorted.addAll(filterByTypes(result, arr, limit));
                if (sorted.size() >= limit) {
                    break;
                }
            }
            LOG.d("sortByGroupOrder end");

            // Cut to at most limit entries; for 35 remaining matches the first 20 are kept.
            List<Suggestion> suggestions = sorted.subList(0, Math.min(result.size(), limit));

            LOG.d("perfomingFiltering finish: prefix = " + constraint);
            return toFilterResults(suggestions);
        }

        private FilterResults toFilterResults(List<Suggestion> suggestions) {
            FilterResults res = new FilterResults();
            // Uses the prefix field that performFiltering set earlier in the same call.
            res.values = new SuggestionsResult(suggestions, prefix);
            res.count = suggestions.size();
            return res;
        }

        /**
         * Keeps the suggestions whose kind is one of the given types, in their original order,
         * then sorts them with the shared comparator.
         */
        private Collection<Suggestion> filterByTypes(List<Suggestion> result, SudggestionType[] types, int limit) {
            List<Suggestion> filtered = new ArrayList<Suggestion>();
            for (Suggestion suggest : result) {
                for (SudggestionType type: types) {
                    if (suggest.type.equals(type)) {
                        filtered.add(suggest);
                        if (filtered.size() >= limit) {
                            break;
                        }
                    }
                }
            }
            Collections.sort(filtered, comparator);
            return filtered;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // A null results object clears the current list in place. Otherwise the packed
            // SuggestionsResult replaces it, and an empty result invalidates the list instead of
            // only refreshing it.
            if (results == null) {
                AddressbookAutoCompleteAdapter.this.result.clear();
                AddressbookAutoCompleteAdapter.this.notifyDataSetChanged();
            } else {
                AddressbookAutoCompleteAdapter.this.result = results.values == null ? new SuggestionsResult() : (SuggestionsResult)results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Orders higher priority first, so 5 comes before 3. Equal priorities fall back to email in
     * reverse natural order, so "b@x" comes before "a@x".
     */
    static class SudggestionsCopmarator implements Serializable, Comparator<Suggestion> {
        @Override
        public int compare(Suggestion lhs, Suggestion rhs) {
            Integer priorityRhs = rhs.priority;
            Integer priorityLhs = lhs.priority;
            int res = priorityRhs.compareTo(priorityLhs);
            if (res == 0) {
                return rhs.email.compareTo(lhs.email);
            }
            return res;
        }
    }


    /**
     * Sort groups used by performFiltering, one for each sortPriority value from 0 to 4; the two
     * word-start kinds share the first group.
     */
    private static ArrayList<SudggestionType[]> typeGroups = new ArrayList<>();

    static {
        typeGroups.add(new SudggestionType[] {SudggestionType.EMAIL_WORD_START_WITH,
                                              SudggestionType.NAME_WORD_START_WITH });

        typeGroups.add(new SudggestionType[] {SudggestionType.EMAIL_WORD_CONTAIN });


        typeGroups.add(new SudggestionType[] {
                                              SudggestionType.NAME_WORD_CONTAIN});



        typeGroups.add(new SudggestionType[] {SudggestionType.EMAIL_CONTAIN });

        typeGroups.add(new SudggestionType[] {SudggestionType.NAME_CONTAIN });


    }

    /**
     * Checks one kind against a contact's words, email or display name, using both the prefix and
     * its transliteration. Word-start kinds look for '*' followed by the text, so for "ann" they
     * search for "*ann".
     */
    protected static boolean matchesContact(String prefix, String translit, Contact contact, SudggestionType type) {
        switch (type) {
            case EMAIL_WORD_START_WITH:
                return contact.getEmailWords().contains('*' + prefix) ||
                       contact.getEmailWords().contains('*' + translit);
            case NAME_WORD_START_WITH:
                return contact.getNameWords().contains('*' + prefix) ||
                       contact.getNameWords().contains('*' + translit);
            case EMAIL_WORD_CONTAIN:
                return contact.getEmailWords().contains(prefix) ||
                       contact.getEmailWords().contains(translit);
            case NAME_WORD_CONTAIN:
                return contact.getNameWords().contains(prefix) ||
                       contact.getNameWords().contains(translit);
            case EMAIL_CONTAIN:
                return contact.getEmail().contains(prefix) ||
                       contact.getEmail().contains(translit);
            case NAME_CONTAIN:
                return contact.getDisplayName().contains(prefix) ||
                       contact.getDisplayName().contains(translit);
        }
        return false;
    }

    /**
     * Installs the slide-in layout animation on the list once; a parent that already has any
     * layout animation is left as it is.
     */
    private void applyLayoutAnimation(ViewGroup parent) {
        if (needsLayoutAnimation(parent)) {
            final Context context = parent.getContext();
            parent.setLayoutAnimation(createLayoutAnimation(context));
        }
    }

    private boolean needsLayoutAnimation(ViewGroup parent) {
        return parent.getLayoutAnimation() == null;
    }

    private LayoutAnimationController createLayoutAnimation(Context context) {
        return AnimationUtils.loadLayoutAnimation(context,
                R.anim.vertical_slide_in_layout_anim);
    }

}
