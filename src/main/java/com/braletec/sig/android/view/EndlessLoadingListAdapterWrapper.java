/*
 * Wraps the alerts history adapter and appends one loading row while hasMore is true and at least
 * one real row exists. The first time that row is drawn it is inflated and the activity's
 * onLoadMore is called. When the wrapped adapter reports a change, the observer drops the cached
 * loading view and refreshes, so the next time the row appears another load is requested. Setting
 * hasMore to false removes the row.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.braletec.sig.android.activity.AlertsHistoryActivity;
import com.braletec.sig.android.quickpay.R;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EndlessLoadingListAdapterWrapper extends BaseAdapter {

   private AlertsHistoryActivity.AlertsHistoryAdapter adapter;
   private Context context;
   /**
    * Cached loading row; non-null means the load for the current data has already been requested.
    */
   View loadingView = null;
   public AlertsHistoryActivity loadMoreCallback;
   public AtomicBoolean hasMore = new AtomicBoolean(true);

   private boolean loadingEnabled = false;

   public interface ILoadMoreCallback {
      public void onLoadMore();
   }

   public EndlessLoadingListAdapterWrapper(AlertsHistoryActivity.AlertsHistoryAdapter adapter, Context context) {
      this.context = context;
      this.adapter = adapter;
      final EndlessLoadingListAdapterWrapper self = this;

      adapter.registerDataSetObserver(new DataSetObserver() {

         @Override
         public void onChanged() {
            self.loadingView = null;
            self.notifyDataSetChanged();
         }

         @Override
         public void onInvalidated() {
            self.loadingView = null;
            self.notifyDataSetChanged();
         }
      });
   }

   @Override
   public final int getCount() {
      int count = this.adapter.getCount();
      // Example: 20 alerts with hasMore true give 21, with position 20 as the loading row; an
      // empty adapter gives 0, so an empty list never triggers a load.
      return (count > 0 && hasMore.get()) ? count + 1 : count;
   }

   @Override
   public final Object getItem(int position) {
      // The loading row has no item, so positions past the wrapped data return null.
      if (position >= this.adapter.getCount())
         return null;

      return this.adapter.getItem(position);
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final int getViewTypeCount() {
      // One extra type for the loading row, so the list never hands it a recycled alert row or the
      // reverse.
      return this.adapter.getViewTypeCount() + 1;
   }

   @Override
   public final int getItemViewType(int position) {
      int adaptersType = this.adapter.getItemViewType(position);

      // The loading position gets the wrapped adapter's type for that position plus one.
      if (position == this.adapter.getCount()) {
         adaptersType++;
      }
      return adaptersType;
   }

   @Override
   public final boolean areAllItemsEnabled() {
      return false;
   }

   @Override
   public final boolean isEnabled(int position) {
      if (position >= this.adapter.getCount())
         return true;

      return this.adapter.isEnabled(position);
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      if (position == this.adapter.getCount() && hasMore.get()) {
         // Inflating and requesting more happen together, so one load is requested per data change
         // even if the list asks for this row repeatedly.
         if (loadingView == null) {
            loadingView = LayoutInflater.from(context).inflate(R.layout.endless_loading_layout, null);
            loadingView.setEnabled(false);
            if (this.loadMoreCallback != null)
               this.loadMoreCallback.onLoadMore();
         }
         return this.loadingView;
      }
      return this.adapter.getView(position, convertView, parent);
   }
}
