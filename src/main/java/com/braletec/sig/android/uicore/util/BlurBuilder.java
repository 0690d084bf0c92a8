/*
 * Produces a blurred copy of a bitmap with the RenderScript intrinsic blur. The input is first
 * shrunk to 40%, then blurred into a same-size copy, and every RenderScript object and the shrunk
 * intermediate are released before the result is returned.
 */
package com.braletec.sig.android.uicore.util;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.braletec.sig.android.activity.AuthenticatedActivity;

public class BlurBuilder
{

	public static Bitmap blurBitmap(AuthenticatedActivity activity, Bitmap bitmap){

		if(bitmap != null){
			// Each side is scaled by 0.4 and rounded, so 1000x600 becomes 400x240, and the blurred
			// bitmap comes back at that reduced size.
			Bitmap image = Bitmap.createScaledBitmap(bitmap ,  Math.round(bitmap.getWidth() * 0.4f), Math.round(bitmap.getHeight() * 0.4f) , false);
			// The copy has the same size and config as image, so both allocations match for
			// forEach.
			Bitmap outputBitmap = Bitmap.createBitmap(image);

			RenderScript renderScript = RenderScript.create(activity);

			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
			Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
			// ScriptIntrinsicBlur accepts radii above 0 and up to 25.
			float blurRadius = 7.5f;
			theIntrinsic.setRadius(blurRadius);
			theIntrinsic.setInput(tmpIn);
			theIntrinsic.forEach(tmpOut);
			tmpOut.copyTo(outputBitmap);
			tmpIn.destroy();
			tmpOut.destroy();
			theIntrinsic.destroy();
			renderScript.destroy();
			// Recycling is safe only after copyTo, because outputBitmap is a separate bitmap that
			// keeps the result.
			image.recycle();
			return outputBitmap;

		}
		else {
			return null;
		}

	}
}
