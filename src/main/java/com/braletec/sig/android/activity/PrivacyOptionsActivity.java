/*
 * Privacy options menu with two entries, each opening ManagedContentActivity. The first builds an
 * opt-out page URL from the environment base, an environment-dependent interface string and a file
 * name, and passes it as "webUrl". The second passes a fixed "documentId" instead. Both pass a
 * title resource id as "viewTitle".
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.uicore.ScreenDetail;

@ScreenDetail(values = "privacy/menu")
public class PrivacyOptionsActivity extends ConditionallyAuthenticatedActivity {

    /**
     * Compared against the environment name to choose between the two interface string resources.
     */
    private final String buildType = "production";
    /**
     * Key used to look up the base URL in the environment values.
     */
    private final String embKey = "emb";

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.gis_menu);
        setTitle(R.string.views_title_privacy_options);
        final PrivacyOptionsActivity activity = this;
        View.OnClickListener ipaOptOutListener = new View.OnClickListener() {
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                activity.getApplication();
                ChaseApplication application = (ChaseApplication) getApplication();
                String urlTxt = application.getEnvironmentValue(embKey);
                String accessInterface;
                // TextUtils.equals is null-safe, so a missing environment name selects the
                // non-production interface string.
                if (TextUtils.equals(application.getEnvironmentName(), buildType)) {
                    accessInterface = getString(R.string.accountInterface);
                } else {
                    accessInterface = getString(R.string.accountInterfaceSyst);
                }
                // Joins base, interface string and file name in that order; "%s%s" adds no
                // separators.
                urlTxt = String.format(
                        "%s%s", urlTxt + accessInterface, getString(R.string.ipa_opt_out_file));
                Intent intent = new Intent(activity.getBaseContext(),
                        ManagedContentActivity.class);
                intent.putExtra("webUrl", urlTxt);
                // Passed as an int resource id, not as resolved text.
                intent.putExtra("viewTitle", R.string.view_title_ipa_opt_out);
                activity.startActivity(intent);
            }
        };

        // A listener is attached only when the layout contains the view.
        final View optOutView = findViewById(R.id.menu_item_0);
        if (optOutView != null) {
            optOutView.setOnClickListener(ipaOptOutListener);
        }

        View.OnClickListener mobileListener = new View.OnClickListener() {
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                activity.getApplication();
                Intent intent = new Intent(activity.getBaseContext(),
                        ManagedContentActivity.class);
                // Sends a document id rather than a URL, so the target activity gets "documentId"
                // instead of "webUrl".
                intent.putExtra("documentId", "privacyNoticeMobile.htm");
                intent.putExtra("viewTitle", R.string.view_title_mobile_privacy_notice);
                activity.startActivity(intent);
            }
        };

        final View mobileView = findViewById(R.id.menu_item_1);
        if (mobileView != null) {
            mobileView.setOnClickListener(mobileListener);
        }
    }
}
