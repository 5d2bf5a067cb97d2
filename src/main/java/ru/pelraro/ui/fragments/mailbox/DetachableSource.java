/*
 * Extracts detachables carried by an intent. IntentDetachableSource reads a numeric key from
 * "extra_mail_view_transition", resolves it through TransitionUtils, and then removes the extra so
 * the same intent yields nothing a second time. RemovingDetachableSource only strips that extra
 * and returns an empty list. EmptyDetachableSource always returns an empty list.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.Detachable;
import ru.pelraro.util.TransitionUtils;

public interface DetachableSource<T> {
    Collection<Detachable<T>> extract(Intent intent);

    class IntentDetachableSource<T> extends EmptyDetachableSource<T> {

        private final Context context;

        public IntentDetachableSource(Context context) {
            this.context = context;
        }

        @Override
        public Collection<Detachable<T>> extract(Intent intent) {
            Bundle extras = intent.getExtras();
            List<Detachable<T>> detachables = new ArrayList<>();
            if (extras != null) {
                String key = extras.getString("extra_mail_view_transition", null);
                if (!TextUtils.isEmpty(key)) {
                    // The key is a decimal integer stored as a string, and parseInt throws for any
                    // other text.
                    int value = Integer.parseInt(key);
                    Detachable<T> detachable = TransitionUtils.from(context).get(value);
                    if (detachable != null) {
                        detachables.add(detachable);
                    }
                }
                // The extra is removed whenever extras exist, even when the key was empty or had
                // no matching entry.
                intent.removeExtra("extra_mail_view_transition");
            }
            return detachables;
        }
    }

    class RemovingDetachableSource<T> extends EmptyDetachableSource<T> {

        @Override
        public Collection<Detachable<T>> extract(Intent intent) {
            intent.removeExtra("extra_mail_view_transition");
            // After stripping the extra, the inherited method always returns an empty immutable
            // list.
            return super.extract(intent);
        }
    }

    class EmptyDetachableSource<T> implements DetachableSource<T> {
        @Override
        public Collection<Detachable<T>> extract(Intent intent) {
            return Collections.emptyList();
        }
    }
}
