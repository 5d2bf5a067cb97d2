/*
 * Runs a whole-second countdown on a platform CountDownTimer and writes each remaining value into
 * the text through a format string. startCountdown always stops any previous run first, so at most
 * one timer drives the text. Status moves from IDLE to RUNNING, then to FINISHED when the timer
 * ends, or back to IDLE on stopCountdown. The callback is told only when the countdown completes
 * by itself.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that counts down whole seconds, shown through a format with one %d (or %s) for the
 * seconds left, and tells its callback when it reaches zero.
 */
public class CounterTextView extends TextView {

    public enum Status {
        IDLE,
        RUNNING,
        FINISHED
    }

    public interface CountdownCallback {
        void onCountdownFinished();
    }

    private String format = "%d";
    @Nullable
    private CountdownCallback countdownCallback;
    @Nullable
    private CountDownTimer timer;
    private Status status = Status.IDLE;

    public CounterTextView(Context context) {
        super(context);
    }

    public CounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setCountdownCallback(@Nullable CountdownCallback countdownCallback) {
        this.countdownCallback = countdownCallback;
    }

    public Status getStatus() {
        return status;
    }

    public void startCountdown(int seconds) {
        stopCountdown();
        showSeconds(seconds);
        status = Status.RUNNING;
        // The total duration is seconds × 1000 ms computed as a long, so large counts do not
        // overflow int; ticks are requested once a second.
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2350 ms left shows 3 and 1000 ms shows 1, so a
                // positive remainder never shows as 0.
                showSeconds((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                showSeconds(0);
                status = Status.FINISHED;
                timer = null;
                if (countdownCallback != null) {
                    countdownCallback.onCountdownFinished();
                }
            }
        }.start();
    }

    public void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        status = Status.IDLE;
    }

    private void showSeconds(int seconds) {
        // Any %s in the format becomes %d so the int argument fits either placeholder; for
        // example, "%s sec" with 5 gives "5 sec".
        setText(String.format(format.replace("%s", "%d"), seconds));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
