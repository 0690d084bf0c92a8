/*
 * Demonstrates four dialog setups from a tappable list and reacts to their buttons. onCreateScreen
 * binds the items array to the list view. A tap at positions 0 to 3 fills a dialog builder with a
 * tag, texts and optionally a layout, then shows the dialog under that tag. The three @Subscribe
 * handlers receive positive, negative and neutral button events and branch on the same tag
 * strings, so a tag changed in the listener must also change in the handlers. Most branches only
 * toast the tag; the disclaimer dialog's positive button instead stores a preference when its
 * check box is ticked.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.squareup.otto.Subscribe;

@Deprecated
public class TestChaseDialogUsage extends JPActivity {

	/**
	 * Row order matters: onItemClick maps positions 0 to 3 to these entries in this order.
	 */
	private String[] items = { "Dialog with Single Button",
			"Dialog with 2 buttons", "Vertical Buttons(3 or more)custom dialog",
			"Custom dialog with checkbox" };
	private ListView listView;

	@Override
	public final void onCreateScreen(Bundle savedInstance) {
		inflateContentWithToolbar(R.layout.landing);
		setTitle("Dialog Experiments");

		listView = (ListView) findViewById(R.id.listView);
		ArrayAdapter<String> adapter = new ArrayAdapter(this,
				R.layout.landing_page_item_row, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SettingsItemClickListener());

	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		// contentEquals is called on the tag, so an event without a tag throws here.
		String tag = event.tag;

		if (tag.contentEquals("single_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("double_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("vertical_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("dialogSpanishDisclaimer")) {
			// The check box lives in the custom layout given to the dialog at position 3.
			// event.dialog must be a Dialog showing that layout, or the cast or the lookup fails.
			if (((CheckBox) ((Dialog) event.dialog).findViewById(R.id.check_box))
					.isChecked()) {
				// Only a ticked box stores the squelch preference; an unticked one leaves it as it
				// was.
				PreferencesHelper.setSpanishDisclaimerSquelched();
			}
		}
	}

	@Subscribe
	public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
		// Every tag, the disclaimer one included, only toasts on the negative button.
		String tag = event.tag;

		if (tag.contentEquals("single_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("double_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("vertical_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("dialogSpanishDisclaimer")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();

		}

	}

	@Subscribe
	public void onNeutralButtonClick(AlertDialogNeutralEvent event) {
		// The neutral text is set only for the vertical three-button dialog, but every tag is
		// still matched here.
		String tag = event.tag;

		if (tag.contentEquals("single_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("double_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("vertical_button_dialog")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("dialogSpanishDisclaimer")) {
			Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Class that handles all the clicks on the list items.
	 */
	private class SettingsItemClickListener implements AdapterView.OnItemClickListener {
		private TestChaseDialogUsage activity = TestChaseDialogUsage.this;

		@Override
		public void onItemClick(final AdapterView<?> view, final View itemView,
				final int position, final long id) {
			// The finally block records the item selection even if building or showing the dialog
			// throws.
			try {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackAdapterItemClick(view, position);
				final ChaseDialogBuilder builder = new ChaseDialogBuilder();

				switch (position) {
				case 0:
					builder.tag = "single_button_dialog";
					builder.positiveButtonText = "OK";
					builder.message = "A test dialog with 1 button";
					ChaseDialogFragment.newInstance(builder).show(
							activity.getFragmentManager(), builder.tag);
					break;

				case 1:
					builder.tag = "double_button_dialog";
					builder.positiveButtonText = "Positive";
					builder.negativeButtonText = "Negative";
					builder.message = "A test dialog with 2 buttons";
					ChaseDialogFragment.newInstance(builder).show(
							activity.getFragmentManager(), builder.tag);
					break;

				case 2:
					builder.tag = "vertical_button_dialog";
					// The custom three-button layout is paired with buttonsInLayout; this is the
					// only case that also sets a neutral text.
					builder.layoutResId = R.layout.chase_dialog_3_button;
					builder.buttonsInLayout = true;
					builder.positiveButtonText = "Positive";
					builder.neutralButtonText = "Neutral";
					builder.negativeButtonText = "Negative";
					builder.message = "A test dialog for seeing 3 vertical button dialog";
					ChaseDialogFragment.newInstance(builder).show(
							activity.getFragmentManager(), builder.tag);
					break;

				case 3:
					builder.tag = "dialogSpanishDisclaimer";
					builder.layoutResId = R.layout.dialog_spanish_disclaimer;
					// This dialog sets no message. Its body comes from the disclaimer layout,
					// which holds the check box read in onPositiveButtonClick.
					builder.cancelable = true;
					builder.title = activity
							.getString(R.string.dialog_spanish_disclaimer_title);
					builder.positiveButtonText = activity
							.getString(R.string.ok_dialog_text);
					ChaseDialogFragment.newInstance(builder).show(
							activity.getFragmentManager(), builder.tag);
					break;

				// Positions past the fourth item show nothing.
				default:
					break;
				}
			} finally {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackAdapterItemSelection(
						view, itemView, position);
			}

		}
	}
}
