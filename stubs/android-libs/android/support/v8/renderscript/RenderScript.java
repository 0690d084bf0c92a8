// Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
// package registry serves; written from its caller uicore.util.BlurBuilder. Hands on to the
// framework android.renderscript classes, as the support library does from API 23 on.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    final android.renderscript.RenderScript rs;

    private RenderScript(final android.renderscript.RenderScript rs) {
        this.rs = rs;
    }

    public static RenderScript create(final Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }

    public void destroy() {
        rs.destroy();
    }
}
