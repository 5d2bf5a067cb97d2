/*
 * A progress dialog whose message text can be changed from other threads: each change is posted
 * through a Handler and applied only while the dialog is showing. The nested Listener takes
 * progress steps and forwards each step's string resource to the dialog, holding it weakly so that
 * the listener does not keep the dialog alive.
 */
package ru.pelraro.registration.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import ru.pelraro.resources.AppResources;
import ru.pelraro.auth.request.ProgressStep;
import ru.pelraro.mailbox.cmd.ProgressListener;

public class CustomProgress extends Dialog {

    private final View mView;
    private final TextView mText;
    private final Handler mHandler;

    public CustomProgress(Context context) {
        super(context, AppResources.style.custom_progress_dialog);
        LayoutInflater inf = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mView = inf.inflate(AppResources.layout.custom_progress, null);
        mText = (TextView) mView.findViewById(AppResources.id.progress_text);
        setContentView(mView);
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // posted text changes run on that thread.
        mHandler = new Handler();
    }

    public TextView getTextView() {
        return mText;
    }

    void postUpdateText(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog may have been dismissed before the posted runnable runs; in that case
                // the update is skipped.
                if (isShowing()) {
                    getTextView().setText(resId);
                }
            }
        });
    }


    public static class Listener implements Serializable, ProgressListener<ProgressStep> {

        private static final long serialVersionUID = -4256539216522042884L;

        /**
         * This field is transient, so a deserialized listener has a null reference here.
         */
        private transient WeakReference<CustomProgress> mDialogRef;

        public Listener(CustomProgress dialog) {
            mDialogRef = new WeakReference<>(dialog);
        }


        @Override
        public void updateProgress(ProgressStep progress) {
            // Both a null reference (after deserialization) and a collected dialog lead to the
            // step being ignored.
            CustomProgress dialog = mDialogRef != null ? mDialogRef.get() : null;
            if (dialog != null) {
                dialog.postUpdateText(progress.getStrRes());
            }
        }
    }

}
