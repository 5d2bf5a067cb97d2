/*
 * Turns a Plate into a PlateViewModel for the presenter, with each PlateFactory subclass choosing
 * the text, icon, location and buttons. DefaultPlate's createViewModel calls overridable hooks
 * (buildText, buildPrimaryAction, buildSecondaryAction, buildCloseAction), and its subclasses
 * override only the hooks they change. CustomPlate builds the whole model from the plate's
 * CustomPlateInfo, parsing color strings and mapping gravity to alignment. PlateModel, PlateText
 * and PlateButton are filled through inner builders that write into the instance that build()
 * later returns. Button listeners turn clicks into PlatePresenter calls: agree to onActionClicked,
 * disagree to onPostponeClicked, close to onSkipClicked.
 */
package ru.pelraro.ui.presentation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;

import com.my.mail.R;

import java.util.Set;

import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.ui.fragments.adapter.PlateShowRuleProvider;
import ru.pelraro.ui.presentation.PlatePresenter.PlateViewModel;
import ru.pelraro.ui.presentation.PlatePresenter.PlateViewModel.Alignment;
import ru.pelraro.ui.presentation.PlatePresenter.PlateViewModel.ButtonModel.ButtonListener;

public abstract class PlateFactory {

    /**
     * Implementations may return null instead of a model, as NullPlate does, so callers must
     * handle a null result.
     */
    public abstract PlateViewModel createViewModel(Plate plate, Context context);

    public static class GoogleAccountPlate extends DefaultPlate {

        @Override
        protected String buildText(Plate plate, Context context) {
            Set<String> googleAccounts = PlateShowRuleProvider.getFreeGoogleAccounts(context);
            // Only exactly one free Google account gets the personalized text with its name; both
            // zero and several accounts fall to the generic multiple-account text.
            if (googleAccounts.size() == 1) {
                String accountName = googleAccounts.iterator().next();
                return context.getString(R.string.add_google_plate_text_single, accountName);
            } else {
                return context.getString(R.string.add_google_plate_text_multiple);
            }
        }
    }

    public static class AppLabelPlate extends DefaultPlate {

        @Override
        protected String buildText(Plate plate, Context context) {
            String appLabel = context.getString(R.string.app_label_mail);
            // The plate's action-label resource is used as a format string, with the mail app
            // label as its only argument.
            return context.getString(plate.getActionLabelRes(), appLabel);
        }

        @Nullable
        @Override
        protected PlateModel.PlateButton buildPrimaryAction(Plate plate, Context context) {
            // Unlike DefaultPlate, the primary label comes from the dismiss-label resource, yet
            // the click still goes to AgreeAction and so to onActionClicked.
            String actionText = context.getString(plate.getDismissLabelRes());
            return createButton(actionText, new AgreeAction(), null);
        }
    }

    public static class DefaultPlate extends PlateFactory {

        @Override
        public PlateViewModel createViewModel(Plate plate, Context context) {
            PlateModel.PlateModelBuilder builder = PlateModel.newBuilder();
            // The title is the enum constant name of the plate type, and only MESSAGE_LIST_POPUP
            // maps to POPUP; every other plate location is shown as HEADER. The content is built
            // with PlateText.ofText, which sets only the text field, so the model exposes it
            // through getHint while getText stays null.
            builder.setTitle(plate.getType().name())
                    .setContentText(PlateModel.PlateText.ofText(buildText(plate, context)))
                    .setIcon(context.getResources().getDrawable(plate.getIconRes()))
                    .setLocation(plate.getLocation() == Plate.Location.MESSAGE_LIST_POPUP ? PlateViewModel.Location.POPUP : PlateViewModel.Location.HEADER)
                    .setPrimaryAction(buildPrimaryAction(plate, context))
                    .setSecondaryAction(buildSecondaryAction(plate, context))
                    .setTertiaryAction(buildCloseAction())
            ;
            return builder.build();
        }

        @Nullable
        protected PlateModel.PlateButton buildPrimaryAction(Plate plate, Context context) {
            // The plate description becomes the primary button label; the null fill color leaves
            // the button's background unset.
            String actionText = plate.getDescription(context);
            AgreeAction listener = new AgreeAction();
            return createButton(actionText, listener, null);
        }

        @Nullable
        protected PlateModel.PlateButton buildSecondaryAction(Plate plate, Context context) {
            String actionText = plate.getActionText(context);
            DisagreeAction listener = new DisagreeAction();
            // A fill of Integer 0 is an explicit fully transparent ARGB color, unlike null, which
            // leaves the fill unset.
            return createButton(actionText, listener, 0);
        }

