/*
 * Fetches the team information in GetTeamInfoTask and, on success, fills in the company name and a
 * two-line list of advisors through showTeam. The response is kept in a field because the click
 * listener later needs its company name to build the contact intent. Service errors open an error
 * dialog and leave the list empty.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Advisor;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.TeamInfoResponse;
import com.braletec.sig.android.service.TeamInfoService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;

/**
 * The customer's private banking and client services team (JPM drawer "[jpm/team/list]"): each member's name,
 * relationship, phone and e-mail. Tapping a member adds them to the device's contacts, or edits the contact
 * when one with that name is there already.
 */
@ScreenDetail(values = "jpm/team/list")
public class TeamInfoActivity extends AuthenticatedNavDrawerActivity {

	/**
	 * Set at the start of showTeam, before the click listener is attached, so it is non-null
	 * whenever a row can be clicked.
	 */
	private TeamInfoResponse response;

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		setTitle(R.string.jpm_navigation_drawer_manager_text_3);
		inflateContentWithToolbar(R.layout.team_info);
		executeTask(GetTeamInfoTask.class, new Void[0]);
	}

	final void showTeam(final TeamInfoResponse teamInfo) {
		this.response = teamInfo;
		((TextView) findViewById(R.id.team_company)).setText(teamInfo.getCompanyName());
		ListView list = (ListView) findViewById(R.id.team_list);
		// Uses the two-line system row. getView replaces the text the base adapter put in text1
		// with the display name, and puts the relationship, phone and e-mail on separate lines in
		// text2.
		list.setAdapter(new ArrayAdapter<Advisor>(this, android.R.layout.simple_list_item_2, android.R.id.text1, teamInfo.getAdvisors()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Advisor advisor = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(advisor.getDisplayName());
				((TextView) row.findViewById(android.R.id.text2)).setText(advisor.getRelationship() + "\n" + advisor.getPhone() + "\n" + advisor.getEmail());
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
				// getItemAtPosition returns the Advisor the adapter holds for that row.
				Advisor advisor = (Advisor) parent.getItemAtPosition(position);
				ContactAccessor contacts = ContactAccessor.getInstance();
				// The contact check uses only the display name. A match leads to the edit intent,
				// otherwise the insert intent is built, and both carry the company name from the
				// saved response.
				Intent intent = contacts.hasContact(TeamInfoActivity.this, advisor.getDisplayName())
						? contacts.getEditContactIntent(advisor, response.getCompanyName())
						: contacts.getInsertContactIntent(advisor, response.getCompanyName());
				startActivity(intent);
			}
		});
	}

	public static class GetTeamInfoTask extends PleaseWaitTask<TeamInfoActivity, Void, Void, TeamInfoResponse> {
		@Override
		protected final TeamInfoResponse runInBackground(Void... params) {
			JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			// Created on first use and kept in the shared registry, so later tasks reuse it.
			if (registry.teamInfoService == null) {
				registry.teamInfoService = new TeamInfoService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
			}
			return registry.teamInfoService.getTeamInfo();
		}

		@Override
		protected final void onTaskComplete(TeamInfoResponse teamInfo) {
			// Errors skip showTeam, so response stays unset and no rows are shown.
			if (teamInfo.hasErrors()) {
				UiHelper.showServiceErrorsDialog(activity, teamInfo.getErrorMessages());
			} else {
				activity.showTeam(teamInfo);
			}
		}
	}
}
