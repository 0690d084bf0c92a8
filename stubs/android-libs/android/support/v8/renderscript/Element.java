// Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
// package registry serves; written from its caller uicore.util.BlurBuilder. Hands on to the
// framework android.renderscript classes, as the support library does from API 23 on.
package android.support.v8.renderscript;

public class Element {
    final android.renderscript.Element element;

    private Element(final android.renderscript.Element element) {
        this.element = element;
    }

    /** 4 unsigned 8-bit channels, the layout of an ARGB_8888 bitmap. */
    public static Element U8_4(final RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.rs));
    }
}