        @Nullable
        protected PlateModel.PlateButton buildCloseAction() {
            CloseAction action = new CloseAction();
            // The close button gets no title, because createButton skips null text; the listener
            // alone drives it.
            return createButton(null, action, null);
        }

        protected PlateModel.PlateButton createButton(@Nullable String actionText, ButtonListener listener, Integer backgroundColor) {
            PlateModel.PlateButton.ButtonBuilder builder = PlateModel.PlateButton.newBuilder();
            builder.setListener(listener);
            builder.setFillColor(backgroundColor);
            // Null or empty text leaves the title null rather than storing an empty label.
            if (!TextUtils.isEmpty(actionText)) {
                builder.setTitle(actionText);
            }
            return builder.build();
        }

        /**
         * Default content text is the plate's title; subclasses replace this hook to build other
         * text.
         */
        protected String buildText(Plate plate, Context context) {
            return plate.getTitle(context);
        }
    }

    public static class NullPlate extends PlateFactory {
        @Override
        public PlateViewModel createViewModel(Plate plate, Context context) {
            // Plates of this kind produce no view model at all.
            return null;
        }
    }

    /**
     * Same as DefaultPlate but without a secondary button, since the hook returns null and the
     * model's secondary action stays null.
     */
    public static class NullSecondaryPlate extends DefaultPlate {
        @Nullable
        @Override
        protected PlateModel.PlateButton buildSecondaryAction(Plate plate, Context context) {
            return null;
        }
    }

    public static class CustomPlate extends PlateFactory {

        @Override
        public PlateViewModel createViewModel(Plate plate, Context context) {
            PlateModel.PlateModelBuilder builder = PlateModel.newBuilder();
            CustomPlateInfo info = plate.getCustomInfo();
            // The image URL is stored in the model's text field and so comes back from getBadge.
            // No icon is set, so getBackground returns null for custom plates.
            builder.setTitle(plate.getType().name())
                    .setText(info.getImageUrl())
                    .setLocation(toLocation(info))
                    .setPrimaryAction(createButtonAction(info.getAgreeButton(), new AgreeAction()))
                    .setSecondaryAction(createButtonAction(info.getDisagreeButton(), new DisagreeAction()))
            ;
            builder.setContentText(toTextModel(info.getText(CustomPlateInfo.TextInfo.Type.CONTENT)));
            builder.setTitleText(toTextModel(info.getText(CustomPlateInfo.TextInfo.Type.TITLE)));
            // The close button is added only when the info asks for it; otherwise the tertiary
            // action stays null.
            if (info.isVisibleCloseButton()) {
                builder.setTertiaryAction(createAction(new CloseAction()));
            }
            return builder.build();
        }

        private PlateViewModel.Location toLocation(CustomPlateInfo info) {
            switch (info.getLocation()) {
                case MESSAGE_LIST_HEADER:
                    return PlateViewModel.Location.HEADER;
                case MESSAGE_LIST_POPUP:
                    return PlateViewModel.Location.POPUP;
                default:
                    // Any location other than the two list positions fails fast, so a custom plate
                    // never builds without a location.
                    throw new IllegalArgumentException("unknown location");
            }
        }

        private PlateModel.PlateText toTextModel(@Nullable CustomPlateInfo.TextInfo textInfo) {
            PlateModel.PlateText.TextBuilder builder = PlateModel.PlateText.builder();
            // A missing text block still yields an empty PlateText with all fields null, never a
            // null model.
            if (textInfo != null) {
                builder.setText(textInfo.getText())
                        .setFormattedText(textInfo.getFormattedText())
                        .setAlignment(toAlignment(textInfo.getAlignment()))
                        .setSize(textInfo.getSize());
                String textColor = textInfo.getTextColor();
                if (!TextUtils.isEmpty(textColor)) {
                    // Color.parseColor accepts forms such as "#FF0000" (giving 0xFFFF0000) and
                    // throws IllegalArgumentException on a string it cannot parse; an empty or
                    // null color leaves the color unset.
                    builder.setColor(Color.parseColor(textColor));
                }
            }
            return builder.build();
        }

