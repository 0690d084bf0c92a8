/*
 * Shows a RecyclerView built by SweepsAccountsAdapter from a ListAccountSweepResponse. The
 * response comes from the intent when present; otherwise ListAccountSweepTask fetches it and
 * handleSweepList sets the same kind of adapter. Yes on the dialog tagged dialogError closes the
 * screen.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.braletec.sig.android.activity.task.AbstractListAccountSweepTask;
import com.braletec.sig.android.domain.ListAccountSweepResponse;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.squareup.otto.Subscribe;

@ScreenDetail(
		  values = "moneymovement/settings"
	)
public class MoneyMovementSettingsActivity extends AuthenticatedNavDrawerActivity {

	private RecyclerView accountsList;
	private LinearLayoutManager layoutManager;

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		inflateContentWithToolbar(R.layout.activity_money_movement_settings);
		setTitle(R.string.title_money_movement_settings);
		accountsList = (RecyclerView) findViewById(R.id.accounts_list);
		// The list's own size is declared fixed, so adapter changes do not resize it.
		accountsList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		accountsList.setLayoutManager(layoutManager);
		ListAccountSweepResponse listAccountSweepResponse = (ListAccountSweepResponse) getIntent()
				.getSerializableExtra("list_account_sweep_response");
		// Without a response in the intent, the list stays empty until the task completes.
		if(listAccountSweepResponse == null) {
			executeTask(ListAccountSweepTask.class);
		} else {
			SweepsAccountsAdapter sweepsAccountsAdapter = new SweepsAccountsAdapter(listAccountSweepResponse);
			accountsList.setAdapter(sweepsAccountsAdapter);
		}
	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		final String dialogTag = event.tag;
		if (dialogTag.contentEquals("dialogError")) {
			finish();
		}
	}

	/**
	 * Receives the response from AbstractListAccountSweepTask and attaches the adapter to the
	 * owning activity's list.
	 */
	static class ListAccountSweepTask extends AbstractListAccountSweepTask<MoneyMovementSettingsActivity> {

		@Override
		protected final void handleSweepList(ListAccountSweepResponse listAccountSweepResponse) {
			final MoneyMovementSettingsActivity activity = (MoneyMovementSettingsActivity) this.activity;
			SweepsAccountsAdapter sweepsAccountsAdapter = new SweepsAccountsAdapter(listAccountSweepResponse);
			activity.accountsList.setAdapter(sweepsAccountsAdapter);
		}
	}
}
