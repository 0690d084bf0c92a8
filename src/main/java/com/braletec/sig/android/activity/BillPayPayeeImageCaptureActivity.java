/*
 * Shows a live camera preview for photographing a bill-pay payee, takes a picture on a tap or the
 * hardware camera key, and hands the result to BillPayPayeeImageReviewActivity. A tap on
 * previewImage blocks further taps, shows a progress frame, autofocuses and takes the picture. The
 * shutter callback then hides the progress frame, and the JPEG callback re-encodes the image and
 * starts the review screen. The enabled state of previewImage acts as the capture lock: the
 * overlay toggle and the capture flow both set it, and the key handler checks it before starting a
 * capture.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;

import java.io.ByteArrayOutputStream;

public class BillPayPayeeImageCaptureActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * Progress indicator shown from the preview tap until the shutter fires.
     */
    FrameLayout progressFrame;
    ImageView previewImage;
    /**
     * Account id copied from the launching intent and passed on to the review screen; stays null
     * when the intent has no extras.
     */
    String selectedAccountId;

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        public void onShutter()
        {
            progressFrame.setVisibility(View.INVISIBLE);
            progressFrame.requestLayout();
        }
    };

    /**
     * Raw image data is ignored; only the JPEG callback handles the picture.
     */
    Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            // Decodes at RGB_565, two bytes per pixel instead of four for ARGB_8888, with a 16 KB
            // scratch buffer, to limit memory while the full-size photo is held as a bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[16 * 1024];
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            Object[] dimensions = {bitmap.getWidth(), bitmap.getHeight()};
            ByteArrayOutputStream jpegDataOutputStream = new ByteArrayOutputStream();
            // Re-encodes at JPEG quality 50 to shrink the bytes carried in the intent extra, then
            // recycles the bitmap so its pixel memory is released before the next screen starts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, jpegDataOutputStream);
            byte[] jpegData = jpegDataOutputStream.toByteArray();
            bitmap.recycle();
            Intent intent = new Intent(BillPayPayeeImageCaptureActivity.this,
                    BillPayPayeeImageReviewActivity.class);
            intent.putExtra("image_data", jpegData);
            intent.putExtra("selectedAccountId", selectedAccountId);
            // NO_HISTORY keeps the review screen off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            // The capture is over, so the preview tap and the camera key work again on return.
            previewImage.setEnabled(true);
        }
    };

    @Override
    protected final void setBaseLayout()
    {
        setContentView(R.layout.bill_pay_image_capture_shell);
    }

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        final CapturePreview preview = new CapturePreview(this, 50);

        Bundle extras = getIntent().getExtras();

        FrameLayout previewFrame = (FrameLayout)findViewById(R.id.camera_preview);

        if (extras != null)
        {
            selectedAccountId = extras.getString("selectedAccountId");
        }

        previewFrame.addView(preview);
        progressFrame = (FrameLayout) findViewById(R.id.progress);
        progressFrame.setVisibility(View.INVISIBLE);
        Spanned spannedText = Html.fromHtml(getText(R.string.capture_image_instructions).toString());
        ((TextView)findViewById(R.id.capture_image_instructions)).setText(spannedText);

        final Button button = (Button)findViewById(R.id.capture_button);
        button.setVisibility(View.VISIBLE);
        previewImage = (ImageView)findViewById(R.id.preview_image);
        previewImage.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                View overlay = findViewById(R.id.bill_pay_image_capture_overlay);
                // While the alignment overlay is showing, this press hides it and enables capture.
                // Otherwise it shows the overlay and disables previewImage, so neither a tap nor
                // the camera key captures while the overlay is up.
                if (overlay.getVisibility() == View.VISIBLE)
                {
                    button.setText(getString(R.string.capture_image_hide));
                    ((TextView) findViewById(R.id.capture_image_hint)).setText(R.string.hint_capture_image_take);
                    overlay.setVisibility(View.INVISIBLE);
                    previewImage.setEnabled(true);
                }
                else
                {
                    button.setText(getString(R.string.capture_image_show));
                    ((TextView) findViewById(R.id.capture_image_hint)).setText(R.string.hint_capture_image_align);
                    overlay.setVisibility(View.VISIBLE);
                    previewImage.setEnabled(false);
                }
            }
        });

        previewImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // Disabling comes first so a second tap or key press cannot start another capture
                // before this one finishes.
                previewImage.setEnabled(false);
                progressFrame.setVisibility(View.VISIBLE);
                progressFrame.requestLayout();
                Camera.Parameters params = preview.camera.getParameters();
                // Requests no rotation for the saved JPEG.
                params.setRotation(0);
                preview.camera.setParameters(params);
                preview.camera.autoFocus(new Camera.AutoFocusCallback()
                {
                    public void onAutoFocus(boolean success, Camera camera)
                    {
                        // The picture is taken whether or not focusing succeeded.
                        preview.camera.takePicture(shutterCallback, rawPictureCallback, pictureCallback);
                    }
                });
            }
        });
    }

    protected final void hideCaptureControls()
    {
        // GONE removes the controls from the layout instead of only hiding them.
        findViewById(R.id.capture_button).setVisibility(View.GONE);
        findViewById(R.id.bill_pay_image_capture_overlay).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The camera key takes the picture and is consumed here.
        if( keyCode == KeyEvent.KEYCODE_CAMERA )
        {
            // A repeat count of 0 ignores the auto-repeat events of a held key. The enabled check
            // skips the press while a capture is running or the overlay is shown.
            if(event.getRepeatCount() == 0 && previewImage.isEnabled())
            {
                previewImage.performClick();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
