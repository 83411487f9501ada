/*
 * Draws an EditText as six bordered boxes with one filled dot per typed character, painting white
 * over the text itself. Each text change stores the length and triggers a redraw. When the length
 * reaches exactly six, the registered listener receives the text and the field gives up focus.
 */
package com.galdario.dysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class DysdkPayPwdEditText extends EditText {

    public final Paint bgPaint;
    public final Paint borderPaint;
    public final Rect borderRect;
    public final Paint dotPaint;
    public OnInputFinishListener inputFinishListener;
    public int pwdLength;
    /**
     * These are the gap between boxes and the dot radius, both in pixels.
     */
    public int padding = 5;
    public int radius = 5;

    public DysdkPayPwdEditText(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.dotPaint = new Paint();
        this.dotPaint.setColor(Color.BLACK);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setAntiAlias(true);
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(Color.LTGRAY);
        this.borderPaint.setAntiAlias(true);
        this.bgPaint = new Paint();
        this.bgPaint.setColor(Color.WHITE);
        this.borderRect = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0.0f, 0.0f, width, height, this.bgPaint);
        // Five gaps separate six boxes. For example, width 305 with padding 5 gives part =
        // (305-25)/6 = 46, and the boxes start at 0, 51, 102 and so on up to 255.
        int part = (width - (padding * 5))/6;
        for (int i = 0; i < 6; i++) {
            int startX = i * (part + padding);
            // The 2-pixel inset at top and bottom keeps the stroked border inside the view.
            this.borderRect.bottom = height-2;
            this.borderRect.right = startX + part;
            this.borderRect.top = 2;
            this.borderRect.left = startX;
            canvas.drawRect(this.borderRect, this.borderPaint);
        }
        int dotX = padding + part;
        for (int i = 0; i < this.pwdLength; i++) {
            // Dot i is centred in box i. With part 46, dotX is 51, so dot 2 sits at 102+23 = 125.
            canvas.drawCircle((dotX * i) + (part / 2), height / 2, radius, this.dotPaint);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        this.pwdLength = text.toString().length();
        invalidate();
        // Fires only when the length is exactly six, so deleting and retyping the sixth character
        // fires it again.
        if (this.pwdLength == 6 && this.inputFinishListener != null) {
            this.inputFinishListener.onInputFinished(text.toString());
            clearFocus();
        }
    }

    public void setOnInputFinishListener(OnInputFinishListener inputFinishListener) {
        this.inputFinishListener = inputFinishListener;
    }

    public interface OnInputFinishListener {
        void onInputFinished(String password);
    }

}
