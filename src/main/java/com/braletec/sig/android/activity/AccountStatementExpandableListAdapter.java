/*
 * Shows an account's statement groups in an expandable list: each AccountStatementDetailResponse
 * is a group, and its StatementDetails are the child rows. The constructor calls loadDetails for
 * every group, and loadDetails builds that group's rows into detailsByGroup. The list widget then
 * reads those rows through getChild and getChildrenCount. The owning AccountStatementListActivity
 * calls loadDetails again after it replaces a group's entry in statementResponses, then calls
 * notifyDataSetChanged. Child rows either show a label with an optional page count or, for an
 * empty label, an icon.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.braletec.sig.android.domain.AccountStatementDetailResponse;
import com.braletec.sig.android.domain.StatementDetails;
import com.braletec.sig.android.quickpay.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class AccountStatementExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Left package-visible because the activity reads this list to save state and replaces entries
     * in it when a group's statements arrive. Group count and group positions come straight from
     * it.
     */
    List<AccountStatementDetailResponse> statementResponses;
    /**
     * Child rows keyed by group position, filled only by loadDetails. A position with no entry
     * reports zero children.
     */
    private LinkedHashMap<Integer, List<StatementDetails>> detailsByGroup;
    private AccountStatementListActivity activity;

    /**
     * Builds the rows for every group up front. selectedOptionId decides which empty group shows
     * the no-documents message rather than a blank row.
     */
    public AccountStatementExpandableListAdapter(AccountStatementListActivity activity, List list, String selectedOptionId) {
        super();
        this.statementResponses = list;
        this.activity = activity;
        this.detailsByGroup = new LinkedHashMap();
        for (int i = 0; i < this.statementResponses.size(); i++) {
            this.loadDetails(i, selectedOptionId);
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Reads the group's available details and stores either a one-row placeholder or the details
     * plus their inserts under groupPosition, replacing any earlier rows for that position.
     */
    final void loadDetails(int groupPosition, String selectedOptionId) {
        List details;
        if (this.statementResponses == null) {
            return;
        }
        AccountStatementDetailResponse statementResponse = this.statementResponses.get(groupPosition);
        List list = statementResponse.retrieveAvailableDetails();
        if (statementResponse.hasNoDetailsToDisplay()) {
            // Single placeholder row: a message for the selected option, an empty row otherwise
            details = new ArrayList<>();
            StatementDetails statementDetails = new StatementDetails();
            // Only the currently selected option gets the message. Other empty groups get an empty
            // label, which getChildView draws as the icon alone.
            if (statementResponse.getOptionId().equals(selectedOptionId)) {
                statementDetails.setDisplayLabel(this.activity.getResources().getString(R.string.acct_stmt_no_docments));
            } else {
                statementDetails.setDisplayLabel("");
            }
            details.add(statementDetails);
            // The placeholder list is also written back into the response, so it travels with the
            // response when the activity saves state.
            statementResponse.setStatementDetails(details);
        } else {
            // Inserts of the original entries are appended, indented, after them
            int size = list.size();
            for (int j = 0; j < size; j++) {
                List<StatementDetails> insertStatements = ((StatementDetails) list.get(j)).getInsertStatements();
                if (insertStatements != null) {
                    Iterator<StatementDetails> iterator = insertStatements.iterator();
                    while (iterator.hasNext()) {
                        StatementDetails statementDetails = iterator.next();
                        // The four-space prefix is what sets an insert apart from its parent in
                        // the row text.
                        statementDetails.setDisplayLabel("    " + statementDetails.getDisplayLabel());
                        list.add(statementDetails);
                    }
                }
            }
            details = list;
        }
        this.detailsByGroup.put(groupPosition, details);
    }

    @Override

    public Object getChild(int groupPosition, int childPosition) {
        return this.detailsByGroup.get(groupPosition).get(childPosition);
    }

    @Override

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        StatementDetails details = (StatementDetails) this.getChild(groupPosition, childPosition);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        if (convertView == null) {
            // A recycled convertView still carries the last row's gravity and visibility, which is
            // why both branches below set them on every call.
            convertView = inflater.inflate(R.layout.az_statement_detail_row, null);
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();

        sb.append(details.getDisplayLabel());
        // The page count is appended after a space with its own colour span. A label "Statement"
        // with pages "(3 pages)" renders as "Statement (3 pages)", and only "(3 pages)" is
        // coloured.
        if (details.getNumPagesLabel() != null) {

            SpannableString pagesLabel = new SpannableString(details.getNumPagesLabel());
            this.activity.getResources();
            pagesLabel.setSpan(new ForegroundColorSpan(-7303024), 0, pagesLabel.length(), 0);
            sb.append(" ");
            sb.append(pagesLabel);


        }

        TextView labelText = (TextView) convertView.findViewById(R.id.label_text_key);
        // Matching is on the text. Any row whose label equals the no-documents message is centered;
        // all others are left-aligned.
        if (details.getDisplayLabel().equals(activity.getResources().getString(R.string.acct_stmt_no_docments))) {

            labelText.setGravity(Gravity.CENTER);
        } else {
            labelText.setGravity(Gravity.LEFT);
        }

        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources().getDimension(R.dimen.medium_label_primary_text_size));
        labelText.setText(sb, TextView.BufferType.SPANNABLE);
        View imageView = convertView.findViewById(R.id.ce_label_icon_key);
        // An empty label is the blank placeholder from loadDetails, so the icon replaces the text
        // for that row.
        if (details.getDisplayLabel().equals("")) {

            imageView.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.GONE);
        } else {

            imageView.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    @Override

    public int getChildrenCount(int groupPosition) {
        if (this.detailsByGroup.get(groupPosition) != null) {
            return this.detailsByGroup.get(groupPosition).size();
        }
        return 0;
    }

    @Override

    public Object getGroup(int groupPosition) {
        return this.statementResponses.get(groupPosition);
    }

    @Override

    public int getGroupCount() {
        return this.statementResponses.size();
    }

    @Override

    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, which hasStableIds reports as stable.
        return (long) groupPosition;
    }

    @Override

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AccountStatementDetailResponse statementResponse = (AccountStatementDetailResponse) this.getGroup(groupPosition);
        String groupName = statementResponse.getDisplayLabel();
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.az_statement_group_row, null);
        }

        TextView labelText = (TextView) convertView.findViewById(R.id.label_text_key);
        this.activity.getResources();
        int cColor = -1250068;
        convertView.setBackgroundColor(cColor);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources().getDimension(R.dimen.nav_drawer_menu_header_text_size));
        labelText.setText(groupName);
        StringBuilder label = new StringBuilder();
        // Only the language code is checked. "es" takes the Spanish strings from resources; every
        // other language gets the English text with the "List of statements for" prefix.
        String currLoc = Locale.getDefault().getLanguage();

        // Accessibility description of the group row
        if (currLoc.equalsIgnoreCase("es")) {

            label.append(isExpanded ? this.activity.getResources().getString(R.string.acct_stmt_collapse_es) : this.activity.getResources().getString(R.string.acct_stmt_expand_es));
            label.append(",");
            label.append(groupName);
        } else {
            this.activity.getResources();
            label.append(isExpanded ? "Double tap to collapse" : "Double tap to expand");
            label.append(",");
            this.activity.getResources();
            label.append("List of statements for,");
            label.append(",");
            label.append(groupName);
        }

        // Screen readers announce this text instead of the visible label, combining the expand or
        // collapse hint with the group name.
        convertView.setContentDescription(label.toString());


        return convertView;
    }

    @Override

    public boolean hasStableIds() {
        return true;
    }

    @Override

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
