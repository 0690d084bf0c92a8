/*
 * Builds and manages a group of detail rows for editing a transaction's date and, optionally, its
 * recurrence: a frequency spinner, a sub-frequency row, a remaining-payments row, a date row and
 * an optional on/off switch. The constructors route through initialize, which creates the rows in
 * a fixed order and stores the working Recurrence; the spinner listeners then keep that Recurrence
 * in step with user choices and ask the activity to reload available dates. Three suppress flags
 * let programmatic spinner changes skip one listener event each. Separate date strings are kept
 * for the one-time and scheduled modes and swapped as the switch toggles.
 */
package com.braletec.sig.android.view.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.BillPayEditActivity;
import com.braletec.sig.android.domain.FrequencyOption;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.SubFrequencyOption;
import com.braletec.sig.android.quickpay.QuickPaySendMoneyFragment;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.event.CalendarEvent;
import com.braletec.sig.android.uicore.event.ToggleCheckedChangeEvent;
import com.braletec.sig.android.uicore.model.TransactionScheduleDetailRowGroupDetail;
import com.braletec.sig.android.uicore.view.CanRetrieveAvailableDatesActivity;
import com.braletec.sig.android.uicore.view.IScheduleRowGroup;
import com.braletec.sig.android.util.Predicate;
import com.braletec.sig.android.util.Predicates;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CheckBoxAndEditTextState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This detail row group allows editing of scheduled transactions, such as Bill Pay Schedules and
 * Send Money Exchanges
 */
public class EditTransactionScheduleDetailRowGroup extends DetailRowGroup implements IScheduleRowGroup {

  /**
   * Assigned in initialize before the sub-frequency and remaining-payments rows are built, because
   * both read its runtime class to choose their labels.
   */
  private CanRetrieveAvailableDatesActivity activity;
  private DateWithProgressIndicatorDetailRow dateRow;
  public SwitchDetailRow switchRow;
  public FrequencyDetailRow frequencyRow;
  public SubFrequencyDetailRow subFrequencyRow;
  public RecurrenceDurationDetailRow remainingPaymentsRow;

  private String initialFrequency;
  private String subFrequencyTitle1;
  private String subFrequencyTitle2;
  private String rawTransferDate;
  private String formattedTransferDate;
  private String remainingPaymentsHint = "";

  private List<FrequencyOption> frequencyOptions;
  private List<SubFrequencyOption> subFrequencyOptions;

  private Recurrence recurrence;

  /**
   * Each suppress flag makes its listener ignore exactly one selection event and then clear
   * itself, so spinner changes made by code (reset, repopulating sub-frequencies) do not trigger
   * date reloads.
   */
  private boolean suppressFrequencyListener = false;
  private boolean suppressSubFrequency1Listener = false;
  private boolean suppressSubFrequency2Listener = false;
  /**
   * Set by reset when there is no switch, so the next frequency selection restores the stored
   * sub-frequencies instead of taking the first defaults.
   */
  private boolean resetFrequencyPending = false;
  /**
   * True when a non-null initialFrequency was passed in; reset uses it as the state to force onto
   * the switch.
   */
  private boolean hasFrequencyOverride;

  public String singleDateValue; // date shown while the schedule switch is off
  public String scheduleDateValue; // date shown while the schedule switch is on

  // string resource ids
  private int frequencyLabelId = R.string.frequency_label_id;
  public int singleDateLabelId = R.string.label_pay_on;
  public int scheduleDateLabelId = R.string.schedule_date_label_id;

  /**
   * Holds NO_VALUE unless a value was supplied; every row builder applies it only when it differs
   * from NO_VALUE.
   */
  private int backgroundColor = AbstractDetailRow.NO_VALUE;

  public List<String> dateList;
  public boolean calendarEnabled;
  public Calendar firstDate;
  public Calendar lastDate;
  public Calendar selectedDate;

  /**
   * Non-null only with the detail constructor; each of its non-zero int fields is copied onto a
   * row's layout fields as that row is built.
   */
  private TransactionScheduleDetailRowGroupDetail rowGroupDetail = null;

