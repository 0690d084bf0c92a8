/*
 * Lists the statement document types handed over in the launching intent for one account, and
 * opens the statement list for the type the user taps. onAuthenticatedCreate reads the
 * "selected_account" and "available_statement_types" extras, binds the list through
 * DocumentTypeAdapter and titles the screen with the account's masked name. Each row's click sends
 * "docType" and "account_id" to AccountStatementListActivity. The adapter reads the enclosing
 * activity's account field, so that field has to be set before any row can be tapped.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.uicore.ScreenDetail;

import java.util.ArrayList;

@ScreenDetail(values = "statement/intermediate")
public class AccountStatementsDocumentTypeListActivity extends AuthenticatedNavDrawerActivity {

    private ListView listView = null;
    private ArrayList<Item> statementTypes = null;
    /**
     * Used for the screen title and for the account_id extra that every row click sends.
     */
    private Account account = null;

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.document_type_list);
        listView = (ListView) findViewById(R.id.documentType_listView);
        // Both extras must be present: a missing account makes the setTitle call below throw a
        // NullPointerException.
        account = (Account) getIntent().getSerializableExtra("selected_account");
        statementTypes = (ArrayList<Item>) getIntent().getSerializableExtra("available_statement_types");
        listView.setAdapter(new DocumentTypeAdapter(this, statementTypes));
        setTitle(account.getAccountNameNumberMask(false));
    }

    /**
     * Builds one text row per Item. It reads from its own reference to the list passed in, and the
     * enclosing activity's account supplies the id for navigation.
     */
    public class DocumentTypeAdapter extends ArrayAdapter<Item> {
        private ArrayList items = null;
        private LayoutInflater inflater;
        private AccountStatementsDocumentTypeListActivity activity = AccountStatementsDocumentTypeListActivity.this;

        public DocumentTypeAdapter(Context ctx, ArrayList items) {
            super(ctx, R.layout.document_type_item, items);
            this.items = items;
            // The context must be a JPActivity, or this cast throws ClassCastException.
            this.inflater = ((JPActivity) ctx).getLayoutInflater();
        }

        @Override
        public View getView(int idx, View cachedView, ViewGroup parentView) {
            ViewHolder holder;
            View view;
            final Item item = (Item) this.items.get(idx);
            String typeName = getTypeLabel(item.getType());
            if (cachedView == null) {
                // Inflated without a parent, so the layout's root layout parameters are not
                // applied until the ListView adds the row.
                view = this.inflater.inflate(R.layout.document_type_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.document_type_item_textView);
                view.setTag(holder);
            } else {
                view = cachedView;
                holder = (ViewHolder) cachedView.getTag();
            }
            holder.textView.setText(typeName);
            // Screen readers hear the type label followed by a comma and the accessibility button
            // suffix.
            holder.textView.setContentDescription("" + getTypeLabel(item.getType()) + "," + AccountStatementsDocumentTypeListActivity.this.getString(R.string.accessibility_button));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is recorded for analytics before navigating.
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    Intent intent = new Intent(DocumentTypeAdapter.this.activity, AccountStatementListActivity.class);
                    intent.putExtra("docType", item.getType());
                    intent.putExtra("account_id", DocumentTypeAdapter.this.activity.account.getId());
                    DocumentTypeAdapter.this.activity.startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // One view type, matching the single document_type_item layout that every row uses.
            return 1;
        }

        /**
         * Matches three type codes case-insensitively: for example "analysis" gives the
         * tax_reporting string. Any other code, such as "STATEMENTS", falls back to the generic
         * statement label. A null type throws a NullPointerException from equalsIgnoreCase.
         */
        private String getTypeLabel(String type) {
            String typeLabel = AccountStatementsDocumentTypeListActivity.this.getString(R.string.statement_type_statement);
            if (type.equalsIgnoreCase("QUARTERLY_PERFORMANCE_REPORT")) {
                return AccountStatementsDocumentTypeListActivity.this.getString(R.string.quarterly_performance_report);
            }
            if (type.equalsIgnoreCase("ANALYSIS")) {
                return AccountStatementsDocumentTypeListActivity.this.getString(R.string.tax_reporting);
            }
            if (type.equalsIgnoreCase("TRADE_CONFIRMATION")) {
                return AccountStatementsDocumentTypeListActivity.this.getString(R.string.trade_confirmations);
            }
            return typeLabel;
        }

        /**
         * Stored as the row view's tag so that recycled rows skip the findViewById lookup.
         */
        class ViewHolder {
            private DocumentTypeAdapter adapter = DocumentTypeAdapter.this;
            TextView textView;

            ViewHolder() {
            }
        }
    }
}
