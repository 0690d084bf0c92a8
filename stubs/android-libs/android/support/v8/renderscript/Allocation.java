// Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
// package registry serves; written from its caller uicore.util.BlurBuilder. Hands on to the
// framework android.renderscript classes, as the support library does from API 23 on.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final android.renderscript.Allocation allocation;

    private Allocation(final android.renderscript.Allocation allocation) {
        this.allocation = allocation;
    }

    public static Allocation createFromBitmap(final RenderScript rs, final Bitmap bitmap) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.rs, bitmap));
    }

    public void copyTo(final Bitmap bitmap) {
        allocation.copyTo(bitmap);
    }

    public void destroy() {
        allocation.destroy();
    }
}
