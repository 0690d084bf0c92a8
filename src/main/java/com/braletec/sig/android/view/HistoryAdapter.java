/*
 * Binds transaction history rows into history_row_masthead in one of two ways, chosen at
 * construction. Payment rows read a list of field details, place each by its field id and format
 * it through formatValue, with the header text as the recipient line. Other transactions fill the
 * same four text views straight from their getters. Either way, the content description is then
 * built from the text now in those views, so it matches what is shown.
 */
package com.braletec.sig.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braletec.sig.android.activity.AbstractHistoryActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;

public class HistoryAdapter<T extends Transaction> extends ArrayAdapter<T> {
   /**
    * The same list given to ArrayAdapter; getView reads from it directly.
    */
   private final ArrayList items;

   /**
    * When true, every item must be a Payment, because getView casts to it.
    */
   private final boolean isPayment;

   private final LayoutInflater inflater;

   public HistoryAdapter(final AbstractHistoryActivity context, final ArrayList items, boolean payment) {
      super(context, R.layout.history_row_masthead, items);
      this.isPayment = payment;
      this.items = items;
      // JPActivity contexts supply their own inflater; other contexts use LayoutInflater.from.
      if(context instanceof JPActivity) {
         inflater = ((JPActivity)context).getLayoutInflater();
      } else {
         inflater = LayoutInflater.from(context);
      }
   }

   @Override
   public int getItemViewType(int position) {
      return super.getItemViewType(position);
   }

   public int getViewTypeCount() {
      // Both modes use the same layout, so one view type is enough for recycling.
      return 1;
   }

   public View getView(final int position, final View layout, final ViewGroup parent) {
      View v = layout;
      final T transaction = (T) this.items.get(position);

      if(isPayment) {
         if (v == null) {
            v = this.inflater.inflate(R.layout.history_row_masthead, null);
         }

         final ArrayList<Payment.TransactionDetail> values = ((Payment) transaction).getValues();
         final int size = values.size();

         for (int i = 0; i < size; i++) {
            final Payment.TransactionDetail detail = values.get(i);
            // Field ids are matched case-sensitively; ids other than status, amount and date are
            // ignored.
            if (detail.getFieldId().equals("status")) {
               ((TextView) v.findViewById(R.id.status)).setText(detail.getValue());
            } else if (detail.getFieldId().equals("amount")) {
               ((TextView) v.findViewById(R.id.amount)).setText(formatValue(detail.getFormat(), detail.getValue()));
            } else if (detail.getFieldId().equals("date")) {
               ((TextView) v.findViewById(R.id.date)).setText(formatValue(detail.getFormat(), detail.getValue()));
            }
         }

         ((TextView) v.findViewById(R.id.toNamesValue)).setText(((Payment) transaction).getHeaderText());
      } else {
         if (v == null) {
            v = this.inflater.inflate(R.layout.history_row_masthead, null);
         }
         ((TextView) v.findViewById(R.id.toNamesValue)).setText(transaction.getTo());
         ((TextView) v.findViewById(R.id.date)).setText(StringUtil.formatDate(transaction.getDeliverByDate()));
         ((TextView) v.findViewById(R.id.amount)).setText(transaction.getAmount().formatted());
         ((TextView) v.findViewById(R.id.status)).setText(transaction.getStatus());
      }

      // The recipient is lowercased and the four values are joined with commas, then the
      // help_affordance string is appended directly.
      v.setContentDescription(
         ((TextView) v.findViewById(R.id.toNamesValue)).
            getText().toString().toLowerCase() +
            ", " + ((TextView) v.findViewById(R.id.date)).getText().toString() +
            ", " + ((TextView) v.findViewById(R.id.amount)).getText().toString() +
            ", " + ((TextView) v.findViewById(R.id.status)).getText().toString() +
            v.getContext().getString(R.string.help_affordance));

      return v;
   }

   private static String formatValue(String format, String value) {
      // Format names match ignoring case. Example: format "date" with a blank value gives "--",
      // and an unknown format such as "text" returns the value unchanged.
      if ("dollar".equalsIgnoreCase(format)) {
         return new Dollar(value).formatted();
      } else if ("date".equalsIgnoreCase(format)) {
         if (StringUtil.isBlank(value) || StringUtil.isMissingValue(value)) {
            return "--";
         }
         return StringUtil.formatDate(value);
      }
      return value;
   }
}
