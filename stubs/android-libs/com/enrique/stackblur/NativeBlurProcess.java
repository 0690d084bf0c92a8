// Stand-in for NativeBlurProcess of the StackBlur library (com.enrique.stackblur), which no package
// registry serves; written from its caller ImageBlurUtil. The original blurs in native code; this
// one blurs in Java: three passes of a sliding-window box blur, horizontally then vertically, which
// come close to a Gaussian blur of the given radius.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class NativeBlurProcess {

    /** Returns a blurred ARGB_8888 copy of original; the original is left as is. */
    public Bitmap blur(final Bitmap original, final float radius) {
        final Bitmap out = original.copy(Bitmap.Config.ARGB_8888, true);
        final int w = out.getWidth();
        final int h = out.getHeight();
        final int r = Math.max(1, Math.round(radius / 3f));
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxPass(pix, tmp, w, h, r, 1, w);    // rows
            boxPass(tmp, pix, h, w, r, w, 1);    // columns
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs len-long lines (lines of them, step between pixels of a line, lineStep between lines)
     * from src into dst with a window of 2r+1 pixels, the edges repeated.
     */
    private static void boxPass(final int[] src, final int[] dst, final int len, final int lines,
                                final int r, final int step, final int lineStep) {
        final int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            final int base = l * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                final int p = src[base + clamp(i, len) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                final int in = src[base + clamp(i + r + 1, len) * step];
                final int outP = src[base + clamp(i - r, len) * step];
                a += (in >>> 24) - (outP >>> 24);
                red += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                b += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int clamp(final int i, final int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }
}