        @Nullable
        private Alignment toAlignment(int alignment) {
            // Only the exact Gravity.LEFT, CENTER_HORIZONTAL and RIGHT values match; combined
            // flags such as Gravity.CENTER (0x11) fall through to null.
            switch (alignment) {

                case Gravity.LEFT:
                    return Alignment.LEFT;
                case Gravity.CENTER_HORIZONTAL:
                    return Alignment.CENTER;
                case Gravity.RIGHT:
                    return Alignment.RIGHT;

            }
            return null;
        }

        /**
         * Builds a title-less button that carries only a listener, used for the close action.
         */
        private PlateModel.PlateButton createAction(ButtonListener listener) {
            PlateModel.PlateButton.ButtonBuilder buttonBuilder = PlateModel.PlateButton.newBuilder();
            buttonBuilder.setListener(listener);
            return buttonBuilder.build();
        }

        private PlateModel.PlateButton createButtonAction(@Nullable CustomPlateInfo.Button button, ButtonListener listener) {
            // A missing button definition yields null, leaving that slot empty in the model;
            // colors are set only for non-empty strings and are parsed the same way as text
            // colors.
            if (button != null) {
                PlateModel.PlateButton.ButtonBuilder buttonBuilder = PlateModel.PlateButton.newBuilder();
                buttonBuilder.setTitle(button.getTitle());
                if (!TextUtils.isEmpty(button.getTextColor())) {
                    buttonBuilder.setTextColor(Color.parseColor(button.getTextColor()));
                }
                if (!TextUtils.isEmpty(button.getFillColor())) {
                    buttonBuilder.setFillColor(Color.parseColor(button.getFillColor()));
                }
                buttonBuilder.setListener(listener);
                return buttonBuilder.build();
            }

            return null;
        }

    }

    /**
     * Mutable model behind PlateViewModel. Interface getters map onto the fields: primary,
     * secondary and tertiary buttons to the three actions, header text to titleText, popup text to
     * contentText, badge to text, background to icon.
     */
    static class PlateModel implements PlateViewModel {

        /**
         * Marked non-null, but nothing here checks it; both factories always set title and
         * location.
         */
        @NonNull
        private String title;
        @Nullable
        private String text;
        @NonNull
        private Location location;
        @Nullable
        private Drawable icon;
        @Nullable
        private PlateButton primaryAction;
        @Nullable
        private PlateButton secondaryAction;
        @Nullable
        private PlateButton tertiaryAction;
        @Nullable
        private PlateText titleText;
        @Nullable
        private PlateText contentText;

        @Nullable
        @Override
        public ButtonModel getPrimaryButton() {
            return getPrimaryAction();
        }

        @Nullable
        @Override
        public ButtonModel getSecondaryButton() {
            return getSecondaryAction();
        }

        @Nullable
        @Override
        public ButtonModel getTertiaryButton() {
            return getTertiaryAction();
        }

        @Nullable
        @Override
        public TextModel getHeaderText() {
            return getTitleText();
        }

