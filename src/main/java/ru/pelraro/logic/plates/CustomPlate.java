/*
 * Adapts the server's CustomPlateInfo to the BasePlate contract used by the plate screens. Every
 * text, the image URL and the location are read from that info on each call. Each getter returns
 * an empty string, null or a default when the info or the field is missing. Nothing is cached, so
 * a later setCustomInfo changes what the next getter returns. Resource-based labels and icons are
 * all zero, and the button actions point at the info's buttons by index rather than holding the
 * buttons themselves.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import ru.pelraro.ui.fragments.adapter.PlateKind;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;
import ru.pelraro.ui.presentation.PlateFactory;

/**
 * A server-defined plate: its texts, image, buttons and location all come from CustomPlateInfo.
 * It has a single step: the disagree button's action is the primary one (the presenter's postpone),
 * the agree button's the secondary one (its action).
 */
public class CustomPlate extends BasePlate {

    /**
     * Null until setCustomInfo is called. Every reader checks for null instead of failing, so a
     * plate without info shows empty texts and sits in the default location.
     */
    private CustomPlateInfo customInfo;
    private boolean appendGet;

    public void setCustomInfo(CustomPlateInfo customInfo) {
        this.customInfo = customInfo;
    }

    /**
     * Whether tracking parameters are appended to the buttons' URLs.
     */
    public void setAppendGet(boolean appendGet) {
        this.appendGet = appendGet;
    }

    @Override
    public boolean isAvailable() {
        return appendGet;
    }

    @NonNull
    @Override
    public String getName() {
        // The name comes from wrapping the type id in PlateKind.CustomKind and taking its string
        // form, not from anything in the info.
        return new PlateKind.CustomKind(getTypeId()).toString();
    }

    @Nullable
    @Override
    public String getSource() {
        return customInfo == null ? null : customInfo.getType();
    }

    private String text(CustomPlateInfo.TextInfo.Type type) {
        CustomPlateInfo.TextInfo info = customInfo == null ? null : customInfo.getText(type);
        if (info == null) {
            return "";
        }
        String text = info.getFormattedText() != null ? info.getFormattedText() : info.getText();
        return text == null ? "" : text;
    }

    @NonNull
    @Override
    public String getTitle(Context context) {
        return text(CustomPlateInfo.TextInfo.Type.TITLE);
    }

    @NonNull
    @Override
    public String getDescription(Context context) {
        return text(CustomPlateInfo.TextInfo.Type.CONTENT);
    }

    @NonNull
    @Override
    public String getActionText(Context context) {
        // The action text is the agree button's title, the same button getSecondaryAction points
        // at. A missing button or a missing title gives an empty string.
        CustomPlateInfo.Button agree = customInfo == null ? null : customInfo.getAgreeButton();
        return agree == null || agree.getTitle() == null ? "" : agree.getTitle();
    }

    /**
     * Zero is never a valid Android resource id, so this plate supplies no label resources. Its
     * texts are strings taken from the info.
     */
    @Override
    public int getActionLabelRes() {
        return 0;
    }

    @Override
    public int getDismissLabelRes() {
        return 0;
    }

    @Nullable
    @Override
    public String getAnalyticsPrefix() {
        return null;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return customInfo == null ? null : customInfo.getImageUrl();
    }

    @Nullable
    @Override
    public CustomPlateInfo getCustomInfo() {
        return customInfo;
    }

    @NonNull
    @Override
    public Location getLocation() {
        Location location = customInfo == null ? null : customInfo.getLocation();
        // A location from the server wins. Without info, or without a location in it, the plate
        // goes to the message list header.
        return location == null ? Location.MESSAGE_LIST_HEADER : location;
    }

    @NonNull
    @Override
    public PlateFactory getViewModelFactory() {
        return getType().getViewModelMapper();
    }

    @NonNull
    @Override
    public List<String> getTagNames() {
        return Collections.emptyList();
    }

    @Override
    public boolean isPrimaryActionAvailable() {
        return false;
    }

    @Override
    public boolean isSecondaryActionAvailable() {
        return false;
    }

    @Override
    public PlatePendingAction getPrimaryAction() {
        // Only the button index is stored in the action, not the button itself.
        return new PlatePendingAction.PlateButtonAction(CustomPlateInfo.BUTTON_DISAGREE_INDEX);
    }

    @Override
    public PlatePendingAction getSecondaryAction() {
        return new PlatePendingAction.PlateButtonAction(CustomPlateInfo.BUTTON_AGREE_INDEX);
    }

    @Override
    public PlatePendingAction getSkipAction() {
        // Skipping performs nothing for this plate.
        return new PlatePendingAction.NoOpAction();
    }

    @Override
    public void markAsHandled() {
        // nothing to reset: a custom plate has a single step
    }
}
