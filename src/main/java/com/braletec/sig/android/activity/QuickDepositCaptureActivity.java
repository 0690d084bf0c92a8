/*
 * Captures a photo of one side of a check and hands a compressed JPEG to the review screen.
 * onAuthenticatedCreate adds a camera preview and wires the capture button; the button, or the
 * hardware camera key, disables itself, focuses unless the focus mode is fixed, and takes a
 * picture. The JPEG callback compresses the bytes, starts QuickDepositReviewImageActivity with the
 * side and deposit extras, and re-enables capture. A tips menu item toggles an overlay that blocks
 * capture while shown. loadArguments must set imageSide before any title update runs.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;

import java.io.ByteArrayOutputStream;

@MoveMoneyFlow
public class QuickDepositCaptureActivity extends AuthenticatedNavDrawerActivity {
    /**
     * Side being captured, read from the qd_image_side extra. Compared against
     * "qd_check_front_image" to pick the title, and forwarded unchanged to the review screen.
     */
    String imageSide;
    final private int captureMode = 1;
    View captureButton;
    /**
     * The shutter and raw callbacks do nothing; only jpegCallback acts on the picture.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    /**
     * Runs once per takePicture with the JPEG bytes, which are compressed before leaving this
     * activity.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Intent i = new Intent(QuickDepositCaptureActivity.this, QuickDepositReviewImageActivity.class);
            i.putExtra("qd_image_side", imageSide);
            // The deposit object is passed through from this activity's own launching intent, so
            // that intent must carry extras.
            i.putExtra("quick_deposit", getIntent().getExtras().getSerializable("quick_deposit"));
            i.putExtra("image_data", compressImage(data));
            // NO_HISTORY drops the review screen from the back stack once the user leaves it.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
            // The picture is no longer pending; capture is allowed again unless tips are showing.
            if (findViewById(R.id.frameLayoutTips).getVisibility() != View.VISIBLE) {
                captureButton.setEnabled(true);
            }
        }
    };

    @Override
    protected final void setBaseLayout() {
        setContentView(R.layout.qd_capture_screen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id matched by case 1 in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.qd_tips).setIcon(R.drawable.actionbar_icon_question);
        MenuItemCompat.setShowAsAction(menu.findItem(1), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Toggles the tips overlay. Showing it disables capture, greys the shutter and shows the tips
     * title. Hiding it restores the shutter selector and the side-specific title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View frameLayout = findViewById(R.id.frameLayoutTips);

        switch (item.getItemId()) {
            case 1:
                if (frameLayout.getVisibility() == View.VISIBLE) {
                    captureButton.setEnabled(true);
                    captureButton.setBackgroundResource(R.drawable.blue_shutter_out_selector);
                    updateTitleForSide();
                    frameLayout.setVisibility(View.GONE);
                } else {
                    captureButton.setEnabled(false);
                    captureButton.setBackgroundResource(R.drawable.disalbe_btn_shutter_out);
                    setTitle(R.string.tips_title);
                    frameLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        // ADJUST_NOTHING keeps the preview layout from being resized when a soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The preview's camera field is the camera that the click listener configures and shoots
        // with.
        final CapturePreview preview = new CapturePreview(this);
        ((FrameLayout) this.findViewById(R.id.capture_preview_area)).addView(preview);
        captureButton = this.findViewById(R.id.cameraCaptureButton);
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);

                // Disabled at once so repeated taps cannot start a second picture while one is
                // pending. This listener never re-enables it; the JPEG callback does.
                captureButton.setEnabled(false);
                // JPEG rotation is reset to 0 before every shot, so the picture is stored in the
                // sensor's own orientation.
                Camera.Parameters params = preview.camera.getParameters();
                params.setRotation(0);
                preview.camera.setParameters(params);
                // A "fixed" focus mode cannot autofocus, so the picture is taken at once.
                // Otherwise it is taken inside the autofocus callback, whether or not focusing
                // succeeded.
                if (params.getFocusMode() != null && params.getFocusMode().contentEquals("fixed")) {
                    preview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                } else {
                    preview.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            preview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                        }
                    });
                }
            }
        });

    }

    @Override
    protected final void loadArguments() {
        // Requires the launching intent to carry a qd_image_side extra; updateTitleForSide needs
        // it to be non-null.
        imageSide = getIntent().getExtras().getString("qd_image_side");
        updateTitleForSide();
    }

    /**
     * Any value other than the front-image key yields the back title.
     */
    private void updateTitleForSide() {
        if (imageSide.equals("qd_check_front_image")) {
            this.setTitle(R.string.deposit_capture_front);
        } else {
            this.setTitle(R.string.deposit_capture_back);
        }
    }

    /**
     * Decodes with RGB_565 (2 bytes per pixel) and a 16 KB temp buffer to limit memory, caps the
     * width at 1600 px, and re-encodes as JPEG at quality 30.
     */
    private static byte[] compressImage(byte[] input) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[16384];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;

        Bitmap bm = BitmapFactory.decodeByteArray(input, 0, input.length, options);

        // Aspect ratio is kept with integer division: 3264x2448 becomes 1600 by 1600*2448/3264 =
        // 1200. Images 1600 px wide or narrower are not rescaled.
        if (bm.getWidth() > 1600) {
            bm = Bitmap.createScaledBitmap(bm, 1600, ((1600 * bm.getHeight()) / bm.getWidth()), true);
        }

        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 30, outstr);
        byte[] image = outstr.toByteArray();
        // Recycling comes after toByteArray, which returns its own copy of the encoded bytes.
        bm.recycle();

        return image;
    }

    /**
     * Maps the hardware camera key to the capture button. Repeat events and presses while the
     * button is disabled are ignored, yet the key is still consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // handle the camera key
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            if (event.getRepeatCount() == 0 && captureButton.isEnabled()) {
                captureButton.performClick();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the up indicator with a cancel icon and sets the capture icon.
     */
    @Override
    protected final void setupActionBarIcon() {
        getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_white_cancel));
        getSupportActionBar().setIcon(R.drawable.ic_quick_deposit_capture);
    }
}