        @Nullable
        @Override
        public TextModel getPopupText() {
            return getContentText();
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Nullable
        @Override
        public String getBadge() {
            return text;
        }

        @Nullable
        public PlateButton getPrimaryAction() {
            return primaryAction;
        }

        @Nullable
        public PlateButton getSecondaryAction() {
            return secondaryAction;
        }

        @Nullable
        public PlateButton getTertiaryAction() {
            return tertiaryAction;
        }

        @Nullable
        public PlateText getTitleText() {
            return titleText;
        }

        @Nullable
        public PlateText getContentText() {
            return contentText;
        }

        @Nullable
        @Override
        public Drawable getBackground() {
            return icon;
        }

        public static PlateModelBuilder newBuilder() {
            // Each call creates a fresh model; setters write straight into it, and build returns
            // that same instance, so setters called after build still change the built model.
            return new PlateModel().new PlateModelBuilder();
        }

        static class PlateText implements TextModel {

            private String text;
            private String formattedText;
            private Integer color;
            private Integer size;
            private Alignment alignment;

            @Nullable
            @Override
            public String getText() {
                // getText returns the formatted text while getHint returns the plain text, so a
                // PlateText made only with setText has a null getText.
                return formattedText;
            }

            @Override
            public String getHint() {
                return text;
            }

            @Nullable
            @Override
            public Integer getTextSize() {
                return size;
            }

            @Nullable
            @Override
            public Integer getTextColor() {
                return color;
            }

            @Override
            public Integer getMaxLines() {
                return size;
            }

            @Nullable
            @Override
            public Alignment getAlignment() {
                return alignment;
            }

            public static TextBuilder builder() {
                return new PlateText().new TextBuilder();
            }

            /**
             * Shortcut for a PlateText with only the plain text set.
             */
            public static PlateText ofText(String text) {
                return builder().setText(text).build();
            }

            class TextBuilder {
                public TextBuilder setText(String text) {
                    PlateText.this.text = text;
                    return this;
                }

                public TextBuilder setFormattedText(String text) {
                    PlateText.this.formattedText = text;
                    return this;
                }

                public TextBuilder setColor(Integer color) {
                    PlateText.this.color = color;
                    return this;
                }

                public TextBuilder setSize(Integer size) {
                    PlateText.this.size = size;
                    return this;
                }

                public TextBuilder setAlignment(Alignment alignment) {
                    PlateText.this.alignment = alignment;
                    return this;
                }

                /**
                 * Returns the enclosing instance itself, not a copy.
                 */
                PlateText build() {
                    return PlateText.this;
                }
            }
        }

        /**
         * Null colors mean unset; the listener receives the PlatePresenter when the button is
         * clicked.
         */
        static class PlateButton implements ButtonModel {
            private String title;
            private ButtonListener listener;
            @Nullable
            private Integer textColor;
            @Nullable
            private Integer fillColor;

            @Override
            public String getLabel() {
                return title;
            }

            @Override
            public ButtonListener getListener() {
                return listener;
            }

            @Nullable
            @Override
            public Integer getTextColor() {
                return textColor;
            }

            @Nullable
            @Override
            public Integer getBackgroundColor() {
                return fillColor;
            }

            public static ButtonBuilder newBuilder() {
                // Like the other builders, this one mutates one new PlateButton and returns it
                // from build.
                return new PlateButton().new ButtonBuilder();
            }

            class ButtonBuilder {
                public ButtonBuilder setTitle(String title) {
                    PlateButton.this.title = title;
                    return this;
                }

                public ButtonBuilder setListener(ButtonListener listener) {
                    PlateButton.this.listener = listener;
                    return this;
                }

                public ButtonBuilder setTextColor(Integer textColor) {
                    PlateButton.this.textColor = textColor;
                    return this;
                }

                public ButtonBuilder setFillColor(Integer buttonColor) {
                    PlateButton.this.fillColor = buttonColor;
                    return this;
                }

                public PlateButton build() {
                    return PlateButton.this;
                }
            }
        }

        class PlateModelBuilder {

            public PlateModelBuilder setTitle(String title) {
                PlateModel.this.title = title;
                return this;
            }

            public PlateModelBuilder setText(String text) {
                PlateModel.this.text = text;
                return this;
            }

            public PlateModelBuilder setLocation(Location location) {
                PlateModel.this.location = location;
                return this;
            }

            public PlateModelBuilder setIcon(Drawable icon) {
                PlateModel.this.icon = icon;
                return this;
            }

            public PlateModelBuilder setPrimaryAction(PlateButton primaryAction) {
                PlateModel.this.primaryAction = primaryAction;
                return this;
            }

            public PlateModelBuilder setSecondaryAction(PlateButton secondaryAction) {
                PlateModel.this.secondaryAction = secondaryAction;
                return this;
            }


            public PlateModelBuilder setTertiaryAction(PlateButton tertiaryAction) {
                PlateModel.this.tertiaryAction = tertiaryAction;
                return this;
            }

            public PlateModelBuilder setTitleText(PlateText titleText) {
                PlateModel.this.titleText = titleText;
                return this;
            }

            public PlateModelBuilder setContentText(PlateText contentText) {
                PlateModel.this.contentText = contentText;
                return this;
            }

            PlateModel build() {
                return PlateModel.this;
            }
        }
    }

    /**
     * Stateless listeners, so a new instance per button costs nothing and shares no state.
     */
    private static class AgreeAction implements PlateViewModel.ButtonModel.ButtonListener {
        @Override
        public void onClick(PlatePresenter plate) {
            plate.onActionClicked();
        }
    }

    private static class DisagreeAction implements PlateViewModel.ButtonModel.ButtonListener {
        @Override
        public void onClick(PlatePresenter plate) {
            plate.onPostponeClicked();
        }
    }

    private static class CloseAction implements PlateViewModel.ButtonModel.ButtonListener {
        @Override
        public void onClick(PlatePresenter plate) {
            plate.onSkipClicked();
        }
    }

}
