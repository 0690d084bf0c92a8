/*
 * Shows the contact-us phone rows and turns each tap into a confirm-and-dial through
 * DialPhoneListener. When shouldShowCpcLogo() is true, the two upper rows are retitled for
 * bankcard and credit card services, with literal display numbers and spoken descriptions.
 * Otherwise they dial the general number and a banking number chosen by whether the application
 * holds an authenticated session. The business row is wired in both cases, and the get-more link
 * opens either a managed content document or GetMoreContactUsActivity. Each listener reads its
 * number from a string resource only when it is tapped.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.StringUtil;

@ScreenDetail(values = "contactus/menu")
public class ContactUsActivity extends ConditionallyAuthenticatedActivity
{
    /**
     * requiresAuthentication returns this field, which starts as true and is not changed by the
     * shown code.
     */
    private boolean authRequired = true;
    
    @Override
    public final void onAuthenticatedCreate(Bundle bundle)
    {
        inflateContentWithToolbar(R.layout.contact_us);
        setTitle(R.string.contact_us);

        if (shouldShowCpcLogo()) {
            ((TextView) findViewById(R.id.contact_us_title_text)).setText(R.string.biz_bankcard_services);
            ((TextView) findViewById(R.id.contact_us_phone_txt)).setText("(555) 010\u20130100");
            // The dialog label is the services string, and the dialled number comes from the
            // contact_us_bbs_phone resource, not from the literal text displayed above.
            DialPhoneListener dialPhoneListener = new DialPhoneListener(
                R.string.contact_us_bbs_phone, getString(R.string.biz_bankcard_services));
            View view = findViewById(R.id.contact_us_phone);
            // A phone row view may be absent from the layout; in that case it gets no listener.
            if(view != null)
            {
                view.setOnClickListener(dialPhoneListener);
            }

            ((TextView) findViewById(R.id.contact_us_banking_title_text)).setText(R.string.credit_card_services);
            ((TextView) findViewById(R.id.contact_us_banking_phone_txt)).setText("(555) 010\u20130101");

            // The label is read back from the title view after it was set above, so it carries the
            // credit card services text.
            DialPhoneListener ccsDialPhoneListener = new DialPhoneListener(R.string.contact_us_credit_card_ccs_phone_number,
                                                                           ((TextView)findViewById(
                                                                               R.id.contact_us_banking_title_text)).getText().toString());
            view = findViewById(R.id.contact_us_banking_phone);
            if(view != null)
            {
                view.setOnClickListener(ccsDialPhoneListener);
            }


            // Each content description joins the row title and the menu string with no separator,
            // for screen readers.
            TextView tv = (TextView) findViewById(R.id.contact_us_title_text);
            StringBuilder strBuf = new StringBuilder(tv.getText().toString());

            strBuf.append(getString(R.string.menu));
            findViewById(R.id.contact_us_phone).setContentDescription(strBuf.toString());

            tv = (TextView) findViewById(R.id.contact_us_banking_title_text);
            strBuf = new StringBuilder(tv.getText().toString());
            strBuf.append(getString(R.string.menu));
            findViewById(R.id.contact_us_banking_phone).setContentDescription(strBuf.toString());
        }
        else {
            DialPhoneListener listener = new DialPhoneListener(R.string.contact_us_general_phone,
                                                               ((TextView) findViewById(R.id.contact_us_title_text)).getText()
                                                                                                                    .toString());
            View view = findViewById(R.id.contact_us_phone);
            if ( view != null ) {
                view.setOnClickListener(listener);
            }

            // The banking row's text and its dialled number both follow the session state. Without
            // a session, the layout's text is kept and the unauthenticated resource is dialled.
            boolean loggedIn = ChaseApplication.getInstance().hasAuthenticatedSession();
            if(loggedIn) {
                ((TextView) findViewById(R.id.contact_us_banking_phone_txt))
                        .setText(getString(R.string.contact_us_banking_phone_authenticated));
            }

            int numberResId = loggedIn ? R.string.contact_us_banking_phone_authenticated :
                                         R.string.contact_us_banking_phone_unauthenticated ;
            listener = new DialPhoneListener(numberResId,
                                             ((TextView) findViewById(
                                                 R.id.contact_us_banking_title_text)).getText().toString());

            view = findViewById(R.id.contact_us_banking_phone);
            if(view != null)
            {
                view.setOnClickListener(listener);
            }
        }

        // Business customers
        DialPhoneListener listener = new DialPhoneListener(R.string.contact_us_business_phone,
                                                           ((TextView) findViewById(R.id.contact_us_business_title_text)).getText()
                                                                                                                         .toString());
        // The business row is wired whatever shouldShowCpcLogo() returns, using the layout's
        // business title as the dialog label.
        View view = findViewById(R.id.contact_us_business_phone);
        if ( view != null ) {
            view.setOnClickListener(listener);
        }

        View support = findViewById(R.id.find_support_layout);
        View getMore = findViewById(R.id.get_more_info_layout);

        // on the MOD build these are hidden without an authenticated session
        ChaseApplication.getInstance();
        int visibility;
        // Both sides of the equals test are string literals, so as written it is false and both
        // views are set VISIBLE.
        if ("PBD".equals("MOD")) {
            ChaseApplication.getInstance();
            if (!"PBD".equals("MOD") || !ChaseApplication.getInstance().hasAuthenticatedSession()) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
        } else {
            visibility = View.VISIBLE;
        }
        support.setVisibility(visibility);
        getMore.setVisibility(visibility);

        final ContactUsActivity contactUsActivity = this;
        getMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);

                // This uses the same literal test, so the click opens GetMoreContactUsActivity.
                // The other branch would pass a document id string and a title resource id as
                // extras.
                if (isManagedContentEnabled()) {
                    Intent intent = new Intent(contactUsActivity.getBaseContext(), ManagedContentActivity.class);
                    intent.putExtra("documentId",
                            contactUsActivity.getString(R.string.finicity_terms_doc_id));
                    intent.putExtra("viewTitle", R.string.finicity_privacy_doc_title);
                    contactUsActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(contactUsActivity.getBaseContext(),
                            GetMoreContactUsActivity.class);
                    contactUsActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * The get-more link opens a managed content document only in the MOD flavor, the same build
     * time flavor test as above; other flavors open the static screen.
     */
    private static boolean isManagedContentEnabled() {
        return "PBD".equals("MOD");
    }

    /**
     * Holds one row's number resource and dialog label; the number is looked up from its resource
     * only when the row is tapped.
     */
    private class DialPhoneListener implements View.OnClickListener {

        private ContactUsActivity activity = ContactUsActivity.this;

        /**
         * the string id for the phone number to dial.
         */
        private int numberResId;

        /**
         * the title to provide for the confirm dialog.
         */
        private String contactLabel;

        /**
         * creates a new click listener with the specified messaging for the confirm dialog.
         *
         * @param numberResId the id of the phone number.
         * @param contactLabel the label shown in the confirm dialog.
         */
        public DialPhoneListener(int numberResId, String contactLabel) {
            this.numberResId = numberResId;
            this.contactLabel = contactLabel;
        }

        @Override
        public void onClick(View view) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(view);
            // The same number text fills the dialog title and the tel: URI; for example, a number
            // text of 123 gives tel:123.
            String number = activity.getString(numberResId);
            String title = StringUtil.getFormattedString(activity.getBaseContext(), R.string.contact_us_phone_dialog, contactLabel, number);

            activity.dialPhone(Uri.parse(String.format("tel:%s", number)), title, false);
        }
    }

    public final boolean requiresAuthentication()
    {
        return authRequired;
    }
}
