/*
 * A ReplacementSpan that ignores the spanned characters and draws its own text, followed by a
 * rounded badge with smaller bold text. getSize and draw both measure through badgePaint and
 * badgeWidth; if they measure differently, the reserved width and the drawing disagree.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

import com.my.mail.R;

/**
 * Draws a menu item's title followed by a small "new" badge, for a feature being promoted.
 */
public class PromoTextSpan extends ReplacementSpan {

    private final String text;
    private final String badge;
    private final int badgeColor;
    private final int badgeTextColor;
    private final float gap;
    private final float padding;

    public PromoTextSpan(Context context, String text, String badge) {
        this.text = text;
        this.badge = badge;
        this.badgeColor = ContextCompat.getColor(context, R.color.promo_badge_background);
        this.badgeTextColor = ContextCompat.getColor(context, R.color.promo_badge_text);
        float density = context.getResources().getDisplayMetrics().density;
        // Gap and padding are dp turned into pixels: at density 2 the gap is 16px and the padding
        // 8px.
        this.gap = 8 * density;
        this.padding = 4 * density;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // The line height stays that of the normal text; the badge does not add to it.
            paint.getFontMetricsInt(fm);
        }
        // Example: text 100px, gap 16px, badge text 30px plus 2 × 8 padding gives 100 + 16 + 46 =
        // 162.
        return Math.round(paint.measureText(text) + gap + badgeWidth(paint));
    }

    private float badgeWidth(Paint paint) {
        return badgePaint(paint).measureText(badge) + 2 * padding;
    }

    private Paint badgePaint(Paint paint) {
        // A copy, so the caller's paint is left untouched; the badge text is three quarters of the
        // normal size.
        Paint badgePaint = new Paint(paint);
        badgePaint.setTextSize(paint.getTextSize() * 0.75f);
        badgePaint.setFakeBoldText(true);
        return badgePaint;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        canvas.drawText(text, x, y, paint);
        Paint badgePaint = badgePaint(paint);
        float left = x + paint.measureText(text) + gap;
        Paint.FontMetrics metrics = badgePaint.getFontMetrics();
        // The box spans the smaller text's ascent to descent around the same baseline y, with half
        // the padding added above and below.
        RectF rect = new RectF(left, y + metrics.ascent - padding / 2, left + badgeWidth(paint), y + metrics.descent + padding / 2);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(badgeColor);
        canvas.drawRoundRect(rect, padding, padding, background);
        badgePaint.setColor(badgeTextColor);
        // The badge text starts one padding inside the box's left edge, on the shared baseline.
        canvas.drawText(badge, left + padding, y, badgePaint);
    }
}
