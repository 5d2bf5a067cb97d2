/*
 * Installs a LayoutInflater factory on an activity so that each TextView, or subclass, it creates
 * has its text and hint reloaded through Context.getString. For an AppCompatActivity the factory
 * chains the AppCompat delegate, which builds compat widgets, with a ViewCreatorFactory that
 * creates views itself; a plain Activity gets only the ViewCreatorFactory. Both paths pass the
 * view and its attributes to a TextViewTranslator. Only views inflated after install are affected.
 */
package ru.pelraro.config.translation;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.util.log.Log;

public class TranslatingLayoutInflater {

    @UiThread
    public static void install(AppCompatActivity activity) {
        ViewTranslator viewTranslator = new TextViewTranslator(activity);
        LayoutInflater.Factory2 factory2 = new ChainedInflaterFactory(
            new AppCompatInflaterFactory(activity.getDelegate(), viewTranslator),
            new ViewCreatorFactory(new TextViewTranslator(activity))
        );
        install(activity, factory2);
    }

    @UiThread
    public static void install(Activity activity) {
        install(activity, new ViewCreatorFactory(new TextViewTranslator(activity)));
    }

    private static void install(Activity activity, LayoutInflater.Factory2 factory2) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // LayoutInflater accepts a factory only once and throws if one is set again, so an
        // existing factory is kept and no translation is installed.
        if (inflater.getFactory2() == null) {
            LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), factory2);
        }
    }

    private static class ChainedInflaterFactory implements LayoutInflater.Factory2 {

        private LayoutInflater.Factory2[] factories;

        private ChainedInflaterFactory(LayoutInflater.Factory2 ...factories) {
            this.factories = factories;
        }

        @Override
        public View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
            View result = null;
            // Factories are asked in order and the first non-null view wins; if all return null,
            // the inflater creates the view in its usual way.
            for (int i = 0; i < factories.length && result == null; ++i) {
                result = factories[i].onCreateView(view, name, context, attributeSet);
            }
            return result;
        }

        @Override
        public View onCreateView(String s, Context context, AttributeSet attributeSet) {
            // Only the parent-aware overload creates views; returning null leaves this call to the
            // inflater.
            return null;
        }
    }

    interface ViewTranslator {
        void translateView(@Nullable View view, AttributeSet attrs);
    }

    private static class TextViewTranslator implements ViewTranslator {

        private Context context;

        private TextViewTranslator(Context context) {
            this.context = context;
        }

        @Override
        public void translateView(@Nullable View view, AttributeSet attrs) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;

                // Index 0 holds android:text and index 1 android:hint, in the order of this array;
                // getResourceId gives -1 for an absent attribute or a literal string, so only
                // resource references are reloaded.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text, android.R.attr.hint });
                int textId = typedArray.getResourceId(0, -1);
                if (textId != -1) {
                    textView.setText(context.getString(textId));
                }

                int hintId = typedArray.getResourceId(1, -1);
                if (hintId != -1) {
                    textView.setHint(context.getString(hintId));
                }
                // Returns the TypedArray to the system pool; it must not be used after this.
                typedArray.recycle();
            }
        }
    }

    private static class AppCompatInflaterFactory implements LayoutInflater.Factory2 {

        private AppCompatDelegate delegate;
        private ViewTranslator translator;

        public AppCompatInflaterFactory(AppCompatDelegate delegate, ViewTranslator translator) {
            this.delegate = delegate;
            this.translator = translator;
        }

        @Override
        public View onCreateView(View view, String s, Context context, AttributeSet attributeSet) {
            View result = delegate.createView(view, s, context, attributeSet);
            // When the delegate makes no view, translateView skips the null and the chain moves on
            // to the next factory.
            translator.translateView(result, attributeSet);
            return result;
        }

        @Override
        public View onCreateView(String s, Context context, AttributeSet attributeSet) {
            return null;
        }
    }

    private static class ViewCreatorFactory implements LayoutInflater.Factory2 {

        private TextViewTranslator translator;

        private ViewCreatorFactory(TextViewTranslator translator) {
            this.translator = translator;
        }

        @Override
        public View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View v = null;
            try {
                // A dotted name is taken as a fully qualified class; of bare names only TextView
                // and Button get the "android.widget." prefix, so other widgets are left to the
                // inflater untranslated.
                if (name.indexOf('.') != -1) {
                    v = layoutInflater.createView(name, null, attributeSet);
                } else if (name.equals("TextView") || name.equals("Button")) {
                    v = layoutInflater.createView(name, "android.widget.", attributeSet);
                }
            } catch (Exception e) {
                // A failed creation is only logged; v stays null and the inflater falls back to
                // its usual path.
                Log.getLog(this).d("Failed to inflate view " + name);
            }
            translator.translateView(v, attributeSet);
            return v;
        }

        @Override
        public View onCreateView(String s, Context context, AttributeSet attributeSet) {
            return null;
        }
    }
}
