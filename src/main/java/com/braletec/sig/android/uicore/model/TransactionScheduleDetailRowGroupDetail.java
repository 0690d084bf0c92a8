package com.braletec.sig.android.uicore.model;

import com.braletec.sig.android.domain.FrequencyOption;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.SubFrequencyOption;
import com.braletec.sig.android.uicore.view.CanRetrieveAvailableDatesActivity;

import java.util.List;

/**
 * Data model for the schedule details of a transaction.
 */
public class TransactionScheduleDetailRowGroupDetail
{
	// index of the selected option.
	public int selectedIndex;

	// Label field for displaying the recurring frequency label.
	public String frequencyLabel;

	// the possible frequency options
	public List<FrequencyOption> frequencyOptions;

	// the recurrence model
	public Recurrence recurrence;

	// the callback to retrieve the available dates
	public CanRetrieveAvailableDatesActivity callback;

	// subFrequencyFieldLabel field for displaying the recurring frequency
	// label.
	public String subFrequencyLabel;

	// sub recurring fields to display after the primary frequency option is
	// selected.
	public List<SubFrequencyOption> subFrequencyOptions;

	// start date
	public String startDate;

	// end date
	public String endDate;

	// start hour to be used when starting a date picker
	public int startHour;

	// start minute to be used when starting a date picker
	public int startMinute;

	// end hour to be used when starting a date picker
	public int endHour;

	// day of week
	public int dayOfWeek;

	// day of the month
	public int dayOfMonth;

	// month of the year
	public int monthOfYear;

	// number of occurrences
	public int occurrences;

	// memo
	public String memo;

	// frequency and sub frequency codes of the recurrence
	public String frequency;
	public String subFrequency1;
	public String subFrequency2;

	// start date as shown to the user
	public String displayDate;
	public String dateText;

	// resource ids of the strings, array and layouts the schedule rows are built from
	public int optionsArrayResId, payeeResId, howManyResId, endsResId, quantityLabelResId, endsLabelResId,
			endDateLabelResId, endDateValueResId;
	public int viewContainerResource, switchViewResource, subFrequencyResource, durationExpanderViewResource,
			dateExpanderViewResource, dateView, durationView, listItemResource;
}
