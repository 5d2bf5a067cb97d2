/*
 * Catalogues the kinds of plate the app knows. Each constant bundles a lower-case type id, a
 * PlateFactory that maps it to a view model, a tree of PlateHead steps, a rule provider that
 * decides whether it is shown, and a preference key. create turns a type string into a constant by
 * matching the upper-cased id, falling back to UNKNOWN. A PlateHead is one step: image, title and
 * button text resources, three pending actions, and optional like and dislike heads forming
 * follow-up steps. Rating, invite and share plates use a three-node tree; the rest use a single
 * head.
 */
package ru.pelraro.logic.plates;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.my.mail.R;

import java.util.Locale;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.adapter.PlateKind;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;
import ru.pelraro.ui.fragments.adapter.PlateShowRuleProvider;
import ru.pelraro.ui.presentation.PlateFactory;

public enum PlateType {
    /**
     * Fallback returned by create for unmatched names; it has no head and an always-show rule.
     */
    UNKNOWN(
            "unknown",
            new PlateFactory.NullPlate(),
            null,
            new PlateShowRuleProvider.AlwaysShowRule(),
            ""
    ),
    /**
     * Для плашек с произвольным набором вариантов действий - текст, картинки, кнопки и их порядок.
     */
    CUSTOM(
            "custom",
            new PlateFactory.CustomPlate(),
            null,
            new PlateShowRuleProvider.CompositePlateRule(),
            ""
    ),
    /**
     * Asks for contacts access: the primary action requests READ_CONTACTS and the show rule checks
     * that same permission. The eight-argument PlateHead constructor gives the negative button the
     * default cancel text.
     */
    PERMISSION_CONTACTS(
            "permission_contacts",
            new PlateFactory.DefaultPlate(),
            new PlateHead(null, null,
                    new PlatePendingAction.RequestPermissionAction(Permission.READ_CONTACTS),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_contacts,
                    R.string.permission_contacts_description,
                    R.string.enable),
            new PlateShowRuleProvider.PermissionRule(Permission.READ_CONTACTS),
            "messages_list_contact_permissions_plate"
    ),
    /**
     * Same shape as the contacts plate but for WRITE_EXTERNAL_STORAGE, with both the request
     * action and the show rule bound to that permission.
     */
    PERMISSION_EXTERNAL_STORAGE(
            "permission_external_storage",
            new PlateFactory.DefaultPlate(),
            new PlateHead(null, null,
                    new PlatePendingAction.RequestPermissionAction(Permission.WRITE_EXTERNAL_STORAGE),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.ic_prom_lock,
                    R.string.permission_external_storage_plate,
                    R.string.enable),
            new PlateShowRuleProvider.PermissionRule(Permission.WRITE_EXTERNAL_STORAGE),
            "messages_list_external_storage_permissions_plate"
    ),
    /**
     * Single-step plate whose primary action is OpenThreadSettingsAction, shown according to
     * SettingsPrivacyRule.
     */
    THREADS(
            "threads",
            new PlateFactory.DefaultPlate(),
            new PlateHead(null, null,
                    new PlatePendingAction.OpenThreadSettingsAction(),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_smile,
                    R.string.enable_threads_plate_text,
                    R.string.enable),
            new PlateShowRuleProvider.SettingsPrivacyRule(),
            "threads_plate_secret_prefs_key"
    ),
    /**
     * Three-node tree. The top step shows the enjoying template with yes and not-really buttons
     * and has only no-op primary and secondary actions. The like head carries OpenSettingsAction
     * with RateKind, and the dislike head carries OpenFeedbackAction with FeedbackKind. The
     * PlateKind argument selects the ten-argument constructor that leaves each head's mapper null.
     * Display follows ConnectionQualityRule.
     */
    RATE_APP(
            "rate_app",
            new PlateFactory.AppLabelPlate(),
            new PlateHead(
                    new PlateHead(null, null,
                            new PlatePendingAction.OpenSettingsAction(),
                            new PlatePendingAction.IdleAction(),
                            new PlatePendingAction.IdleAction(),
                            R.drawable.img_list_banner_stars,
                            R.string.rate_app_sec_step_like_message,
                            R.string.rate_app_sec_step_like_btn_ok,
                            R.string.rate_app_sec_step_like_btn_cancel,
                            new PlateKind.RateKind()),
                    new PlateHead(null, null,
                            new PlatePendingAction.OpenFeedbackAction(),
                            new PlatePendingAction.IdleAction(),
                            new PlatePendingAction.IdleAction(),
                            R.drawable.img_list_banner_sad,
                            R.string.rate_app_sec_step_dislike_message,
                            R.string.rate_app_sec_step_dislike_btn_ok,
                            R.string.rate_app_sec_step_dislike_btn_cancel,
                            new PlateKind.FeedbackKind()),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_smile,
                    R.string.enjoying_template,
                    R.string.rate_app_yeah,
                    R.string.rate_app_not_really,
                    new PlateKind.RatingKind()),
            new PlateShowRuleProvider.ConnectionQualityRule(),
            "rate_app_secret_prefs_key"
    ),
    /**
     * Single step running AddAccountByDomainAction, shown per FreeEmailAccountRule.
     */
    ADD_MAILBOX(
            "add_mailbox",
            new PlateFactory.DefaultPlate(),
            new PlateHead(null, null,
                    new PlatePendingAction.AddAccountByDomainAction(),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_add_mailbox,
                    R.string.add_mailbox_plate_text,
                    R.string.add_mailbox_plate_button),
            new PlateShowRuleProvider.FreeEmailAccountRule(),
            "add_mailbox_prefs_key"
    ),
    /**
     * Differs from ADD_MAILBOX in its mapper, action and show rule, and it passes no title
     * resource.
     */
    ADD_GOOGLE(
            "add_google",
            new PlateFactory.GoogleAccountPlate(),
            new PlateHead(null, null,
                    new PlatePendingAction.AddGoogleAccountAction(),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_add_mailbox,
                    null,
                    R.string.add_google_plate_button),
            new PlateShowRuleProvider.FreeGoogleAccountRule(),
            "add_google_prefs_key"
    ),
    /**
     * Single step running TestingProgramAction, shown per PhoneDeviceRule.
     */
    TRY_BETA(
            "try_beta",
            new PlateFactory.DefaultPlate(),
            new PlateHead(null, null,
                    new PlatePendingAction.TestingProgramAction(),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_beta,
                    R.string.try_beta_plate_text,
                    R.string.try_beta_plate_button),
            new PlateShowRuleProvider.PhoneDeviceRule(),
            "try_beta_prefs_key"
    ),
    /**
     * Same three-node shape as RATE_APP, but the like head carries FacebookInviteAction with
     * cancel as its negative text and is built through the PlateFactory overload with
     * NullSecondaryPlate. The dislike head and the top step use the nine-argument constructor, so
     * they have neither a mapper nor a click kind.
     */
    INVITE_FB(
            "invite_fb",
            new PlateFactory.AppLabelPlate(),
            new PlateHead(
                    new PlateHead(null, null,
                            new PlatePendingAction.FacebookInviteAction(),
                            new PlatePendingAction.IdleAction(),
                            new PlatePendingAction.IdleAction(),
                            R.drawable.img_list_banner_fb_mail,
                            R.string.invite_fb_message,
                            R.string.invite_fb_button_ok,
                            R.string.cancel,
                            new PlateFactory.NullSecondaryPlate()),
                    new PlateHead(null, null,
                            new PlatePendingAction.OpenFeedbackAction(),
                            new PlatePendingAction.IdleAction(),
                            new PlatePendingAction.IdleAction(),
                            R.drawable.img_list_banner_sad,
                            R.string.rate_app_sec_step_dislike_message,
                            R.string.rate_app_sec_step_dislike_btn_ok,
                            R.string.rate_app_sec_step_dislike_btn_cancel),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_smile,
                    R.string.enjoying_template,
                    R.string.rate_app_yeah,
                    R.string.rate_app_not_really),
            new PlateShowRuleProvider.FeatureFlagRule(),
            "invite_fb_prefs_key"
    ),
    /**
     * Identical in structure to INVITE_FB and shares its message, button texts and
     * FeatureFlagRule; only the like head's GoogleInviteAction and image differ.
     */
    INVITE_ANDROID(
            "invite_android",
            new PlateFactory.AppLabelPlate(),
            new PlateHead(
                    new PlateHead(null, null,
                            new PlatePendingAction.GoogleInviteAction(),
                            new PlatePendingAction.IdleAction(),
                            new PlatePendingAction.IdleAction(),
                            R.drawable.img_list_banner_hearts,
                            R.string.invite_fb_message,
                            R.string.invite_fb_button_ok,
                            R.string.cancel,
                            new PlateFactory.NullSecondaryPlate()),
                    new PlateHead(null, null,
                            new PlatePendingAction.OpenFeedbackAction(),
                            new PlatePendingAction.IdleAction(),
                            new PlatePendingAction.IdleAction(),
                            R.drawable.img_list_banner_sad,
                            R.string.rate_app_sec_step_dislike_message,
                            R.string.rate_app_sec_step_dislike_btn_ok,
                            R.string.rate_app_sec_step_dislike_btn_cancel),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_smile,
                    R.string.enjoying_template,
                    R.string.rate_app_yeah,
                    R.string.rate_app_not_really),
            new PlateShowRuleProvider.FeatureFlagRule(),
            "invite_android_prefs_key"
    ),
    /**
     * The invite shape again, with ShareTextAction and its own button text on the like head, and
     * SocialShareRule deciding display.
     */
    SHARE_UNIFIED(
            "share_unified",
            new PlateFactory.AppLabelPlate(),
            new PlateHead(
                    new PlateHead(null, null,
                            new PlatePendingAction.ShareTextAction(),
                            new PlatePendingAction.IdleAction(),
                            new PlatePendingAction.IdleAction(),
                            R.drawable.img_list_banner_hearts,
                            R.string.invite_fb_message,
                            R.string.intent_share_button_ok,
                            R.string.cancel,
                            new PlateFactory.NullSecondaryPlate()),
                    new PlateHead(null, null,
                            new PlatePendingAction.OpenFeedbackAction(),
                            new PlatePendingAction.IdleAction(),
                            new PlatePendingAction.IdleAction(),
                            R.drawable.img_list_banner_sad,
                            R.string.rate_app_sec_step_dislike_message,
                            R.string.rate_app_sec_step_dislike_btn_ok,
                            R.string.rate_app_sec_step_dislike_btn_cancel),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.NoOpAction(),
                    new PlatePendingAction.IdleAction(),
                    R.drawable.img_list_banner_smile,
                    R.string.enjoying_template,
                    R.string.rate_app_yeah,
                    R.string.rate_app_not_really),
            new PlateShowRuleProvider.SocialShareRule(),
            "share_unified_prefs_key"
    );

