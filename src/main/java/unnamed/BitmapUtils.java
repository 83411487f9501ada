/*
 * Renders views into bitmaps. captureViewScaled returns an ImageView's own bitmap when it holds a
 * BitmapDrawable. For any other view it draws onto a new white-filled bitmap through one shared
 * Canvas, under a lock on that canvas. cropView trims padding from such a capture into a fresh
 * bitmap. Allocation goes through createBitmapSafe, which on OutOfMemoryError runs the garbage
 * collector and retries.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {
    /**
     * Shared by every capture; callers lock on it and detach its bitmap afterwards, so no bitmap
     * stays referenced between calls.
     */
    public static final Canvas sharedCanvas = new Canvas();

    public static Bitmap cropView(View view, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        Bitmap original = captureView(view);
        if (original == null) return null;

        // For example, a 200x100 view with padding 10 on every side gives an 180x80 output.
        int outW = view.getWidth() - paddingRight - paddingLeft;
        int outH = view.getHeight() - paddingBottom - paddingTop;

        Bitmap output = createBitmapSafe(outW, outH, Bitmap.Config.ARGB_8888, 1);
        if (output == null) return null;

        Canvas outCanvas = new Canvas(output);

        Rect canvasR = new Rect(paddingLeft, paddingTop, view.getWidth() - paddingRight, view.getHeight() - paddingBottom);
        Rect bitmapR = new Rect(0, 0, view.getWidth() - paddingRight - paddingLeft, view.getHeight() - paddingBottom - paddingTop);

        outCanvas.drawColor(0xFFFFFFFF);
        outCanvas.drawBitmap(original, canvasR, bitmapR, null);
        // The capture is recycled only when it is a fresh bitmap; an ImageView's own bitmap is
        // still on screen and must stay usable.
        if (!(view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            original.recycle();
        }

        return output;
    }

    public static Bitmap captureView(View view) {
        return captureViewScaled(view, 1);
    }

    public static Bitmap captureViewScaled(View view, float scale) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        view.clearFocus();

        // The size is truncated after scaling, e.g. 0.5 on a 201x100 view gives 100x50.
        Bitmap bitmap = createBitmapSafe((int) (view.getWidth() * scale), (int) (view.getHeight() * scale), Bitmap.Config.ARGB_8888, 1);
        if (bitmap != null) {
            synchronized (sharedCanvas) {
                sharedCanvas.setBitmap(bitmap);
                // save and restore undo the scale, so the next capture starts unscaled.
                sharedCanvas.save();
                sharedCanvas.drawColor(0xFFFFFFFF);
                sharedCanvas.scale(scale, scale);
                view.draw(sharedCanvas);
                sharedCanvas.restore();
                sharedCanvas.setBitmap(null);
            }
        }

        return bitmap;
    }

    /**
     * retryCount 1 allows two attempts in all; null comes back when every attempt runs out of
     * memory. Width and height must be positive.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafe(width, height, config, retryCount - 1);
            }
            return null;
        }
    }
}
