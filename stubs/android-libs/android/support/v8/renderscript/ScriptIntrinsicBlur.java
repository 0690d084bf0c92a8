// Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
// package registry serves; written from its caller uicore.util.BlurBuilder. Hands on to the
// framework android.renderscript classes, as the support library does from API 23 on.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private final android.renderscript.ScriptIntrinsicBlur script;

    private ScriptIntrinsicBlur(final android.renderscript.ScriptIntrinsicBlur script) {
        this.script = script;
    }

    public static ScriptIntrinsicBlur create(final RenderScript rs, final Element e) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.rs, e.element));
    }

    /** Radius in pixels, above 0 and at most 25. */
    public void setRadius(final float radius) {
        script.setRadius(radius);
    }

    public void setInput(final Allocation in) {
        script.setInput(in.allocation);
    }

    public void forEach(final Allocation out) {
        script.forEach(out.allocation);
    }

    public void destroy() {
        script.destroy();
    }
}