    private String mPrefKey;
    private PlateShowRuleProvider mShownChecker;

    /**
     * Enum constructors run once per constant when the class initialises, so every head, factory
     * and rule above is a single shared instance for as long as the class stays loaded.
     */
    PlateType(
            @NonNull String typeId,
            PlateFactory viewModelMapper,
            @NonNull PlateHead head,
            PlateShowRuleProvider showRuleProvider,
            String prefKey
    ) {
        mTypeId = typeId;
        mPlateViewModelMapper = viewModelMapper;
        mHead = head;
        mShownChecker = showRuleProvider;
        mPrefKey = prefKey;
    }

    /**
     * Lower-case id such as "rate_app" that toString upper-cases and create matches against;
     * declaring it after the constructor is legal, since the constructor assigns it.
     */
    @NonNull
    private final String mTypeId;
    @NonNull
    private final PlateFactory mPlateViewModelMapper;
    @NonNull
    private final PlateHead mHead;

    /**
     * Returns the rule provider passed in as showRuleProvider.
     */
    public PlateShowRuleProvider getShownChecker() {
        return mShownChecker;
    }

    public PlateHead getHead() {
        return mHead;
    }

    public String getPrefKey() {
        return mPrefKey;
    }

    /**
     * Case-insensitive lookup by id: "rate_app", "RATE_APP" and "Rate_App" all give RATE_APP,
     * since toString yields "RATE_APP". Anything unmatched, including null, returns UNKNOWN rather
     * than throwing as valueOf would. Each call scans all constants linearly.
     */
    public static PlateType create(String type) {
        for (PlateType plateType : values()) {
            if (plateType.toString().equalsIgnoreCase(type)) {
                return plateType;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the result independent of the device's default locale. For every
        // constant here the result equals its name(), so create effectively matches constant
        // names.
        return mTypeId.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Package-private, so only code in this package reaches the plate-level mapper; PlateHead
     * carries its own, separate mapper per step.
     */
    @NonNull
    PlateFactory getViewModelMapper() {
        return mPlateViewModelMapper;
    }

    /**
     * A plate step; the like and dislike heads are the follow-up steps shown after the first answer.
     */
    public static class PlateHead {
        /**
         * Follow-up steps. They are null for single-step plates, and every follow-up head here has
         * none of its own, so trees are at most two levels deep.
         */
        private final PlateHead likeHead;
        private final PlateHead dislikeHead;
        @NonNull
        private final PlatePendingAction primaryAction;
        @NonNull
        private final Integer imageRes;
        @NonNull
        private final Integer titleRes;
        @NonNull
        private final Integer positiveTextRes;
        @NonNull
        private final Integer negativeTextRes;
        @NonNull
        private final PlatePendingAction secondaryAction;
        @NonNull
        private final PlatePendingAction tertiaryAction;
        /**
         * Optional click kind; among the constants here only RATE_APP's three heads set it.
         */
        private final PlateKind clickHandler;
        /**
         * Optional per-step mapper; only the like heads of the invite and share plates set it, to
         * NullSecondaryPlate.
         */
        private final PlateFactory viewModelMapper;

        /**
         * Eight-argument form used by the single-step constants: the negative text defaults to
         * R.string.cancel and both the mapper and the click kind are null.
         */
        public PlateHead(@Nullable PlateHead likeHead,
                         @Nullable PlateHead dislikeHead,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction tertiaryAction,
                         @DrawableRes Integer imageRes,
                         @StringRes Integer titleRes,
                         @StringRes Integer positiveTextRes) {
            this(likeHead, dislikeHead, primaryAction, secondaryAction, tertiaryAction,
                    imageRes, titleRes, positiveTextRes, R.string.cancel, null, null);
        }

        /**
         * Chosen when the last argument's static type is PlateKind; it passes a null mapper.
         */
        public PlateHead(@Nullable PlateHead likeHead,
                         @Nullable PlateHead dislikeHead,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction tertiaryAction,
                         @DrawableRes Integer imageRes,
                         @StringRes Integer titleRes,
                         @StringRes Integer positiveTextRes,
                         @StringRes Integer negativeTextRes,
                         @Nullable PlateKind clickHandler) {
            this(likeHead, dislikeHead, primaryAction, secondaryAction, tertiaryAction,
                    imageRes, titleRes, positiveTextRes, negativeTextRes, null, clickHandler);
        }

        /**
         * Nine-argument form: explicit negative text, with no mapper and no click kind.
         */
        public PlateHead(@Nullable PlateHead likeHead,
                         @Nullable PlateHead dislikeHead,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction tertiaryAction,
                         @DrawableRes Integer imageRes,
                         @StringRes Integer titleRes,
                         @StringRes Integer positiveTextRes,
                         @StringRes Integer negativeTextRes) {
            this(likeHead, dislikeHead, primaryAction, secondaryAction, tertiaryAction,
                    imageRes, titleRes, positiveTextRes, negativeTextRes, null, null);
        }

        /**
         * Chosen when the last argument is a PlateFactory; it passes a null click kind.
         */
        public PlateHead(@Nullable PlateHead likeHead,
                         @Nullable PlateHead dislikeHead,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction tertiaryAction,
                         @DrawableRes Integer imageRes,
                         @StringRes Integer titleRes,
                         @StringRes Integer positiveTextRes,
                         @StringRes Integer negativeTextRes,
                         PlateFactory viewModelMapper) {
            this(likeHead, dislikeHead, primaryAction, secondaryAction, tertiaryAction,
                    imageRes, titleRes, positiveTextRes, negativeTextRes, viewModelMapper, null);
        }

        /**
         * All other constructors delegate here, and it stores every argument as given without null
         * checks.
         */
        public PlateHead(PlateHead likeHead,
                         PlateHead dislikeHead,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction tertiaryAction,
                         @DrawableRes Integer imageRes,
                         @StringRes Integer titleRes,
                         @StringRes Integer positiveTextRes,
                         @StringRes Integer negativeTextRes,
                         PlateFactory viewModelMapper,
                         PlateKind clickHandler) {
            this.likeHead = likeHead;
            this.dislikeHead = dislikeHead;
            this.primaryAction = primaryAction;
            this.secondaryAction = secondaryAction;
            this.tertiaryAction = tertiaryAction;
            this.imageRes = imageRes;
            this.titleRes = titleRes;
            this.positiveTextRes = positiveTextRes;
            this.negativeTextRes = negativeTextRes;
            this.viewModelMapper = viewModelMapper;
            this.clickHandler = clickHandler;
        }

        public PlateHead getLikeHead() {
            return likeHead;
        }

        public PlateHead getDislikeHead() {
            return dislikeHead;
        }

        @NonNull
        public PlatePendingAction getPrimaryAction() {
            return primaryAction;
        }

        @NonNull
        public PlatePendingAction getSecondaryAction() {
            return secondaryAction;
        }

        @NonNull
        public PlatePendingAction getTertiaryAction() {
            return tertiaryAction;
        }

        public PlateKind getClickHandler() {
            return clickHandler;
        }

        @NonNull
        public Integer getImageRes() {
            return imageRes;
        }

        @NonNull
        public Integer getTitleRes() {
            return titleRes;
        }

        @NonNull
        public Integer getPositiveTextRes() {
            return positiveTextRes;
        }

        @NonNull
        public Integer getNegativeTextRes() {
            return negativeTextRes;
        }

        public PlateFactory getViewModelMapper() {
            return viewModelMapper;
        }

        /**
         * Value equality over the two follow-up heads and the four resource ids only. The three
         * actions, the click kind and the mapper are ignored, so two heads that differ only in
         * actions are equal.
         */
        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PlateHead)) {
                return false;
            }

            PlateHead plateHead = (PlateHead) o;

            // Follow-up heads compare recursively through this same method, and two nulls count as
            // equal.
            if (likeHead != null ? !likeHead.equals(plateHead.likeHead) : plateHead.likeHead != null) {
                return false;
            }
            if (dislikeHead != null ? !dislikeHead.equals(plateHead.dislikeHead) : plateHead.dislikeHead != null) {
                return false;
            }
            if (imageRes != null ? !imageRes.equals(plateHead.imageRes) : plateHead.imageRes != null) {
                return false;
            }
            if (titleRes != null ? !titleRes.equals(plateHead.titleRes) : plateHead.titleRes != null) {
                return false;
            }
            if (positiveTextRes != null ? !positiveTextRes.equals(plateHead.positiveTextRes) : plateHead.positiveTextRes != null) {
                return false;
            }
            // The last comparison is folded into the return: it is true only when negativeTextRes
            // matches, nulls included.
            return !(negativeTextRes != null ? !negativeTextRes.equals(plateHead.negativeTextRes) : plateHead.negativeTextRes != null);
        }

        /**
         * Hashes exactly the six fields equals compares, so equal heads get equal hashes. Each
         * step multiplies by 31 and adds the next field's hash, with null counting as 0, and int
         * overflow wraps. For example, with only titleRes set to h, the result is h*31*31 = 961h.
         */
        @Override
        public int hashCode() {
            int result = likeHead != null ? likeHead.hashCode() : 0;
            result = 31 * result + (dislikeHead != null ? dislikeHead.hashCode() : 0);
            result = 31 * result + (imageRes != null ? imageRes.hashCode() : 0);
            result = 31 * result + (titleRes != null ? titleRes.hashCode() : 0);
            result = 31 * result + (positiveTextRes != null ? positiveTextRes.hashCode() : 0);
            result = 31 * result + (negativeTextRes != null ? negativeTextRes.hashCode() : 0);
            return result;
        }
    }
}
