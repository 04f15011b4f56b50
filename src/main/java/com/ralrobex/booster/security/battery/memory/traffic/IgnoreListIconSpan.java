/*
 * Inline image span for the ignore-list menu icon, sized and drawn so that its centre lines up
 * with the middle of the line box.
 */
package com.ralrobex.booster.security.battery.memory.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.ralrobex.booster.security.battery.memory.R;

// Ignore-list icon span, vertically centred on the text line
public final class IgnoreListIconSpan extends ImageSpan
{
    public IgnoreListIconSpan(final Context context) {
        super(context, R.drawable.ic_menu_ignore_list);
    }
    
    @Override
    public final int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        final Rect bounds = this.getDrawable().getBounds();
        if (fm != null) {
            final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            final int textHeight = fontMetricsInt.bottom - fontMetricsInt.top;
            final int drawableHeight = bounds.bottom - bounds.top;
            // The font metrics are widened around the drawable. With a 40 px drawable and a text
            // height of 20 px (bottom minus top), descent is 20 - 5 = 15 and ascent is 20 + 5 =
            // 25, so the line reserves 40 px, raised by a quarter of the text height. The span
            // width is bounds.right.
            final int descent = drawableHeight / 2 - textHeight / 4;
            final int ascent = drawableHeight / 2 + textHeight / 4;
            fm.ascent = -ascent;
            fm.top = -ascent;
            fm.bottom = descent;
            fm.descent = descent;
        }
        return bounds.right;
    }
    
    @Override
    public final void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        final Drawable drawable = this.getDrawable();
        canvas.save();
        // Moves the drawable down by half the spare height of the line. For example, top 0, bottom
        // 50 and a drawable bottom of 40 give an offset of 5.
        canvas.translate(x, (bottom - top - drawable.getBounds().bottom) / 2 + top);
        drawable.draw(canvas);
        canvas.restore();
    }
}