  @Override
  public final EditTransactionScheduleDetailRowGroup getRowGroup(int paymentAccountType) {
    this.getSubFrequencyRow().setLabel(paymentAccountType);
    return this;
  }

  @Override
  public final EditTransactionScheduleDetailRowGroup getEnabledRowGroup(boolean isChecked) {
    switchRow = new SwitchDetailRow(isChecked);
    if (backgroundColor != AbstractDetailRow.NO_VALUE) {
      switchRow.withBackgroundColor(backgroundColor);
    }
    if (rowGroupDetail != null && rowGroupDetail.dayOfWeek != 0) {
      switchRow.layoutOverride = rowGroupDetail.dayOfWeek;
    }
    rows.add(0, switchRow);
    final EditTransactionScheduleDetailRowGroup group = this;
    switchRow.changeListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The analytics call sits in finally so the toggle is tracked even if changing visibility
        // or posting the event throws.
        try {
          group.setScheduleRowsVisible(isChecked);
          // Clears any pending frequency suppression, so the first frequency selection after a
          // toggle is handled normally.
          group.suppressFrequencyListener = false;
          ToggleCheckedChangeEvent toggleEvent = new ToggleCheckedChangeEvent(
              "EditTransactionScheduleSwichDetailRow", isChecked);
          BusProvider.getBus().post(toggleEvent);
        }
        finally {
          BehaviorAnalyticsAspect.aspectOf();
          BehaviorAnalyticsAspect.trackCheckedChange(buttonView);
        }
      }
    };
    updateDateLabel(isChecked);
    return this;
  }

  @Override
  public final EditTransactionScheduleDetailRowGroup getSummaryRowGroup() {
    return setScheduleRowsVisible(true);
  }

  /**
   * Takes the plain parameter list; the background stays NO_VALUE and the date row stays visible.
   */
  public EditTransactionScheduleDetailRowGroup(BillPayEditActivity activity, Recurrence recurrence,
      String subFrequencyTitle1, String subFrequencyTitle2,
      List<FrequencyOption> frequencyOptions, List<SubFrequencyOption> subFrequencyOptions,
      String initialFrequency, String initialDateValue, String initialDate, String remainingPaymentsHint) {

    initialize(activity, recurrence, subFrequencyTitle1, subFrequencyTitle2,
        frequencyOptions, subFrequencyOptions, initialFrequency, initialDateValue, initialDate,
        remainingPaymentsHint, AbstractDetailRow.NO_VALUE, false);
  }

  /**
   * Takes all values from the detail object, passes an empty remaining-payments hint and hides the
   * date row (datesOnly is true).
   */
  public EditTransactionScheduleDetailRowGroup(TransactionScheduleDetailRowGroupDetail detail) {
    this.rowGroupDetail = detail;
    initialize(detail.callback, detail.recurrence, detail.subFrequency1, detail.subFrequency2,
        detail.frequencyOptions, detail.subFrequencyOptions, detail.frequency,
        detail.displayDate, detail.startDate, "", detail.viewContainerResource, true);
  }

  private void initialize(CanRetrieveAvailableDatesActivity activity, Recurrence recurrence,
      String subFrequencyTitle1, String subFrequencyTitle2,
      List<FrequencyOption> frequencyOptions, List<SubFrequencyOption> subFrequencyOptions,
      String initialFrequency, String initialDateValue, String initialDate,
      String remainingPaymentsHint, int dateTitle, boolean datesOnly) {

    // The value passed as dateTitle is what every row builder later applies as the background
    // colour.
    this.backgroundColor = dateTitle;
    this.singleDateValue = initialDateValue;
    this.scheduleDateValue = initialDateValue;
    this.rawTransferDate = initialDate;

    // formatted date (if it exists) from the raw initial date
    this.formattedTransferDate = null;
    // A blank initial date leaves formattedTransferDate null, and reset later copies that null
    // into both date values.
    if ( StringUtil.isNotBlank(initialDate) )
      this.formattedTransferDate = StringUtil.formatRawDate( initialDate );

    this.frequencyOptions = frequencyOptions;
    this.subFrequencyOptions = subFrequencyOptions;
    this.remainingPaymentsHint = remainingPaymentsHint;

    // If we got a null recurrence but we're expected to support it, start with whatever the default value is
    if ((recurrence == null) && (frequencyOptions != null)) {
      this.recurrence = createDefaultRecurrence();
    }
    else {
      this.recurrence = recurrence;
    }

    // Create the frequency row if we support frequency
    if (frequencyOptions != null) {
      // Builds the frequency row early so it exists before the sub-frequency row is set up; the
      // later call below gets the same cached row.
      createFrequencyRow(this.frequencyOptions);
    }

    this.subFrequencyTitle1 = subFrequencyTitle1;
    this.subFrequencyTitle2 = subFrequencyTitle2;
    this.activity = activity;

    // If we got a frequency override then initialize with that, else fall back to the
    // existing recurrence (if any)
    this.hasFrequencyOverride = (initialFrequency != null);
    // An explicit initialFrequency wins; otherwise the recurrence's frequency is used. For
    // example, passing "WEEKLY" with a MONTHLY recurrence keeps "WEEKLY", while passing null takes
    // "MONTHLY"; with no recurrence and no override it stays null.
    this.initialFrequency = ((hasFrequencyOverride == false) && (this.recurrence != null)) ? this.recurrence
        .getFrequency()
        : initialFrequency;

    ArrayList newRows = new ArrayList();

    if (frequencyOptions != null) {
      // These checks use the recurrence argument, not the field, so when a default recurrence was
      // created above the rows still start hidden, open-ended and with an empty remaining count.
      boolean hideiTaggedRows = recurrence == null;
      boolean isOpenEnded = recurrence == null ? true : recurrence.isOpenEnded();
      String remainingPayments = recurrence == null ? "" : recurrence.getRemainingPayments();
      newRows.add(createFrequencyRow(frequencyOptions).hideIf(hideiTaggedRows));
      newRows.add(getSubFrequencyRow().hideIf(hideiTaggedRows));
      newRows.add(createRemainingPaymentsRow(isOpenEnded, remainingPayments).hideIf(hideiTaggedRows));
    }
    // The date row is added last and replaces the whole row list, so any rows added before
    // initialize are dropped.
    newRows.add(getDateRow().hideIf(datesOnly));
    rows = newRows;
  }

  /**
   * Builds an open-ended recurrence using the option whose id is "MONTHLY" and the default id of
   * that option's first sub-frequency mapping.
   */
  private Recurrence createDefaultRecurrence() {
    if (frequencyOptions == null) {
      return null;
    }

    Recurrence recurrence = new Recurrence();
    FrequencyOption defaultOption = new Predicates<FrequencyOption>().find(frequencyOptions,
        new Predicate<FrequencyOption>() {
          @Override
          public final boolean test(FrequencyOption option) {
            return option.getId().equals("MONTHLY");
          }
        });

    recurrence.setFrequency(defaultOption.getId());
    recurrence.setSubFrequency1(defaultOption.getSubFrequencyMapping().get(0).getDefaultId());
    recurrence.setOpenEnded(true);

    return recurrence;
  }

  /**
   * Updates both the row model label and, if the view is already inflated, the label TextView, so
   * the label is right whether or not the row has been drawn yet.
   */
  private void updateDateLabel(boolean isChecked) {
    int labelResource = isChecked ? scheduleDateLabelId : singleDateLabelId;
    dateRow.setLabel(labelResource);
    if (dateRow.getRowView() != null
        && dateRow.getRowView().findViewById(R.id.label) != null) {
      ((TextView)dateRow.getRowView().findViewById(R.id.label)).setText(labelResource);
    }
    dateRow.refreshContentDescription();
  }

  /**
   * Needs the frequency, sub-frequency, remaining-payments and date rows, which exist only when
   * frequencyOptions was non-null. Each row is hidden through its model and, if inflated, through
   * its view, so both later and current rendering agree.
   */
  public final EditTransactionScheduleDetailRowGroup setScheduleRowsVisible(boolean makeVisible) {
    int visibility = makeVisible ? View.VISIBLE : View.GONE;

    // when the schedule rows become visible, keep the current date as the single date and show
    // the schedule date; when they get hidden, do the reverse
    if (makeVisible && recurrence == null) {
      recurrence = createDefaultRecurrence();
    }
    // The frequency view's current visibility tells whether the mode is really changing. Say the
    // button shows A and scheduleDateValue is B: showing stores A as singleDateValue and shows B;
    // hiding later stores the shown date as scheduleDateValue and restores A. Repeated calls with
    // the same value swap nothing.
    View frequencyView = frequencyRow.getRowView();
    if (frequencyView != null) { // null when page first opens with this view
      if (makeVisible && frequencyView.getVisibility() != View.VISIBLE) {
        singleDateValue = dateRow.getButtonText();
        dateRow.setValue(scheduleDateValue);
      }
      // else if we're hiding an existing view
      else if (!makeVisible && frequencyView.getVisibility() == View.VISIBLE) {
        scheduleDateValue = dateRow.getButtonText();

        dateRow.setValue(singleDateValue);
      }
    }
    frequencyRow.hideIf(!makeVisible);
    subFrequencyRow.hideIf(!makeVisible);
    remainingPaymentsRow.hideIf(!makeVisible);
    dateRow.hideIf(!makeVisible);
    if (frequencyView != null) {
      frequencyView.setVisibility(visibility);
    }
    View subFreq = subFrequencyRow.getRowView();
    if (subFreq != null) {
      subFreq.setVisibility(visibility);
    }
    View remPayments = remainingPaymentsRow.getRowView();
    if (remPayments != null) {
      remPayments.setVisibility(visibility);
    }
    View date = dateRow.getRowView();
    if (date != null) {
      date.setVisibility(visibility);
    }
    updateDateLabel(makeVisible);
    return this;
  }

  // listener that skips one selection event while it is suppressed
  private final AdapterView.OnItemSelectedListener subFrequency1Listener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // The first event after suppression is consumed and only resets the flag, which stops
      // spinner repopulation from firing a date reload.
      if (suppressSubFrequency1Listener) {
        suppressSubFrequency1Listener = false;
      }
      else {
        // don't retrieve dates unless the user selects a different frequency
        // and only if our dateRow is initialized
        if (dateRow.getRowView() == null) {
          return;
        }
        // Acts only when the chosen first id differs from the recurrence, so reselecting the same
        // item does not reload dates. For YEARLY the day spinner is rebuilt because its choices
        // depend on the first selection.
        if (subFrequencyRow.getSelectedFirstId() != null
            && !subFrequencyRow.getSelectedFirstId().equals(
                recurrence.getSubFrequency1())) {
          recurrence.setSubFrequency1(subFrequencyRow.getSelectedFirstId());
          if (recurrence.getFrequency().equals("YEARLY")) {
            subFrequencyRow.updateDaySpinner();
          }
          activity.retrieveAvailableDates();
        }

      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Builds the sub-frequency row once and caches it; later calls return the same row.
   */
  private SubFrequencyDetailRow getSubFrequencyRow() {
    if (this.subFrequencyRow != null)
      return this.subFrequencyRow;

    String initialSubFrequency1 = null;
    String initialSubFrequency2 = null;
    String label;
    FrequencyOption initialFrequencyOption = null;
    FrequencyOption activeFrequencyOption = null;

    // Set the right label for the sub frequency
    if (activity.getClass() == BillPayEditActivity.class)
      label = getString(R.string.deliver_by);
    else
      label = getString(R.string.label_pay_on);

    if (recurrence != null) {
      initialSubFrequency1 = recurrence.getSubFrequency1();
      initialSubFrequency2 = recurrence.getSubFrequency2();
    }

    // one time we use for selecting sub frequencies, one time we use for keeping the active
    // frequency selected
    if (frequencyOptions != null) {
      // Ids are compared ignoring case. The active option follows the recurrence's frequency and
      // the initial option follows initialFrequency; either stays null when nothing matches.
      for (FrequencyOption option : frequencyOptions) {
        if (recurrence != null && option.getId().equalsIgnoreCase(recurrence.getFrequency())) {
          activeFrequencyOption = option;
        }
        if (option.getId().equalsIgnoreCase(initialFrequency)) {
          initialFrequencyOption = option;
        }
      }
    }

    this.subFrequencyRow = new SubFrequencyDetailRow(label, activeFrequencyOption,
        initialSubFrequency1, initialSubFrequency2, initialFrequencyOption, subFrequencyTitle1,
        subFrequencyTitle2, subFrequencyOptions, subFrequency1Listener, subFrequency2Listener);
    if (backgroundColor != AbstractDetailRow.NO_VALUE) {
      this.subFrequencyRow.withBackgroundColor(backgroundColor);
    }
    // A non-zero monthOfYear also makes occurrences the spinner item layout, even when occurrences
    // is zero.
    if (rowGroupDetail != null && rowGroupDetail.monthOfYear != 0) {
      this.subFrequencyRow.layoutId = rowGroupDetail.monthOfYear;
      this.subFrequencyRow.spinnerItemLayout = rowGroupDetail.occurrences;
    }
    return this.subFrequencyRow;
  }

  // listener that skips one selection event while it is suppressed
  private final AdapterView.OnItemSelectedListener subFrequency2Listener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Same one-shot suppression as the first sub-frequency listener.
      if (suppressSubFrequency2Listener) {
        suppressSubFrequency2Listener = false;
      }
      else {
        // don't retrieve dates unless the user selects a different frequency
        // and only if our dateRow is initialized
        if (dateRow.getRowView() == null) {
          return;
        }
        // Only reacts when the row has a second level and its selection differs from the
        // recurrence, then stores it and reloads dates.
        if (subFrequencyRow.hasSecondLevel
            && subFrequencyRow.getSelectedSecondId() != null
            && !subFrequencyRow.getSelectedSecondId().equals(
                recurrence.getSubFrequency2())) {

          recurrence.setSubFrequency2(subFrequencyRow.getSelectedSecondId());
          activity.retrieveAvailableDates();
        }
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Built once on first call. Its label is set to the schedule label right away when recurrence
   * and frequency options both exist.
   */
  public final DateWithProgressIndicatorDetailRow getDateRow() {
    if (dateRow == null) {
      View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          BehaviorAnalyticsAspect.aspectOf();
          BehaviorAnalyticsAspect.trackViewClick(v);
          // When the calendar is enabled a calendar event is posted, and the dialog is still shown
          // whenever the activity is an Activity.
          if (calendarEnabled) {
            CalendarEvent ce = new CalendarEvent("calendarDialog");
            BusProvider.getBus().post(ce);
          }
          if (activity instanceof Activity) {
            // id of the date picker dialog
            ((Activity)activity).showDialog(-2000);
          }
        }
      };
      // The row starts from singleDateValue and the raw transfer date, and gets the id "DATE".
      this.dateRow = (DateWithProgressIndicatorDetailRow) new DateWithProgressIndicatorDetailRow(
          getString(R.string.transfer_date), this.singleDateValue, rawTransferDate)
          .withId("DATE");
      this.dateRow.clickListener = dateClickListener;

      if (backgroundColor != AbstractDetailRow.NO_VALUE) {
        this.dateRow.withBackgroundColor(backgroundColor);
      }
      if (rowGroupDetail != null && rowGroupDetail.selectedIndex != 0) {
        this.dateRow.layoutResId = rowGroupDetail.selectedIndex;
      }
      if (recurrence != null && frequencyOptions != null) {
        updateDateLabel(true);
      }
    }
    return dateRow;
  }

  /**
   * The checkbox state is the open-ended flag and the text is the remaining payment count.
   */
  private RecurrenceDurationDetailRow createRemainingPaymentsRow(boolean isOpenEnded,
      String remainingPayments) {

    CheckBoxAndEditTextState recDuration = new CheckBoxAndEditTextState()
        .withCheckedState(isOpenEnded).withTextValue(remainingPayments);

    // Exact class matches pick the label and hint; any other activity gets the second label and an
    // empty hint. Both versions get the id "REMAINING" that validate looks up.
    if (activity.getClass() == QuickPaySendMoneyFragment.class
        || activity.getClass() == BillPayEditActivity.class) {
      remainingPaymentsRow = (RecurrenceDurationDetailRow)new RecurrenceDurationDetailRow(
          getString(R.string.edit_transaction_schedule_detail_row_group_text), recDuration, remainingPaymentsHint)
          .withId("REMAINING");
    }
    else {
      this.remainingPaymentsRow = (RecurrenceDurationDetailRow)new RecurrenceDurationDetailRow(
          getString(R.string.edit_transaction_schedule_detail_row_group_text_2), recDuration, "").withId("REMAINING");
    }

    if (backgroundColor != AbstractDetailRow.NO_VALUE) {
      this.remainingPaymentsRow.withBackgroundColor(backgroundColor);
    }
    if (rowGroupDetail != null && rowGroupDetail.startHour != 0) {
      this.remainingPaymentsRow.layoutOverride = rowGroupDetail.startHour;
    }
    return this.remainingPaymentsRow;
  }

  @Override
  protected void onRowViewCreated(Context context) {
    try {
      // Tracking runs in finally so it happens even if the parent setup throws.
      super.onRowViewCreated(context);
    }
    finally {
      BehaviorAnalyticsAspect.aspectOf();
      BehaviorAnalyticsAspect.trackDetailRow(this);
    }
  }

  /**
   * Built only once; later calls return the existing row whatever list is passed. The recurrence's
   * frequency is both the initial label and the initial selection.
   */
  private FrequencyDetailRow createFrequencyRow(List<FrequencyOption> frequencyOptions) {
    if (frequencyRow == null) {
      String initialFrequencyLabel = null;
      if (this.recurrence != null) {
        initialFrequencyLabel = this.recurrence.getFrequency();
      }

      frequencyRow = (FrequencyDetailRow)new FrequencyDetailRow(
          getString(frequencyLabelId), initialFrequencyLabel, frequencyOptions,
          initialFrequencyLabel)
            .withId("frequency_row")
            .setIsRequired(true)
              .withHint(getString(frequencyLabelId));

      frequencyRow.itemSelectedListener = frequencyListener;
      if (backgroundColor != AbstractDetailRow.NO_VALUE) {
        frequencyRow.withBackgroundColor(backgroundColor);
      }
      // A non-zero startMinute also sets endHour as the selected layout, even when endHour is
      // zero.
      if (rowGroupDetail != null && rowGroupDetail.startMinute != 0) {
        frequencyRow.customLayoutId = rowGroupDetail.startMinute;
        frequencyRow.selectedLayoutId = rowGroupDetail.endHour;
      }
    }
    return frequencyRow;
  }

  // listener that skips one selection event while it is suppressed
  private final AdapterView.OnItemSelectedListener frequencyListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Returns right after clearing the flag, so even the content description update below is
      // skipped for a suppressed event.
      if (suppressFrequencyListener) {
        suppressFrequencyListener = false;
        return;
      }
      // don't retrieve dates unless the user selects a different frequency
      // and only if our dateRow is initialized
      if (dateRow.getRowView() == null) {
        return;
      }

      // Acts only when the selected option's id differs from the recurrence's frequency. The two
      // sub-frequency flags are set first so the events caused by repopulating the sub-frequency
      // spinners are skipped.
      if (!frequencyRow.frequencyOptions.get(
          JPSpinnerDetailRow.getSpinner(frequencyRow).getSelectedItemPosition()).getId()
            .equals(recurrence.getFrequency())) {
        suppressSubFrequency1Listener = true;
        suppressSubFrequency2Listener = true;
        recurrence
            .setFrequency(frequencyRow.frequencyOptions.get(
                JPSpinnerDetailRow.getSpinner(frequencyRow).getSelectedItemPosition())
                  .getId());
        for (FrequencyOption option : frequencyRow.frequencyOptions) {
          if (option.getId().equals(recurrence.getFrequency())) {
            // After a reset the stored sub-frequencies are restored; otherwise the row is
            // repopulated with no preset choice and the recurrence takes the ids at the row's
            // default positions. For example, changing to an option with one level stores the
            // first id and an empty second id.
            if (resetFrequencyPending) {
              resetFrequencyPending = false;
              subFrequencyRow.setFrequencyOption(option,
                  recurrence.getSubFrequency1(), recurrence.getSubFrequency2());
            }
            else {
              subFrequencyRow.setFrequencyOption(option, null /*subFrequency1*/, null /*subFrequency2*/);
              recurrence.setSubFrequency1(((SubFrequencyOption.SubFrequency) subFrequencyRow.subFrequencyOptions
                  .get(subFrequencyRow.optionIndexes[0]).getSubFrequencies()
                  .get(subFrequencyRow.selectedPositions[0])).getId());
              recurrence.setSubFrequency2(subFrequencyRow.hasSecondLevel
                  ? ((SubFrequencyOption.SubFrequency) subFrequencyRow.subFrequencyOptions
                      .get(subFrequencyRow.optionIndexes[1]).getSubFrequencies()
                      .get(subFrequencyRow.selectedPositions[1])).getId()
                  : "");
            }
            // Dates are reloaded once for the matching option; break ends the loop there.
            activity.retrieveAvailableDates();
            break;
          }
        }
      }
      if (view != null) {
        // Built from a resource string, the current frequency id and a fixed spoken hint, and
        // updated on every unsuppressed selection.
        String contentDescription = view.getResources().getString(R.string.content_description)
          + recurrence.getFrequency() + "Double tap to select";
        view.setContentDescription(contentDescription);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  @Override
  public final String getFrequency() {
    return frequencyRow.frequencyOptions.get(
        JPSpinnerDetailRow.getSpinner(frequencyRow).getSelectedItemPosition()).getId();
  }

  /**
   * Stores the text in the slot for the current mode (scheduled when the switch is on, single
   * otherwise, including when there is no switch) and shows it on the date button.
   */
  public final void setDateValue(String dateText) {
    if (switchRow != null && switchRow.isSwitchOn()) {
      scheduleDateValue = dateText;
    }
    else {
      singleDateValue = dateText;
    }
    getDateRow().setButtonText(dateText);
  }

  @Override
  public final void setEnabled(boolean enabled) {
    // Passes the flag straight to the date row's progress indicator.
    getDateRow().showProgress(enabled);
  }

  @Override
  public final String getDate() {
    if (switchRow != null && switchRow.isSwitchOn())
      return scheduleDateValue;
    return singleDateValue;
  }

  /**
   * Checks every row instead of stopping at the first failure, so each invalid row gets its
   * drawables cleared. Returns true only if all checks pass.
   */
  public final boolean validate(DetailView dv) {
    boolean isValid = true;

    if (frequencyRow != null) {
      if (JPSpinnerDetailRow.getSpinner(frequencyRow).getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
        isValid = false;
        dv.clearRowDrawables(dv.indexOfRow("frequency_row"));
      }
    }
    // The second spinner is checked only when the first one has a selection, so at most one
    // failure is marked for this row.
    if (subFrequencyRow != null) {
      if (subFrequencyRow.getFirstSpinner() != null
          && subFrequencyRow.getFirstSpinner().getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
        isValid = false;
        dv.clearRowDrawables(dv.indexOfRow("SUB_FREQUENCY"));
      }
      else if (subFrequencyRow.hasSecondLevel
          && subFrequencyRow.getSecondSpinner().getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
        isValid = false;
        dv.clearRowDrawables(dv.indexOfRow("SUB_FREQUENCY"));
      }
    }

    if (remainingPaymentsRow != null) {

      // If it isn't checked the number of remaining payments must be a positive number
      if (!remainingPaymentsRow.getCheckBox().isChecked()) {
        // make sure field is not blank and not zero
        if (StringUtil.isBlank(remainingPaymentsRow.getStringValue())
            || "".equalsIgnoreCase(remainingPaymentsRow.getStringValue().trim())) {

          isValid = false;
          dv.clearRowDrawables(dv.indexOfRow("REMAINING"));
        }
        else {
          try {
            int numPayments = Integer.parseInt(remainingPaymentsRow.getStringValue());
            if (numPayments <= 0) {
              isValid = false;
              dv.clearRowDrawables(dv.indexOfRow("REMAINING"));
            }
          }
          catch (NumberFormatException e) {
            isValid = false;
            dv.clearRowDrawables(dv.indexOfRow("REMAINING"));
          }
        }
      }
    }

    return isValid;
  }

  @Override
  public final void setDate(String date) {
    // Formats the incoming date first, then stores it in the slot for the current mode.
    String displayDate = StringUtil.formatDate(date);
    setDateValue(displayDate);
  }

  @Override
  public void reset() {
    // With a switch, all three listeners skip the next event that reset causes.
    if (switchRow != null) { // suppress spinner listeners while resetting
      suppressFrequencyListener = true;
      suppressSubFrequency1Listener = true;
      suppressSubFrequency2Listener = true;
    }
    else { // otherwise, if it's recurring, we need to make sure we simulate a selection on the
      // frequency spinner after super
      if (isRecurring()) {
        resetFrequencyPending = true;
        recurrence.setFrequency("");
        recurrence.setFrequencyLabel("");
        recurrence.setSubFrequency1(subFrequencyTitle1);
        recurrence.setSubFrequency2(subFrequencyTitle2);
      }
    }
    super.reset();
    // Relies on the switch view already being inflated, and sets it to on only when an initial
    // frequency was given.
    if (switchRow != null) {
      // reset might not have set the toggle properly, since we have to do everything with firing
      // disabled. have to check the state here and set manually
      SwitchDetailRow switchRow = this.switchRow;
      boolean newState = this.hasFrequencyOverride;
      SwitchCompat switchView = (SwitchCompat) switchRow.getRowView().findViewById(switchRow.getValueViewId());
      switchView.setChecked(newState);
    }
    // Both date values go back to the formatted initial date, which is null when no initial date
    // was given.
    this.singleDateValue = this.formattedTransferDate;
    this.scheduleDateValue = this.formattedTransferDate;
  }

  @Override
  public final Recurrence getRecurrence() {
    Recurrence transactionRecurrence = new Recurrence();
    transactionRecurrence.setId(recurrence.getId());
    transactionRecurrence.setToken(recurrence.getToken());
    transactionRecurrence.setFrequency(frequencyRow.frequencyOptions.get(
        JPSpinnerDetailRow.getSpinner(frequencyRow).getSelectedItemPosition()).getId());
    transactionRecurrence.setSubFrequency1(subFrequencyRow.getSelectedFirstId());
    transactionRecurrence.setSubFrequency2(subFrequencyRow.getSelectedSecondId());
    transactionRecurrence.setRemainingPayments(remainingPaymentsRow.getStringValue());
    transactionRecurrence.setOpenEnded(remainingPaymentsRow.getCheckBox().isChecked());

    return transactionRecurrence;
  }

  @Override
  public final boolean isRecurring() {
    // The switch decides when there is one; otherwise recurring means both a recurrence and
    // frequency options exist.
    if (switchRow != null) {
      return switchRow.isSwitchOn();
    }
    return recurrence != null && frequencyOptions != null;
  }

  @Override
  public final void setRecurring(boolean enabled) {
    SwitchDetailRow switchRow = this.switchRow;
    boolean newState = enabled;
    SwitchCompat switchView = (SwitchCompat) switchRow.getRowView().findViewById(switchRow.getValueViewId());
    switchView.setChecked(newState);
  }
}
