/*
 * Lists the user's QuickPay recipients and sends a tap on an active one to the details screen,
 * either to manage the recipient or to carry an in-progress transaction forward. The list comes
 * from the saved or launching bundle when one is present, and otherwise from
 * LoadQuickPayRecipients. When that task completes it stores the response in recipientListResponse
 * and calls populateRecipients. onSaveInstanceState writes the same field back, so a recreated
 * screen skips the fetch. populateRecipients turns each recipient into a three-key map that
 * QDRecipientAdapter binds and styles by status, and results from the details screen either close
 * this screen with that result or trigger a reload.
 */
package com.braletec.sig.android.activity;

import com.braletec.sig.android.uicore.ScreenDetail;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipientListResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ConditionalMoveMoneyFlow
@ScreenDetail(values = "quickpay/recipient/add/list")
public class QuickPayChooseRecipientActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * Request code for every details screen started from a row; onActivityResult acts only on
     * results that carry this value.
     */
    static int requestCode = 15;

    private ListView recipientsList;
    /**
     * Null until a response arrives from the bundle or from LoadQuickPayRecipients;
     * populateRecipients reads it and onSaveInstanceState writes it only when it is set.
     */
    private QuickPayRecipientListResponse recipientListResponse;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        setContentLayout(R.layout.qp_choose_recipient);
        setTitle(R.string.qp_header);

        new AppFlavor();
        // Written into this activity's own intent before the add and contacts listeners are
        // created, and both of those listeners are built with copyIntentExtras set.
        getIntent().putExtra("new_recipient_flow", true);
        StartActivityListener addListener = createStartActivityListener(QuickPayAddRecipientActivity.class);
        addListener.copyIntentExtras = true;
        bindClickListener(R.id.addButton, addListener);
        StartActivityListener contactsListener = createStartActivityListener(ContactsActivity.class);
        contactsListener.copyIntentExtras = true;
        bindClickListener(R.id.contactsButton, contactsListener);
        Bundle extras = BundleUtil.getBundle(this, savedInstanceState);

        // A saved or passed-in list is shown at once; without one the list is fetched by a task,
        // whose completion calls populateRecipients.
        if (BundleUtil.hasKey(extras, "recipients"))
        {
            recipientListResponse = (QuickPayRecipientListResponse) extras.getSerializable("recipients");
            populateRecipients();
        }
        else
        {
            executeTask(LoadQuickPayRecipients.class, new Object[0]);
        }

        ChaseApplication.getInstance();
        // Drawer indicator only for the MOD flavor
        if ("MWD".equals("MOD") && getNavigationMode() == 1) {
            getDrawerHelper();
            getDrawerHelper().setIndicatorEnabled(true);
        }
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (recipientListResponse != null)
        {
            outState.putSerializable("recipients", recipientListResponse);
        }
    }

    /**
     * Must run only after recipientListResponse is set. A null or empty recipient list shows the
     * noRecipients view, hides the list and returns before any adapter or click listener is
     * attached.
     */
    public final void populateRecipients()
    {
        QuickPayRecipient recipient;

        recipientsList = (ListView) findViewById(R.id.recipientsList);
        // The click listener below captures this list, and rows are built from it in the same
        // order, so a clicked position indexes straight into it.
        final ArrayList<QuickPayRecipient> recipients = recipientListResponse.getRecipients();

        if (recipientListResponse.getRecipients() == null || recipientListResponse.getRecipients().size() == 0) {
            findViewById(R.id.noRecipients).setVisibility(View.VISIBLE);
            findViewById(R.id.recipientsList).setVisibility(View.GONE);
            return;
        }

        recipientsList.setVisibility(View.VISIBLE);

        ArrayList<Map<String, String>> rows = new ArrayList<>();

        HashMap<String, String> row;

        // rows.add sits in the loop's update clause, so each map is appended only after the body
        // has filled it, and rows keeps the same order and count as recipients.
        for (Iterator<QuickPayRecipient> iterator = recipients.iterator(); iterator.hasNext();
             rows.add(row))
        {
            recipient = iterator.next();
            row = new HashMap<>();

            // The name falls back to the nickname and then to an empty string; a recipient with a
            // blank name but a nickname set is listed under the nickname.
            if (StringUtil.hasText(recipient.getName())) {
                row.put("name", recipient.getName());
            } else if (StringUtil.hasText(recipient.getNickname())) {
                row.put("name", recipient.getNickname());
            } else {
                row.put("name", "");
            }

            // Email wins over mobile number. With neither, the row has no "contact" key and only
            // two entries, and QDRecipientAdapter styles it as a row without a contact.
            if (StringUtil.hasText(recipient.getEmail())) {
                row.put("contact", recipient.getEmail());
            } else if (recipient.getMobilePhoneNumberObj() != null) {
                // Only the sanitized mobile number is formatted and shown as the contact.
                row.put("contact", StringUtil.formatPhoneNumber(recipient.getMobilePhoneNumberObj().getSanitizedMobileNumber()));
            }

            // Put even when the status is null, so every row carries both the status and name keys
            // that the adapter checks.
            row.put("status", recipient.getStatus());
        }

        // Keys are bound by index to the view ids passed to the adapter: name to R.id.name,
        // contact to R.id.contact and status to R.id.rcstatus.
        String[] from = new String[3];
        from[0] = "name";
        from[1] = "contact";
        from[2] = "status";

        recipientsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
                    QuickPayRecipient selected = recipients.get(position);
                    // A tap on a recipient for which isStatusActive is false starts nothing; only
                    // the analytics calls run.
                    if (selected.isStatusActive())
                    {
                        Intent intent;
                        // The calling intent's quick_pay_manage_recipient flag chooses between
                        // managing the recipient and continuing a payment or request with it.
                        if (getIntent().getBooleanExtra("quick_pay_manage_recipient", false))
                        {
                            intent = new Intent(QuickPayChooseRecipientActivity.this,
                                                QuickPayRecipientDetailsActivity.class);
                            intent.putExtra("quick_pay_manage_recipient", true);
                            // 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
                            intent.setFlags(0x4000000);
                            intent.putExtra("recipient", selected);
                            startActivityForResult(intent, requestCode);
                        }
                        else
                        {
                            intent = new Intent(QuickPayChooseRecipientActivity.this,
                                                QuickPayRecipientDetailsActivity.class);
                            intent.putExtra("quick_pay_manage_recipient", false);
                            intent.putExtra("payee", selected.convertToQuickPayPayee());
                            // Expects the launching intent to carry a QuickPayTransaction under
                            // quick_pay_transaction. The chosen recipient is set on it before it
                            // is passed on together with the isRequestForMoney flag.
                            Bundle extras = QuickPayChooseRecipientActivity.this
                                    .getIntent().getExtras();
                            QuickPayTransaction transaction = (QuickPayTransaction) BundleUtil.getValue(extras,
                                    "quick_pay_transaction");
                            transaction.setRecipient(selected);
                            intent.putExtra("quick_pay_transaction", transaction);
                            intent.putExtra("isRequestForMoney", extras.
                                    getBoolean("isRequestForMoney"));
                            startActivityForResult(intent, requestCode);
                        }
                    }
                } finally {
                    // Runs whether or not the branch above throws, so every tap is also recorded
                    // as an item selection.
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);
                }


            }
        });

        recipientsList.setFooterDividersEnabled(false);
        QDRecipientAdapter adapter = new QDRecipientAdapter(this, rows, from, (new int[] {
                R.id.name, R.id.contact, R.id.rcstatus
        }));

        recipientsList.setAdapter(adapter);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. A successful details screen hands
        // its data up and closes this one; a cancelled one that reports qp_recipient_updated
        // refetches the list so the edits show.
        if (resultCode == -1 && requestCode == QuickPayChooseRecipientActivity.requestCode)
        {
            setResult(-1, data);
            finish();
        }
        else if (resultCode == 0 && requestCode == QuickPayChooseRecipientActivity.requestCode && data != null && data.getBooleanExtra("qp_recipient_updated", false))
        {
            executeTask(LoadQuickPayRecipients.class, new Object[0]);
        }
    }

    /**
     * Binds rows through SimpleAdapter and then styles each by its status string. ACTIVE rows show
     * the contact in gray, a black_light name and no status label. Any other status shows the
     * pending label, grays the name and hides the contact view when there is no contact text.
     */
    class QDRecipientAdapter extends SimpleAdapter
    {
        public QDRecipientAdapter(Context context, List<Map<String,String>> data, String[] from, int[] to)
        {
            super(context, data, R.layout.qp_choose_recipient_row, from, to);
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = super.getView(position, convertView, parent);
            // getItem returns the map at this position in the rows list, which is in the same
            // order as the recipients.
            Map<String, String> map = (Map<String,String>)getItem(position);
            if (map != null)
            {
                boolean valid = true;

                // Rows with a status and a name are styled, with or without a contact, so a
                // reused view never keeps another row's styling.
                if (!map.containsKey("status") || !map.containsKey("name") || map.size() > 3) {
                    valid = false;
                }
                if (valid)
                {
                    String statusTxt = map.get("status");
                    String contactTxt = map.get("contact");
                    TextView statusView = (TextView) row.findViewById(R.id.rcstatus);
                    TextView nameView = (TextView) row.findViewById(R.id.name);
                    TextView contentView = (TextView) row.findViewById(R.id.contact);

                    if (!"ACTIVE".equals(statusTxt))
                    {
                        statusView.setText(R.string.qp_recipient_pending);
                        nameView.setTextColor(row.getResources().getColor(R.color.gray_dark));

                        if (StringUtil.hasText(contactTxt))
                        {
                            contentView.setTextColor(row.getResources().getColor(R.color.gray_dark));
                        }
                        else
                        {
                            contentView.setVisibility(View.GONE);
                        }
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setTextColor(row.getResources().getColor(R.color.gray_dark));
                    }
                    else
                    {
                        statusView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        contentView.setTextColor(row.getResources().getColor(R.color.gray));
                        nameView.setTextColor(row.getResources().getColor(R.color.black_light));
                    }
                }
            }
            return row;
        }
    }

    /**
     * Static, so it holds no implicit reference to the screen; it reaches the screen through the
     * activity field, cast to this class.
     */
    public static class LoadQuickPayRecipients extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(Object[] params)
        {
            // Fetches recipients through the service factory of the activity this task belongs to,
            // using the application context.
            return ((QuickPayChooseRecipientActivity) activity).getServiceFactory().getQuickPayRecipientService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).fetchRecipients();
        }

        @Override
        protected final void onTaskComplete(Object obj)
        {
            QuickPayRecipientListResponse quickpayrecipientlistresponse = (QuickPayRecipientListResponse)obj;
            // On service errors the messages are shown and the current list is left unchanged;
            // otherwise the response replaces recipientListResponse and the list is rebuilt.
            if (quickpayrecipientlistresponse.hasErrors())
            {
                ((QuickPayChooseRecipientActivity) activity).showServiceErrors(quickpayrecipientlistresponse.getErrorMessages());
            }
            else
            {
                ((QuickPayChooseRecipientActivity) activity).recipientListResponse = quickpayrecipientlistresponse;
                ((QuickPayChooseRecipientActivity) activity).populateRecipients();
            }
        }
    }
}
