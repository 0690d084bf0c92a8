/*
 * Builds a confirmation screen with a blurred background image and a button that leads back to the
 * accounts screen. The background comes from a file in the app's files directory, named by a
 * stored preference. A drawable is used instead when no name is stored, the file is missing or the
 * blur step yields null. In landscape the dialog gets wider side margins, and an optional
 * "paperless_email" extra is formatted into the confirmation text. Everything runs in
 * onAuthenticatedCreate after setContentView, because every view lookup depends on that layout.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.BlurBuilder;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@ScreenDetail(values={"paperlessintercept/conf"})
public class InterceptorConfirmationActivity extends AuthenticatedActivity {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        // Captured so the anonymous click listener can start the next screen from, and finish,
        // this activity.
        final InterceptorConfirmationActivity activity = this;
        setContentView(R.layout.interceptor_confirmation_content);
        String imgUrl = PreferencesHelper.getGeoBackgroundImageUrl();
        ImageView imageView = (ImageView) findViewById(R.id.paperless_intercept_bg_image);

        if (imgUrl == null) {
            imageView.setImageResource(R.drawable.bkg_bottom_up_black);
        } else {
            FileInputStream fileInputStream = null;
            try {
                // The path is the app-private files directory plus the stored name, so a stored
                // name "bg.png" reads <filesDir>/bg.png.
                fileInputStream = new FileInputStream(this.getFilesDir() + "/" + imgUrl);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_4444 asks for 16 bits per pixel, half the memory of ARGB_8888 for the same
                // image size.
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
                bitmap = BlurBuilder.blurBitmap(this, bitmap);

                // A null result from the blur step falls back to the same drawable used when no
                // image name is stored.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);

                } else {
                    imageView.setImageResource(R.drawable.bkg_bottom_up_black);
                }

            } catch (FileNotFoundException e) {
                // A missing file also falls back to the default drawable instead of leaving the
                // view empty.
                imageView.setImageResource(R.drawable.bkg_bottom_up_black);
            } finally {
                // The stream is closed only if it was opened, whether decoding succeeded or not; a
                // close failure is ignored because the image view is already set.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only landscape changes margins: the side margins come from one dimension and the top
        // from another, and the bottom margin is set to 0. The cast below requires the dialog's
        // parent to be a FrameLayout.
        if (isLandscape) {
            LinearLayout popupView = (LinearLayout) findViewById(R.id.confirmation_dialog);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupView.getLayoutParams();

            int screenPadding = getResources().getDimensionPixelSize(com.braletec.sig.android.quickpay.R.dimen.landscape_intercept_padding);
            int topPadding = getResources().getDimensionPixelSize(com.braletec.sig.android.quickpay.R.dimen.xx_large_padding);
            layoutParams.setMargins(screenPadding, topPadding, screenPadding, 0);
            popupView.setLayoutParams(layoutParams);
        }

        // Without the extra, new_paperless_email keeps its layout text. With it, the address fills
        // the format string's placeholder.
        if (getIntent() != null && getIntent().hasExtra("paperless_email")) {
            String emailAddy = getIntent().getStringExtra("paperless_email");
            String formatString = this.getString(R.string.paperless_display_upgrade_message);
            String confirmMessage = String.format(formatString, emailAddy);

            TextView newEmailText = (TextView) findViewById(R.id.new_paperless_email);
            newEmailText.setText(confirmMessage);
        }

        findViewById(R.id.see_my_accounts_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackViewClick(view);
                Intent accountsIntent = new Intent(activity, AccountsActivity.class);
                // CLEAR_TOP removes any activities above an existing AccountsActivity in the task,
                // and finish() removes this screen so Back does not return to it.
                accountsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(accountsIntent);
                activity.finish();
            }
        });
    }
}
