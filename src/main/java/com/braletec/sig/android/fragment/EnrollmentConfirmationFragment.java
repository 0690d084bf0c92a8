/*
 * Shows the last enrollment screen: a recap of the user ID from the session's authentication, plus
 * the email and phone from the mediator's primary contacts. When the mediator has a paperless
 * response, it also lists which accounts went paperless and which stay on mail. Rows are built
 * into one DetailView in onActivityCreated, which needs the mediator set or restored from state;
 * without session authentication no rows or button listener are set up. The button hands control
 * back through mediator.reset().
 */
package com.braletec.sig.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AccountPaperlessDetailResponse;
import com.braletec.sig.android.domain.AccountPreferences;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.domain.PrimaryContacts;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.util.ArrayList;
import java.util.List;

@ScreenDetail(values = "user/enrollment/edit/confirm")
public class EnrollmentConfirmationFragment extends JPFragment {

    /**
     * Supplies the contacts, the paperless result and the validity flag; saved and restored under
     * the key "mediator".
     */
    public IMediatorConfirmation mediator;

    private DetailView detailView;
    private TextView disclaimerView;
    private View rootView;

    /**
     * Copied from the mediator in onActivityCreated and read later by showPaperlessAccounts.
     */
    private PrimaryContacts primaryContacts;
    private PaperlessResponse paperlessResponse;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mediator = (IMediatorConfirmation) savedInstanceState.getParcelable("mediator");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        rootView = inflater.inflate(R.layout.enrollment_confirmation_root_view, container, false);
        View layout = rootView;
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewTree(layout);
        return layout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mediator == null) {
            throw new RuntimeException(new StringBuilder(String.valueOf(getClass().getName())).append(" must set Mediator").toString());
        } else {
            mediator.setActivity(getActivity());
            ChaseApplication application = ChaseApplication.getInstance();
            // A newly created session passes the null check, but the screen is built only when the
            // session also has authentication.
            if (application.session == null) {
                application.session = new Session();
            }
            Session session = application.session;
            if (session != null && session.authentication != null) {
                primaryContacts = mediator.getPrimaryContacts();
                paperlessResponse = mediator.getPaperlessResponse();
                Animation fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in);
                rootView.findViewById(R.id.enrollment_confirmation_view).startAnimation(fade_in);
                detailView = (DetailView) rootView.findViewById(R.id.detail_view_2);
                getResources();

                // The user ID row is always shown; the email and phone rows are hidden when their
                // value is null or empty.
                AbstractDetailRow userIdRow = new DetailRow("As a recap your User ID is", session.authentication.getUserId(), R.layout.enrollment_confirmation_item).allowMultiLineText(true);

                getResources();
                String email = primaryContacts.getEmail();

                AbstractDetailRow userEmail = ((DetailRow) new DetailRow("and your email address on file is", email, R.layout.enrollment_confirmation_item).allowMultiLineText(true)).hideIf(StringUtil.isNullOrEmpty(primaryContacts.getEmail()));

                getResources();
                String phoneNumber = primaryContacts.getPhoneNumber();

                AbstractDetailRow userPhoneNumber = ((DetailRow) new DetailRow("and your phone number on file is", phoneNumber, R.layout.enrollment_confirmation_item).allowMultiLineText(true)).hideIf(StringUtil.isNullOrEmpty(primaryContacts.getPhoneNumber()));

                AbstractDetailRow detailRows[] = new AbstractDetailRow[3];
                detailRows[0] = userIdRow;
                detailRows[1] = userEmail;
                detailRows[2] = userPhoneNumber;
                detailView.setRows(detailRows);
                disclaimerView = ((TextView) rootView.findViewById(R.id.disclaimer_view));
                // The disclaimer is made visible only when mediator.isValid() is true; otherwise
                // it keeps the layout's visibility.
                if (mediator.isValid())
                    disclaimerView.setVisibility(View.VISIBLE);

                if (paperlessResponse != null)
                    showPaperlessAccounts(detailView);

                rootView.findViewById(R.id.enrollment_basic_info_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewClick(view);
                        mediator.reset();
                    }
                });
                return;
            }
        }
    }

    /**
     * Merges personal accounts first, then business accounts, and splits them into paperless and
     * mail text. It returns without adding rows when both lists are null or empty. For example,
     * personal account A marked paperless and business account B not paperless give a paperless
     * row for A and a mail row for B.
     */
    private void showPaperlessAccounts(DetailView detailViewOverview) {
        List<AccountPaperlessDetailResponse> paperlessAccountDetailResponses = new ArrayList<>();
        // Personal Accounts
        List<AccountPaperlessDetailResponse> accountPaperlessDetailResponses = paperlessResponse.getPersonalAccounts();
        boolean isPersonalAccountsPopulated = false;
        if (accountPaperlessDetailResponses != null && !accountPaperlessDetailResponses.isEmpty()) {
            // Copies the personal list so that adding the business accounts leaves the response's
            // own list unchanged; business accounts alone are used directly because nothing is
            // added to them.
            paperlessAccountDetailResponses = new ArrayList<>(paperlessResponse.getPersonalAccounts());
            isPersonalAccountsPopulated = true;
        }

        // Business Accounts
        List<AccountPaperlessDetailResponse> businessAccounts = paperlessResponse.getBusinessAccounts();
        if (businessAccounts != null && !businessAccounts.isEmpty()) {
            if (isPersonalAccountsPopulated) {
                paperlessAccountDetailResponses.addAll(paperlessResponse.getBusinessAccounts());
            } else {
                paperlessAccountDetailResponses = paperlessResponse.getBusinessAccounts();
            }
        } else if (!isPersonalAccountsPopulated) {
            return;
        }

        StringBuilder paperlessAccounts = new StringBuilder();
        StringBuilder mailAccounts = new StringBuilder();
        for (AccountPaperlessDetailResponse accountPaperlessDetailResponse : paperlessAccountDetailResponses) {
            // Each account contributes its formatted preference lines followed by a newline, and
            // the combined text is trimmed when the row is built.
            if (accountPaperlessDetailResponse.getIsPaperless()) {
                paperlessAccounts.append(formatAccountList(accountPaperlessDetailResponse.getAccountPreferences()))
                        .append("\n");
            } else {
                mailAccounts.append(formatAccountList(accountPaperlessDetailResponse.getAccountPreferences()))
                        .append("\n");
            }
        }

        getResources();
        // Each row is hidden when its builder is empty, so a category with no accounts shows
        // nothing.
        AbstractDetailRow paperlessRow = ((DetailRow) new DetailRow("These accounts are now enrolled in paperless",
                paperlessAccounts.toString().trim(), R.layout.enrollment_confirmation_item).allowMultiLineText(true)).hideIf(paperlessAccounts.length() == 0);
        getResources();
        AbstractDetailRow mailRow = ((DetailRow) new DetailRow("These statements will be delivered via US Mail",
                mailAccounts.toString().trim(), R.layout.enrollment_confirmation_item).allowMultiLineText(true)).hideIf(mailAccounts.length() == 0);
        // Appended after the three recap rows rather than replacing them.
        detailViewOverview.addRows(new AbstractDetailRow[]{paperlessRow, mailRow});
        return;
    }

    /**
     * Formats each preference as nickname and mask, one per line, trimmed; for example nickname
     * Savings and mask 1234 give "Savings (1234)". A null list returns null.
     */
    private static String formatAccountList(List<AccountPreferences> lst) {
        if (lst == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (AccountPreferences accountPreferences : lst) {
            sb.append(String.format("%s (%s)", accountPreferences.getNickName(), accountPreferences.getMask()));
            sb.append("\n");
        }
        return sb.toString().trim();
    }

    /**
     * Stores the mediator so onCreate can restore it after recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mediator", mediator);
    }

    /**
     * Clears the view references held since onActivityCreated.
     */
    public void onDestroyView() {
        super.onDestroyView();
        detailView = null;
        disclaimerView = null;
        rootView = null;
    }
}
