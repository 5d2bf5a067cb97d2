/*
 * Holds the description of a custom plate as a serializable value: its buttons, image URL, texts,
 * type string, close-button visibility and screen location. Buttons are positional, with the
 * disagree button at index 0 and the agree button at index 1. Each button's payload may name an
 * intent, a URL or a CustomPlateButtonAction to run. Texts are found either as the first list
 * entry or by their TITLE or CONTENT type. The nested classes are Serializable too, as Java
 * serialization requires of every object reachable through non-transient fields.
 */
package ru.pelraro.logic.plates;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ru.pelraro.ui.presentation.Plate;

public class CustomPlateInfo implements Serializable {

    /**
     * Positions of the two buttons in mButtons; a one-element list therefore has only a disagree
     * button.
     */
    public static final int BUTTON_DISAGREE_INDEX = 0;
    public static final int BUTTON_AGREE_INDEX = 1;

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable after compatible changes;
     * changing it makes Java reject older streams with InvalidClassException.
     */
    private static final long serialVersionUID = 7295189120986472120L;

    private List<Button> mButtons;
    private String mImageUrl;
    private List<TextInfo> mTexts;
    private String mType;
    private boolean mVisibleCloseButton;
    private Plate.Location mLocation;

    public boolean isVisibleCloseButton() {
        return mVisibleCloseButton;
    }

