/*
 * Puts a contact image into an ImageView. That image is either the circular photo of the device
 * contact whose e-mail matches, read as a blob from the contacts provider, or a generated coloured
 * circle showing one upper-case initial. setContactPhotoByEmail drives the flow: it resolves a
 * contact id, gets the photo bytes through getContactPhotoBytes and queryPhotoBlob, and falls back
 * to setInitialsImage and createInitialsAvatar when no contact matches or the contact has no
 * photo.
 */
package com.braletec.sig.android.uicore.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.uicore.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ContactPhotoUtil {

    public static Bitmap createInitialsAvatar(final Context context, final String initial) {

        final Resources systemResources = Resources.getSystem();
        // densityDpi / 160 is the dp-to-pixel factor of the system display, so at 480 dpi scale is
        // 3 and the avatar is 150 px square.
        final float scale = systemResources.getDisplayMetrics().densityDpi / 160f;
        final float avatarSize = 50 * scale; //Scale to keep the proper view size for an overlay based on resource bitmap.
        final float scaledCenter = avatarSize / 2;

        // The int cast truncates: at 213 dpi the size 66.56 gives a 66 px bitmap, while the circle
        // still uses the unrounded centre and radius.
        Bitmap bitmap = Bitmap.createBitmap((int) avatarSize, (int) avatarSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Starts fully transparent, so the corners outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.contactPhotoCircleBackground));
        // The radius equals the centre offset, so the circle touches all four edges of the bitmap.
        canvas.drawCircle(scaledCenter, scaledCenter, scaledCenter, paint);


        if (initial != null && initial.length() > 0) {
            Paint textPaint = new Paint();
            textPaint.setColor(context.getResources().getColor(android.R.color.white));
            textPaint.setAntiAlias(true);
            // The text height is half the avatar width.
            textPaint.setTextSize(scaledCenter);

            Rect textBounds = new Rect();
            textPaint.getTextBounds(initial, 0, initial.length(),textBounds);
            // Subtracting the exact centre of the measured text bounds centres the glyph's ink box
            // on the circle, both across and down, instead of placing it by its baseline.
            canvas.drawText(initial, scaledCenter - textBounds.exactCenterX(), scaledCenter - textBounds.exactCenterY(), textPaint);
        }

        return bitmap;

    }

    /**
     * Upper-cases only the first character, and gives an empty string for null or empty input.
     * With an empty string the avatar is drawn without text.
     */
    public static String getInitial(final String accountNickName) {
        if((accountNickName != null) && (!accountNickName.equals(""))) {
            return String.valueOf(accountNickName.charAt(0)).toUpperCase();
        } else {
            return "";
        }
    }

    public static byte[] getContactPhotoBytes(final Context context, final long contactId) {
        // Appends the contact id and then the photo subdirectory to the contacts URI, which
        // addresses the contact's thumbnail photo row.
        final Uri contactImageUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        if(contactImageUri != null) {
            return queryPhotoBlob(context, contactImageUri);
        } else {
            return null;
        }
    }

    private static byte[] queryPhotoBlob(final Context context, final Uri contactImageUri) {
        // Only the PHOTO column is projected, so the blob is read from column 0.
        final Cursor cursor = context.getContentResolver().query(contactImageUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        // A null cursor is treated as no photo.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                return data != null ? data : null;
            }

        } finally {
            // The finally block closes the cursor on every path, including the return from inside
            // the try.
            cursor.close();
        }
        return null;
    }

    /***
     * Shows a generated avatar with the first letter of the given name.
     */
    public static void setInitialsImage(String accountNickName, ImageView contactImage) {
        // The avatar is built with the application instance, so its colours come from the app's
        // resources and not from the view's context.
        final BaseApplication baseApplication = BaseApplication.getInstance();

        final String initial;
        if((accountNickName != null) && (!accountNickName.equals(""))) {
            initial = String.valueOf(accountNickName.charAt(0)).toUpperCase();
        } else {
            initial = "";
        }

        contactImage.setImageBitmap(ContactPhotoUtil.createInitialsAvatar(baseApplication, initial));
    }

    // Looks up the contact by e-mail and shows its photo, or the initials avatar when there is none.
    public static void setContactPhotoByEmail(final Context context, final String name, final String email, final ImageView contactImage) {
        final BaseApplication baseApplication = BaseApplication.getInstance();
        final String[] projection = { ContactsContract.CommonDataKinds.Email.CONTACT_ID };
        // Matches the address exactly against Email.DATA. Only the first matching row's contact id
        // is used.
        final Cursor cursor = baseApplication.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.DATA + " = ?", new String[]{email}, null);
        final long contactId;
        if (cursor.moveToNext()) {
            final int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
            contactId = cursor.getLong(column);
        }
        else {
            // -1 marks that no contact matched, and it selects the initials fallback below.
            contactId = -1;
        }
        cursor.close();

        if (contactId != -1) {
            final byte[] photoBytes = ContactPhotoUtil.getContactPhotoBytes(context, contactId);

            if (photoBytes != null) {

                ByteArrayInputStream bais = null;
                try {

                    bais = new ByteArrayInputStream(photoBytes);
                    // The decoded photo is made circular with antialiasing so it matches the round
                    // initials avatar.
                    final RoundedBitmapDrawable contactPhoto = RoundedBitmapDrawableFactory.create(context.getResources(), bais);
                    contactPhoto.setCircular(true);
                    contactPhoto.setAntiAlias(true);
                    contactImage.setImageDrawable(contactPhoto);

                }  finally {
                    if(bais != null) {
                        try {
                            bais.close();
                        } catch (IOException e) {
                            // Nothing to do at this point, it was closed.
                        }
                    }

                }

            } else {
                // Contact exists but has no photo; the initial comes from name, not from the
                // e-mail.
                ContactPhotoUtil.setInitialsImage(name, contactImage);
            }

        } else{
            // No contact matched the e-mail.
            ContactPhotoUtil.setInitialsImage(name, contactImage);
        }
    }

}
