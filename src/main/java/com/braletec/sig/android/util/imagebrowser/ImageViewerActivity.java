/*
 * Shows one image, given as the launching intent's data URI, decoded in the background at about
 * screen size. A button closes the screen and returns a toggled selection flag. The flag, the
 * position and whether the button is enabled come from saved state if present, otherwise from
 * intent extras, and onSaveInstanceState stores them again. onResume applies them to the title and
 * button. The worker task swaps in the decoded bitmap and recycles the one it replaces, and
 * onDestroy recycles whatever bitmap is still shown.
 */
package com.braletec.sig.android.util.imagebrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;

import java.lang.ref.WeakReference;

public class ImageViewerActivity extends Activity {
    private Button selectButton;
    private ImageView imageView;
    private boolean canSelect;
    boolean isSelected;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer2);

        // Saved state wins over intent extras so a recreated screen keeps its values. Without
        // either, the flags stay false and position keeps its field default of 0, not -1.
        if (savedInstanceState != null) {
            isSelected = savedInstanceState.getBoolean("extra_key_is_selected", false);
            position = savedInstanceState.getInt("extra_key_position", -1);
            canSelect = savedInstanceState.getBoolean("extra_key_can_select", false);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isSelected = extras.getBoolean("extra_key_is_selected", false);
                position = extras.getInt("extra_key_position", -1);
                canSelect = extras.getBoolean("extra_key_can_select", false);
            }
        }

        Uri uri = getIntent().getData();

        imageView = (ImageView) findViewById(R.id.imageView);
        // Decoding runs off the UI thread, and the image is set once the task completes.
        new BitmapWorkerTask(imageView).execute(uri);

        selectButton = (Button) findViewById(R.id.select);
        final ImageViewerActivity activity = this;
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                Intent data = new Intent();
                // The result carries the opposite of the current flag plus the position, so the
                // caller can apply the toggle to the item at that position.
                data.putExtra("extra_key_is_selected", !isSelected);
                data.putExtra("extra_key_position", position);
                setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_key_is_selected", isSelected);
        outState.putInt("extra_key_position", position);
        outState.putBoolean("extra_key_can_select", canSelect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle extras = getIntent().getExtras();
        String title = null;
        if (extras != null) {
            title = extras.getString("extra_key_title");
        }
        // Falls back to a string resource when the intent has no title extra.
        setTitle(title == null ? getString(R.string.receipts) : title);
        selectButton.setEnabled(canSelect);
        selectButton.setText(isSelected ? getString(R.string.deselect) : getString(R.string.select));
    }

    /**
     * Holds the ImageView only weakly so a pending decode does not keep a discarded view alive;
     * onPostExecute checks whether it is gone before using it.
     */
    class BitmapWorkerTask extends AsyncTask {
        private final WeakReference<ImageView> imageViewRef;
        private ImageViewerActivity activity = ImageViewerActivity.this;

        @Override
        protected Object doInBackground(Object[] objects) {
            Uri uri = (Uri) objects[0];
            // The display's full width and height become the requested decode size.
            Display display = activity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            return BitmapUtil.loadSampledBitmap(activity.getApplicationContext(), uri, width, height);
        }

        @Override
        protected void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            if (bitmap != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    // The old bitmap is read before replacement and recycled only after the view
                    // shows the new one, so the view never draws a recycled bitmap.
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    Bitmap existingBitmap = null;
                    if (drawable != null) {
                        existingBitmap = drawable.getBitmap();
                    }
                    imageView.setImageBitmap(bitmap);
                    if (existingBitmap != null) {
                        existingBitmap.recycle();
                        System.gc();
                    }
                }
            }
        }

        public BitmapWorkerTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the pixels of the bitmap still shown when the screen goes away; the cast relies on
        // the drawable being the BitmapDrawable that setImageBitmap installs.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        if (drawable != null) {
            drawable.getBitmap().recycle();
            System.gc();
        }
        super.onDestroy();
    }
}