    public void setVisibleCloseButton(boolean visibleCloseButton) {
        mVisibleCloseButton = visibleCloseButton;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public List<Button> getButtons() {
        return mButtons;
    }

    @Nullable
    public Button getAgreeButton() {
        // Needs at least two buttons: with a list of size 1 the check 1 > 1 fails and null is
        // returned. mButtons must have been set, since size() is called on it directly.
        return mButtons.size() > BUTTON_AGREE_INDEX ? mButtons.get(BUTTON_AGREE_INDEX) : null;
    }

    @Nullable
    public Button getDisagreeButton() {
        // Returns the first button whenever the list is non-empty, so an empty list is the only
        // case giving null.
        return mButtons.size() > BUTTON_DISAGREE_INDEX ? mButtons.get(BUTTON_DISAGREE_INDEX) : null;
    }

    public void setButtons(List<Button> buttons) {
        mButtons = buttons;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public List<TextInfo> getTexts() {
        return mTexts;
    }

    @Nullable
    public TextInfo getText() {
        // Returns the first entry only when the list is non-empty and that entry is non-null; a
        // null first entry gives null even if later entries exist.
        if (mTexts.size() > 0 && mTexts.get(0) != null) {
            return mTexts.get(0);
        }
        return null;
    }

    @Nullable
    public TextInfo getText(TextInfo.Type type) {
        // Scans in list order, skipping null entries, and returns the first text whose type
        // matches, comparing the enum by identity. For a list [CONTENT, TITLE], asking for TITLE
        // returns the second entry. A text whose type was never set has a null type and matches
        // only a null argument.
        for (TextInfo info : mTexts) {
            // Reads TextInfo's private mType directly, which Java allows between nested classes of
            // one outer class; TextInfo has no getter for it.
            if (info != null && info.mType == type) {
                return info;
            }
        }
        return null;
    }

    public void setTexts(List<TextInfo> texts) {
        mTexts = texts;
    }

    public Plate.Location getLocation() {
        return mLocation;
    }

    public void setLocation(Plate.Location location) {
        mLocation = location;
    }

    @Override
    public String toString() {
        return "CustomPlateInfo{"
                + "mButtons=" + mButtons
                + ", mTexts=" + mTexts
                + ", mImageUrl='" + mImageUrl + '\''
                + ", mType='" + mType + '\''
                + ", mVisibleCloseButton=" + mVisibleCloseButton + '\''
                + '}';
    }

    /**
     * One plate button: its title, its text, fill and stroke colours held as strings, and the
     * payload describing what a press does.
     */
    public static class Button implements Serializable {
        private static final long serialVersionUID = -7315411151921901083L;

        private String mTitle;
        private String mTextColor;
        private String mFillColor;
        private String mStrokeColor;
        private ButtonPayload mPayload;

        public String getFillColor() {
            return mFillColor;
        }

        public void setFillColor(String fillColor) {
            mFillColor = fillColor;
        }

        public void setPayload(ButtonPayload payload) {
            mPayload = payload;
        }

        public ButtonPayload getPayload() {
            return mPayload;
        }

        public String getStrokeColor() {
            return mStrokeColor;
        }

        public void setStrokeColor(String strokeColor) {
            mStrokeColor = strokeColor;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public void setTextColor(String color) {
            mTextColor = color;
        }
    }

    /**
     * What a button press triggers; the three fields are independent and nullable, and nothing
     * here enforces that only one of them is set.
     */
    public static class ButtonPayload implements Serializable {
        private static final long serialVersionUID = 337036562968499597L;

        @Nullable
        private IntentInfo mIntentInfo;

        @Nullable
        private String mUrl;

        @Nullable
        private CustomPlateButtonAction mAction;

        public void setIntentInfo(@Nullable IntentInfo intentInfo) {
            mIntentInfo = intentInfo;
        }

        @Nullable
        public IntentInfo getIntentInfo() {
            return mIntentInfo;
        }

        public void setUrl(@Nullable String url) {
            mUrl = url;
        }

        @Nullable
        public String getUrl() {
            return mUrl;
        }

        public void setAction(@Nullable CustomPlateButtonAction action) {
            mAction = action;
        }

        @Nullable
        public CustomPlateButtonAction getAction() {
            return mAction;
        }

        /**
         * Plain description of an intent: action, URI, type, string extras, explicit component
         * package and class, and a single category.
         */
        public static class IntentInfo implements Serializable {
            private static final long serialVersionUID = 7363002281792971070L;

            private String mAction;

            private String mUri;

            private String mType;

            /**
             * Extras are limited to string keys and string values.
             */
            private Map<String, String> mExtras;

            private String mComponentClassName;

            private String mComponentPackage;

            private String mCategory;

            public String getType() {
                return mType;
            }

            public void setType(String type) {
                mType = type;
            }

            public String getComponentClassName() {
                return mComponentClassName;
            }

            public void setComponentClassName(String componentClassName) {
                mComponentClassName = componentClassName;
            }

            public String getComponentPackage() {
                return mComponentPackage;
            }

            public void setComponentPackage(String componentPackage) {
                mComponentPackage = componentPackage;
            }

            public String getCategory() {
                return mCategory;
            }

            public void setCategory(String category) {
                mCategory = category;
            }

            public String getAction() {
                return mAction;
            }

            public void setAction(String action) {
                mAction = action;
            }

            public Map<String, String> getExtras() {
                return mExtras;
            }

            public void setExtras(Map<String, String> extras) {
                mExtras = extras;
            }

            public String getUri() {
                return mUri;
            }

            public void setUri(String uri) {
                mUri = uri;
            }

            /**
             * Lists only the action, URI and extras; type, component and category are left out of
             * the string.
             */
            @Override
            public String toString() {
                return "IntentInfo{"
                        + "mAction='" + mAction + '\''
                        + ", mUri='" + mUri + '\''
                        + ", mExtras=" + mExtras
                        + '}';
            }
        }
    }

    /**
     * One styled text block; alignment and size are raw ints whose units this class does not
     * define, and the colour is a string.
     */
    public static class TextInfo implements Serializable {
        private static final long serialVersionUID = 8172648448791108951L;

        private int mAlignment;
        private int mSize;
        private String mTextColor;
        private String mText;
        private String mFormattedText;
        private Type mType;

        public int getAlignment() {
            return mAlignment;
        }

        public void setAlignment(int alignment) {
            mAlignment = alignment;
        }

        public int getSize() {
            return mSize;
        }

        public void setSize(int size) {
            mSize = size;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setType(Type type) {
            mType = type;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public void setTextColor(String textColor) {
            mTextColor = textColor;
        }

        public String getFormattedText() {
            return mFormattedText;
        }

        public void setFormattedText(String formattedText) {
            mFormattedText = formattedText;
        }

        @Override
        public String toString() {
            return "TextInfo{"
                    + "mAlignment=" + mAlignment
                    + ", mSize=" + mSize
                    + ", mTextColor='" + mTextColor + '\''
                    + ", mText='" + mText + '\''
                    + ", mFormattedText='" + mFormattedText + '\''
                    + '}';
        }

        /**
         * Role of a text within the plate, used as the lookup key of
         * CustomPlateInfo.getText(Type).
         */
        public enum Type {
            TITLE,
            CONTENT
        }
    }
}
