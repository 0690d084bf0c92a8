package com.braletec.sig.android.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

/**
 * Shows a downloaded check or deposit slip image ("image_meta_data", a CheckImageMetaData) from
 * CheckImageDownloader's cache. The flip button downloads the other side with the same request
 * values. The meta data keeps the request values by position: amount holds the image type,
 * cacheKey the side, payee the title and memo the amount (see DownloadImageTask).
 */
public class DepositedCheckViewActivity extends AuthenticatedNavDrawerActivity {
    private CheckImageDownloader.CheckImageMetaData metaData;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        inflateContentWithToolbar(R.layout.deposited_check_view);
        findViewById(R.id.deposited_check_flip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                CheckImageDownloader.CheckImageMetaData m = metaData;
                String otherSide = "BACK".equals(m.cacheKey) ? "FRONT" : "BACK";
                CheckImageDownloader.startDownload(DepositedCheckViewActivity.this, FlipImageTask.class, m.accountNumber,
                        m.routingNumber, m.checkNumber, m.amount, otherSide, m.issueDate, m.payee, m.memo,
                        m.frontImageId, m.backImageId, m.imageType, m.imageSide);
            }
        });
        CheckImageDownloader.CheckImageMetaData saved = savedInstanceState == null ? null
                : (CheckImageDownloader.CheckImageMetaData) savedInstanceState.getParcelable("image_meta_data");
        showImage(saved != null ? saved : (CheckImageDownloader.CheckImageMetaData) getIntent().getParcelableExtra("image_meta_data"));
    }

    final void showImage(CheckImageDownloader.CheckImageMetaData metaData) {
        this.metaData = metaData;
        setTitle(metaData.payee);
        BitmapDrawable drawable = CheckImageDownloader.getImageData(metaData.cacheKey).getDrawable();
        ((ImageView) findViewById(R.id.deposited_check_image)).setImageDrawable(drawable);
        Dollar amount = new Dollar(metaData.memo);
        ((TextView) findViewById(R.id.deposited_check_amount)).setText(StringUtil.isNotBlank(metaData.memo) && amount.isValid() ? amount.formatted() : "");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_meta_data", this.metaData);
    }

    /** Shows the other side once it is downloaded. */
    public static class FlipImageTask extends CheckImageDownloader.DownloadImageTask {
        @Override
        protected final void onImageLoaded(CheckImageDownloader.CheckImageMetaData metaData) {
            ((DepositedCheckViewActivity) activity).showImage(metaData);
        }
    }
}
