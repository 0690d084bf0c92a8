/*
 * Base for chart screens: it keeps the content layout id given by the subclass, a per-instance
 * ChartImageCache and a long title. Chart images are loaded through Picasso, and the action bar's
 * home button is turned into a call to the overridable onNavigateBack hook.
 */
package com.braletec.sig.android.activity;

import android.view.MenuItem;
import android.widget.ImageView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.ChartImageCache;
import com.squareup.picasso.Picasso;

public abstract class AbstractChartsActivity extends AuthenticatedNavDrawerActivity {

    private final int chartViewId;

    private final int layoutResId;

    protected AbstractChartsActivity(int contentLayoutResId) {
        this.layoutResId = contentLayoutResId;
        this.chartViewId = R.id.chart_view;
    }

    /**
     * The placeholder and the error drawable are both the noimage resource, so a slow download and
     * a failed one show the same image.
     */
    protected static void loadChartImage(final ImageView imageView, final String url) {
        Picasso
            .with(ChaseApplication.getInstance())
            .load(url)
            .placeholder(imageView.getContext().getResources().getDrawable(R.drawable.noimage))
            .error(imageView.getContext().getResources().getDrawable(R.drawable.noimage))
            .into(imageView);
    }

    ChartImageCache chartImageCache = new ChartImageCache();

    /** The screen's long title; the action bar shows the short one set with setTitle. */
    String title;

    /** Called when the action bar's back arrow is pressed. */
    protected void onNavigateBack() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the home item, so the superclass never sees it; onNavigateBack
        // does nothing unless a subclass overrides it.
        if (item.getItemId() == android.R.id.home) {
            onNavigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
