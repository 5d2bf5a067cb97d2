/*
 * Draws a centred message over a RecyclerView only while the list has no items. The setters only
 * store state, and onDrawOver reads it on each draw, so a change shows on the next redraw. While
 * activation is in progress, each draw posts a frame callback to the listener, and that loop runs
 * until release().
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.my.mail.R;

/**
 * Draws the text of an empty mail list over the list: what the list is missing, or why it could
 * not load. While a new IMAP mailbox is being set up the text pulses, and each animation frame
 * asks the listener to redraw the list.
 */
public class EmptyStateDecoration extends RecyclerView.ItemDecoration {

    /**
     * One full pulse, from bright to dim and back, takes this many milliseconds.
     */
    private static final long PULSE_PERIOD_MS = 1500;

    @StringRes
    private final int emptyTextRes;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels at the top that are left free; the text is centred in the height below them.
     */
    private int topOffset;
    private boolean imapActivationInProgress;
    /**
     * Zero means no error; any other value takes the place of the empty text.
     */
    @StringRes
    private int errorTextRes;
    private boolean errorDetails;
    private AnimationFrameListener animationListener;

    /**
     * Told on every frame of the pulse animation.
     */
    public interface AnimationFrameListener {
        void onAnimationFrame();
    }

    private EmptyStateDecoration(@StringRes int emptyTextRes) {
        this.emptyTextRes = emptyTextRes;
        paint.setColor(Color.GRAY);
    }

    public static EmptyStateDecoration createDefaultEmpty() {
        return new EmptyStateDecoration(R.string.empty_state_mails);
    }

    public static EmptyStateDecoration createEmptyForMessage(@StringRes int messageRes) {
        return new EmptyStateDecoration(messageRes);
    }

    public static EmptyStateDecoration createMailsEmpty() {
        return new EmptyStateDecoration(R.string.empty_state_mails);
    }

    public static EmptyStateDecoration createFolderEmpty() {
        return new EmptyStateDecoration(R.string.empty_state_folder);
    }

    public static EmptyStateDecoration createThreadsEmpty() {
        return new EmptyStateDecoration(R.string.empty_state_threads);
    }

    public static EmptyStateDecoration createSearchNoResults() {
        return new EmptyStateDecoration(R.string.empty_state_search);
    }

    public void setAnimationListener(AnimationFrameListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * No further frame reaches the listener after this, even from a callback that is already
     * posted.
     */
    public void release() {
        animationListener = null;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setImapActivationInProgress(boolean inProgress) {
        this.imapActivationInProgress = inProgress;
    }

    /**
     * Reads errorDetails as it is now, so setErrorDetails must be called first to change the
     * chosen text.
     */
    public void showError() {
        errorTextRes = errorDetails ? R.string.network_error : R.string.error;
    }

    public void showNoNetworkError() {
        errorTextRes = R.string.no_internet_connection;
    }

    public void hideErrors() {
        errorTextRes = 0;
    }

    /**
     * Whether the last error came with details; a later showError then names a network error.
     */
    public void setErrorDetails(boolean errorDetails) {
        this.errorDetails = errorDetails;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (state.getItemCount() > 0) {
            return;
        }
        // The activation text comes first, then an error, then the empty text, so an error set
        // during activation shows only after activation ends.
        int textRes = imapActivationInProgress ? R.string.empty_state_imap_activation
                : errorTextRes != 0 ? errorTextRes : emptyTextRes;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                parent.getResources().getDisplayMetrics()));
        // With no width there is no room to lay out the text, so nothing is drawn and no frame is
        // posted.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (width <= 0) {
            return;
        }
        if (imapActivationInProgress) {
            double phase = (System.currentTimeMillis() % PULSE_PERIOD_MS) / (double) PULSE_PERIOD_MS;
            // Alpha goes from 255 down to 102 and back in each period: at 0 ms the cosine is 1,
            // giving 255; at 750 ms it is 0, giving 0.4 × 255 = 102.
            paint.setAlpha((int) (255 * (0.4 + 0.6 * Math.abs(Math.cos(Math.PI * phase)))));
        } else {
            paint.setAlpha(255);
        }
        StaticLayout layout = new StaticLayout(parent.getContext().getString(textRes), paint, width,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // Example: a height of 1000, an offset of 200 and text 100 high leave 700, so the text
        // starts at 200 + 350 = 550; text taller than the room gives a negative value and starts
        // at the offset.
        int free = parent.getHeight() - topOffset - layout.getHeight();
        c.save();
        c.translate(parent.getPaddingLeft(), topOffset + Math.max(0, free / 2));
        layout.draw(c);
        c.restore();
        // The listener is checked again inside the runnable because release may clear it before
        // the next frame comes.
        if (imapActivationInProgress && animationListener != null) {
            parent.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    if (animationListener != null) {
                        animationListener.onAnimationFrame();
                    }
                }
            });
        }
    }
}
