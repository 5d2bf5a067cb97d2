/*
 * Plate whose content comes from a tree of PlateHead nodes rooted at the type's head. The steps
 * list records the path taken: asking whether the primary or secondary action is available appends
 * a step, and every getter walks the tree again from the root through resolveHead, so its answers
 * follow the latest path. markAsHandled clears the path, which returns all getters to the root
 * head. Setters supply override texts and extra strings that the source, icon URL, tag and
 * analytics getters return.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.ui.fragments.adapter.PlateKind;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.ui.presentation.PlateFactory;

public class NavigablePlate extends BasePlate {

    protected String title;
    protected String titleOverride2;
    protected String subtitleOverride;
    /**
     * Step values are 0 for the dislike branch and 1 for the like branch; any other value is
     * recorded but skipped on replay.
     */
    protected final List<Integer> steps = new ArrayList<>();
    private String description;
    private List<String> lines = Collections.emptyList();
    private String caption;

    /**
     * A step whose child is null leaves the walk on the current node. For example, steps [1, 0]
     * from a root that has only a like child end on that child when it has no dislike child.
     */
    private PlateType.PlateHead resolveHead() {
        PlateType.PlateHead head = getType().getHead();
        // replays the recorded steps: 0 follows the dislike head, 1 the like head
        for (int step : steps) {
            if (step == 0 && head.getDislikeHead() != null) {
                head = head.getDislikeHead();
            } else if (step == 1 && head.getLikeHead() != null) {
                head = head.getLikeHead();
            }
        }
        return head;
    }

    /**
     * The step is appended even when head is null, so the result only reports whether that child
     * existed; the replay later skips the dead step.
     */
    private boolean recordStep(@Nullable PlateType.PlateHead head, int step) {
        steps.add(step);
        return head != null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isSecondaryActionAvailable() {
        // Each call appends a step, so two calls move two levels down the like branch when those
        // heads exist.
        return recordStep(resolveHead().getLikeHead(), 1);
    }

    @Override
    public boolean isPrimaryActionAvailable() {
        return recordStep(resolveHead().getDislikeHead(), 0);
    }

    @NonNull
    @Override
    public String getName() {
        PlateKind kind = resolveHead().getClickHandler();
        // Without a click handler the name falls back to a custom kind built from the type id.
        return kind == null ? new PlateKind.CustomKind(getTypeId()).toString() : kind.toString();
    }

    @Nullable
    @Override
    public String getSource() {
        return description;
    }

    @NonNull
    @Override
    public String getTitle(Context context) {
        // An override set through setTitleOverride takes precedence over the head's title
        // resource.
        return titleOverride2 == null ? context.getString(resolveHead().getTitleRes()) : titleOverride2;
    }

    @Override
    public int getIconRes() {
        return resolveHead().getImageRes();
    }

    @NonNull
    @Override
    public String getDescription(Context context) {
        return subtitleOverride == null ? context.getString(resolveHead().getPositiveTextRes()) : subtitleOverride;
    }

    @NonNull
    @Override
    public String getActionText(Context context) {
        return context.getString(resolveHead().getNegativeTextRes());
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return title;
    }

    @Override
    public PlatePendingAction getPrimaryAction() {
        return resolveHead().getSecondaryAction();
    }

    @Override
    public PlatePendingAction getSecondaryAction() {
        return resolveHead().getPrimaryAction();
    }

    @Override
    public PlatePendingAction getSkipAction() {
        return resolveHead().getTertiaryAction();
    }

    @Override
    public void markAsHandled() {
        steps.clear();
    }

    @Override
    public int getActionLabelRes() {
        return resolveHead().getTitleRes();
    }

    @NonNull
    @Override
    public Plate.Location getLocation() {
        return Plate.Location.MESSAGE_LIST_HEADER;
    }

    @Override
    public int getDismissLabelRes() {
        return resolveHead().getPositiveTextRes();
    }

    @Override
    public CustomPlateInfo getCustomInfo() {
        return null;
    }

    public void setSubtitleOverride(String subtitleOverride) {
        this.subtitleOverride = subtitleOverride;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public void setTitleOverride(String titleOverride2) {
        this.titleOverride2 = titleOverride2;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public List<String> getTagNames() {
        return lines;
    }

    @Nullable
    @Override
    public String getAnalyticsPrefix() {
        return caption;
    }

    @NonNull
    @Override
    public PlateFactory getViewModelFactory() {
        // A head without its own mapper falls back to the mapper of the plate type.
        PlateFactory factory = resolveHead().getViewModelMapper();
        if (factory == null) {
            factory = getType().getViewModelMapper();
        }
        return factory;
    }
}
