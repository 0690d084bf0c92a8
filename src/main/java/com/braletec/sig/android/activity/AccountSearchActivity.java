/*
 * Lets the user narrow an account's transaction list by statement period or custom date range,
 * transaction type, keyword and one of four sort orders, then runs the search and opens
 * AccountActivityActivity with the result. onAuthenticatedCreate reads the earlier list response
 * and filter from the saved bundle or the launching intent and fills both spinners from the
 * response's option lists. When the filter carries a search keyword, it also puts the earlier
 * criteria back on screen. Spinner callbacks, calendar dialogs and the sort views write into
 * shared fields (option ids, dates, service date strings, sortButton), which the search button
 * copies into a new AccountSortFilter. AccountActivityListTask receives the reply, labels the
 * filter with a transaction count, starts the activity screen and finishes this one.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.activity.task.AbstractAccountActivityListTask;
import com.braletec.sig.android.domain.AccountActivityListResponse;
import com.braletec.sig.android.domain.AccountSortFilter;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.PersistentButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@ScreenDetail(values = "accountactivity/search")
public class AccountSearchActivity extends AuthenticatedNavDrawerActivity implements View.OnClickListener {
    /**
     * The response and filter keys name the incoming intent extras, the saved-state entries and
     * the extras AccountActivityListTask sends onward.
     */
    private static final String ACCOUNT_ACTIVITY_FILTER = "account_activity_filter";
    private static final String ACCOUNT_ACTIVITY_RESPONSE = "account_activity_response";
    /**
     * These three keys are used only in the saved-state bundle.
     */
    private static final String SORT_SELECTION = "SORT_SELECTION";
    private static final String FROM_DATE_VALUE = "FROM_DATE_VALUE";
    private static final String TO_DATE_VALUE = "TO_DATE_VALUE";
    /**
     * Current sort choice, set only by applySortSelection; its enum name becomes the filter's sort
     * type.
     */
    private SORT_BUTTONS sortButton;
    private AccountActivityListResponse activityResponse;
    private Button searchButton;
    private Spinner periodSpinner;
    private Spinner tranTypeSpinner;
    private PersistentButton fromDateButton;
    private PersistentButton toDateButton;
    private EditText keywordField;
    private LinearLayout dateRangeLayout;
    private AccountSearchSort dateDescSort;
    private AccountSearchSort dateAscSort;
    private AccountSearchSort amountDescSort;
    private AccountSearchSort amountAscSort;
    private AccountSortFilter sortFilter;
    /**
     * Spinner index used when no option id matches the filter.
     */
    private final int initialIndex = 0;

    /**
     * Dates the calendar dialogs start from. pickedFromDate stays null until a from date is chosen
     * or restored, and that decides where the from dialog opens.
     */
    private Date fromDate;
    private Date pickedFromDate;
    private Date toDate;
    /**
     * Bounds taken from the statement period option with a blank id; they are assigned nowhere
     * else, so they stay null if no such option exists.
     */
    private Calendar toDateLimitCalendar;
    private Calendar fromDateLimitCalendar;
    /**
     * Ids of the currently selected spinner options, copied into the filter on search.
     */
    private String statementPeriodId = "";
    private String tranTypeId = "";
    /**
     * Service-format date strings sent as dateHi and dateLo; null when no explicit date is set.
     */
    private String fromDateValue;
    private String toDateValue;

    private List<AccountActivityListResponse.Options> statementPeriodOptions;
    private List<AccountActivityListResponse.Options> tranTypeOptions;

    /**
     * Codes passed to populateSpinner: code 2 picks the transaction type spinner, any other code
     * picks the period spinner.
     */
    private final int tranTypeSpinnerCode = 2;
    private final int periodSpinnerCode = 1;
    private final int sortSpinnerCode = 2;
    //If user picks an explicit toDate, the from date picker is allowed one more day
    private boolean toDateAdjusted = false;

    /**
     * The constant names double as the sort type string in AccountSortFilter, so renaming one
     * changes what is sent and what a restored filter matches.
     */
    private enum SORT_BUTTONS {
        AMOUNT_ASC, AMOUNT_DESC, DATE_ASC, DATE_DESC
    }

    /**
     * Inflates the layout before any findViewById call, then loads state, wires the listeners and
     * restores a previous search.
     */
    @SuppressWarnings("WhitespaceAround")
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);

        inflateContentWithToolbar(R.layout.ua_search_activity);
        setTitle(R.string.account_activity_screentitle);

        periodSpinner = (Spinner) findViewById(R.id.statement_period_spinner);
        tranTypeSpinner = (Spinner) findViewById(R.id.tran_type_spinner);
        fromDateButton = (PersistentButton) findViewById(R.id.fromdate_button);
        toDateButton = (PersistentButton) findViewById(R.id.todate_button);
        tranTypeSpinner = (Spinner) findViewById(R.id.tran_type_spinner);
        keywordField = (EditText) findViewById(R.id.search_field);
        dateRangeLayout = (LinearLayout) findViewById(R.id.date_range_container);
        dateDescSort = (AccountSearchSort) findViewById(R.id.date_desc);
        dateAscSort = (AccountSearchSort) findViewById(R.id.date_oldest);
        amountDescSort = (AccountSearchSort) findViewById(R.id.amount_desc);
        amountAscSort = (AccountSearchSort) findViewById(R.id.amount_oldest);

        searchButton = (Button) findViewById(R.id.search_button);
        Intent intent = getIntent();
        // A saved bundle wins over the intent. Only this path restores the sort selection and both
        // date strings.
        if (savedInstanceState != null) {
            activityResponse = (AccountActivityListResponse) savedInstanceState.getSerializable(ACCOUNT_ACTIVITY_RESPONSE);
            sortFilter = (AccountSortFilter) savedInstanceState.getSerializable(ACCOUNT_ACTIVITY_FILTER);
            applySortSelection((SORT_BUTTONS) savedInstanceState.get(SORT_SELECTION));
            fromDateValue = savedInstanceState.getString(FROM_DATE_VALUE);
            toDateValue = savedInstanceState.getString(TO_DATE_VALUE);
        } else {
            activityResponse = (AccountActivityListResponse) intent.getSerializableExtra(ACCOUNT_ACTIVITY_RESPONSE);
            sortFilter = (AccountSortFilter) getIntent().getSerializableExtra(ACCOUNT_ACTIVITY_FILTER);
        }
        // activityResponse must come from one of the two sources; both spinners are filled from
        // its option lists.
        statementPeriodOptions = activityResponse.getStatementPeriodOptions();
        tranTypeOptions = activityResponse.getTranTypeOptions();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // A fresh filter is built on each tap, so fields of the earlier filter, such as
                // its search keyword, are not carried over.
                sortFilter = new AccountSortFilter();
                sortFilter.setAccountId(String.valueOf(activityResponse.getAccountId()));
                sortFilter.setFilterTranType(tranTypeId);
                sortFilter.setFilterKeyword(keywordField.getText().toString());
                // applySortSelection runs on every path through onAuthenticatedCreate, so
                // sortButton is set before this tap.
                sortFilter.setSortType(sortButton.name());
                sortFilter.setStatementPeriodId(statementPeriodId);
                // These stay null unless a date was picked or restored.
                sortFilter.setDateHi(toDateValue);
                sortFilter.setDateLo(fromDateValue);
                sortFilter.setIncludePendingTransactions("false");
                // Runs AccountActivityListTask with this filter; its handleActivityList continues
                // the flow.
                executeTask(AccountActivityListTask.class, sortFilter);
            }
        });

        populateSpinner(statementPeriodOptions, periodSpinnerCode);
        populateSpinner(tranTypeOptions, tranTypeSpinnerCode);
        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        dateDescSort.setOnClickListener(this);
        dateAscSort.setOnClickListener(this);
        amountDescSort.setOnClickListener(this);
        amountAscSort.setOnClickListener(this);
        // Only the two amount sort views get this icon here.
        amountDescSort.setImage(R.drawable.lo_ascending_and_descending_icon);
        amountAscSort.setImage(R.drawable.lo_ascending_and_descending_icon);
        dateDescSort.setLabel(R.string.date_desc);
        // Line breaks in the label strings are removed for the spoken descriptions.
        dateDescSort.setContentDescription(getResources().getString(R.string.date_desc).replace("\n", ""));
        dateAscSort.setLabel(R.string.date_asc);
        dateAscSort.setContentDescription(getResources().getString(R.string.date_asc).replace("\n", ""));
        amountDescSort.setLabel(R.string.amount_desc);
        amountDescSort.setContentDescription(getResources().getString(R.string.amount_desc).replace("\n", ""));
        amountAscSort.setLabel(R.string.amount_asc);
        amountAscSort.setContentDescription(getResources().getString(R.string.amount_asc).replace("\n", ""));

        // Both start as the current time until a restored filter or the period spinner sets them.
        fromDate = new Date();
        toDate = new Date();
        // The blank-id option is the one that shows the date range fields (see the period spinner
        // listener). Its start date plus one day becomes the to-date limit, and its end date
        // becomes the from-date limit. For example, a start on day 10 gives a to-date limit of day
        // 11. With several blank-id options, the last one wins.
        for (AccountActivityListResponse.Options options : activityResponse.getStatementPeriodOptions()) {
            if (!StringUtil.isNotBlank(options.getId())) {
                toDateLimitCalendar = Calendar.getInstance();
                toDateLimitCalendar.setTime(StringUtil.parseDate(options.getStartDate()));
                fromDateLimitCalendar = Calendar.getInstance();
                fromDateLimitCalendar.setTime(StringUtil.parseDate(options.getEndDate()));
                toDateLimitCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // Only a first launch pushes the filter into the widgets; a recreated screen uses the
        // bundle values read above.
        if (savedInstanceState == null) {
            // AccountActivityListTask sets the search keyword after a search, so a non-blank one
            // marks a filter from an earlier search. Otherwise the form starts empty with
            // date-descending sort.
            if (StringUtil.isNotBlank(sortFilter.getSearchKeyword())) {
                ((EditText) findViewById(R.id.search_field)).setText(sortFilter.getFilterKeyword());

                tranTypeSpinner.setSelection(findTranTypeIndex());
                periodSpinner.setSelection(findStatementPeriodIndex());

                // A blank dateLo falls back to the period's from-date limit, and the button shows
                // the beginning-of-period text.
                if (StringUtil.isBlank(sortFilter.getDateLo())) {
                    fromDate = fromDateLimitCalendar.getTime();
                    fromDateButton.setText(getString(R.string.beginning_of_statement_period));
                } else {
                    fromDate = StringUtil.parseDate(sortFilter.getDateLo());
                    pickedFromDate = StringUtil.parseDate(sortFilter.getDateLo());
                    fromDateButton.setText(StringUtil.toDisplayDate(sortFilter.getDateLo()));
                }

                if (StringUtil.isBlank(sortFilter.getDateHi())) {
                    toDate = toDateLimitCalendar.getTime();
                    toDateButton.setText(R.string.beginning_of_statement_period);
                } else {
                    toDate = StringUtil.parseDate(sortFilter.getDateHi());
                    toDateButton.setText(StringUtil.toDisplayDate(sortFilter.getDateHi()));
                    // An explicit to date widens the from-date picker by one day (see onClick).
                    toDateAdjusted = true;
                }

                fromDateValue = sortFilter.getDateLo();
                toDateValue = sortFilter.getDateHi();

                // Matched on enum names; any sort type not matched by the first three checks
                // selects DATE_ASC.
                if (sortFilter.getSortType().equals(SORT_BUTTONS.AMOUNT_DESC.name())) {
                    applySortSelection(SORT_BUTTONS.AMOUNT_DESC);
                } else if (sortFilter.getSortType().equals(SORT_BUTTONS.AMOUNT_ASC.name())) {
                    applySortSelection(SORT_BUTTONS.AMOUNT_ASC);
                } else if (sortFilter.getSortType().equals(SORT_BUTTONS.DATE_DESC.name())) {
                    applySortSelection(SORT_BUTTONS.DATE_DESC);
                } else {
                    applySortSelection(SORT_BUTTONS.DATE_ASC);
                }
            } else {
                applySortSelection(SORT_BUTTONS.DATE_DESC);
            }
        }
    }

    /**
     * Fills one spinner with the options' descriptions and installs a selection listener. The
     * listener maps the chosen position back to the same options list, so positions and list
     * indexes must stay aligned. It also wires the keyword field's clear icon.
     */
    private void populateSpinner(List<AccountActivityListResponse.Options> options, final int spinnerType) {
        final AccountSearchActivity activity = this;

        // Any code other than tranTypeSpinnerCode selects the period spinner.
        Spinner spinner = spinnerType == tranTypeSpinnerCode ? tranTypeSpinner
                : periodSpinner;
        // Each option becomes a one-entry map whose option_type value is bound to the dropdown
        // item's text view.
        String[] from = {"option_type"};
        int[] to = {R.id.forget_user_id_password_text_view};
        final List<Map<String, String>> aggregate = new ArrayList<>();
        for (AccountActivityListResponse.Options option : options) {
            Map<String, String> values = new HashMap<>();
            values.put("option_type", option.getDesc());
            aggregate.add(values);
            }
            spinner.setAdapter(new CategoryAdapter(this, aggregate, from, to));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (spinnerType == periodSpinnerCode) {
                    statementPeriodId = options.get(position).getId();
                    // For the period spinner, options is this same list.
                    String statementId = activity.activityResponse.getStatementPeriodOptions().get(position).getId();
                    // A blank id means the custom range option, so the date fields are shown. Any
                    // other period hides them, resets both dates to the period limits and clears
                    // the picked and service values, so the next search sends null dates.
                    if (!StringUtil.isNotBlank(statementId)) {
                        dateRangeLayout.setVisibility(View.VISIBLE);
                    } else {
                        dateRangeLayout.setVisibility(View.GONE);
                        fromDateButton.setText(R.string.beginning_of_statement_period);
                        toDateButton.setText(R.string.beginning_of_statement_period);
                        fromDate = fromDateLimitCalendar.getTime();
                        toDate = toDateLimitCalendar.getTime();
                        pickedFromDate = null;
                        fromDateValue = null;
                        toDateValue = null;
                        toDateAdjusted = false;
                    }
                } else {
                    // The transaction type spinner only records the chosen id.
                    tranTypeId = options.get(position).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Set on each populateSpinner call; setOnTouchListener keeps only the latest listener,
        // while addTextChangedListener below adds another watcher each time, all setting the same
        // icons.
        keywordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackTouchEvent(view, event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, which the
                    // watcher below sets only while the field has text.
                    final Drawable imgX = keywordField.getCompoundDrawables()[2];
                    if (imgX == null) {
                        return false;
                    }
                    // A release within the icon's width from the right edge counts as a tap on the
                    // clear icon. For example, a 600px field with a 48px icon clears when x >=
                    // 552.
                    if (event.getX() >= (keywordField.getWidth() - imgX.getBounds().width())) {
                        if (StringUtil.isNotBlank(keywordField.getText().toString())) {
                            keywordField.getText().clear();
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });

        keywordField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only when there is text; the magnifier stays on the left
                // either way.
                if (s.length() != 0) {
                    keywordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_small, 0, R.drawable.lo_cancel_x_icon, 0);
                } else {
                    keywordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_small, 0, 0, 0);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        BehaviorAnalyticsAspect.aspectOf();
        BehaviorAnalyticsAspect.trackViewClick(v);
        // A from-date pick sets both fromDate and pickedFromDate. The button shows the display
        // form, and the service string is what the search sends.
        final CalendarDialog.OnDateSelectListener fromDateListener = new CalendarDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(CalendarDialog dialog, Date date) {
                pickedFromDate = date;
                fromDate = date;
                fromDateButton.setText(StringUtil.formatDisplayDate(date));
                fromDateValue = StringUtil.formatServiceDate(fromDate);
                dialog.dismiss();
            }
        };
        final CalendarDialog.OnDateSelectListener toDateListener = new CalendarDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(CalendarDialog dialog, Date date) {
                toDateAdjusted = true;
                toDateButton.setText(StringUtil.formatDisplayDate(date));
                // Copying through a Calendar gives toDate its own Date instance rather than the
                // one the dialog passed in.
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                toDate = c.getTime();
                toDateValue = StringUtil.formatServiceDate(toDate);
                dialog.dismiss();
            }
        };
        // One listener serves both date buttons and all four sort views, told apart by view id.
        switch (v.getId()) {
            case R.id.fromdate_button:
                Calendar startDateCalendar = Calendar.getInstance();
                Calendar endDateCalendar = Calendar.getInstance();
                // Both bounds start from the current to date. With the to date on day 10, the end
                // is day 11 and the start is day 10, or day 11 once a to date was picked
                // explicitly.
                startDateCalendar.setTime(toDate);
                endDateCalendar.setTime(toDate);
                if (toDateAdjusted) {
                    startDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                endDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
                CalendarDialog calendar = new CalendarDialog(this,
                        fromDateListener, false, false, fromDateLimitCalendar,
                        startDateCalendar, false, endDateCalendar);
                // Before any from date is chosen, the dialog opens on endDateCalendar's day;
                // afterwards, on the chosen one.
                if (pickedFromDate == null) {
                    calendar.setSelectedDate(endDateCalendar.getTime());
                } else {
                    calendar.setSelectedDate(fromDate);
                }
                String title = getResources().getString(R.string.account_activity_from_title);
                calendar.titleView.setText(title);
                calendar.show();
                break;
            case R.id.todate_button:
                // The to picker gets the current from date and toDateLimitCalendar, passed twice,
                // as its range arguments.
                Calendar fromDateCalendar = Calendar.getInstance();
                fromDateCalendar.setTime(fromDate);
                CalendarDialog calendar2 = new CalendarDialog(this,
                        toDateListener, false, false, fromDateCalendar,
                        toDateLimitCalendar, false, toDateLimitCalendar);
                calendar2.setSelectedDate(toDate);
                String title2 = getResources().getString(R.string.account_activity_to_title);
                calendar2.titleView.setText(title2);
                calendar2.show();
                break;
            // Sort taps only change the selection; the search runs from the search button.
            case R.id.date_desc:
                applySortSelection(SORT_BUTTONS.DATE_DESC);
                break;
            case R.id.date_oldest:
                applySortSelection(SORT_BUTTONS.DATE_ASC);
                break;
            case R.id.amount_desc:
                applySortSelection(SORT_BUTTONS.AMOUNT_DESC);
                break;
            case R.id.amount_oldest:
                applySortSelection(SORT_BUTTONS.AMOUNT_ASC);
                break;
        }
    }

    /**
     * Keeps the response, the last built filter, the sort choice and both service date strings,
     * matching what the saved-state branch of onAuthenticatedCreate reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ACCOUNT_ACTIVITY_RESPONSE, activityResponse);
        outState.putSerializable(ACCOUNT_ACTIVITY_FILTER, sortFilter);
        outState.putSerializable(SORT_SELECTION, sortButton);
        outState.putString(FROM_DATE_VALUE, fromDateValue);
        outState.putString(TO_DATE_VALUE, toDateValue);
    }

    /**
     * Returns the index of the transaction type whose id equals the filter's. With duplicates the
     * last match wins, and with no match it returns 0. For example, ids "", "A", "B" with filter
     * "B" give 2.
     */
    private int findTranTypeIndex() {
        int selectedIndex = initialIndex;
        for (int i = 0; i < activityResponse.getTranTypeOptions().size(); i++) {
            if (sortFilter.getFilterTranType().equals(activityResponse.getTranTypeOptions().get(i).getId())) {
                selectedIndex = i;
            }
        }
        return selectedIndex;
    }

    /**
     * Same scan over the statement period options, matched on the filter's statement period id.
     */
    private int findStatementPeriodIndex() {
        int selectedIndex = initialIndex;
        for (int i = 0; i < activityResponse.getStatementPeriodOptions().size(); i++) {
            if (sortFilter.getStatementPeriodId().equals(activityResponse.getStatementPeriodOptions().get(i).getId())) {
                selectedIndex = i;
            }
        }
        return selectedIndex;
    }

    /**
     * Selects exactly one of the four sort views and records the choice in sortButton, which the
     * search filter and saved state use.
     */
    private void applySortSelection(SORT_BUTTONS button) {
        switch (button) {
            case DATE_DESC:
                dateDescSort.setSelected(true);
                dateAscSort.setSelected(false);
                amountDescSort.setSelected(false);
                amountAscSort.setSelected(false);
                break;
            case DATE_ASC:
                dateDescSort.setSelected(false);
                dateAscSort.setSelected(true);
                amountDescSort.setSelected(false);
                amountAscSort.setSelected(false);
                break;
            case AMOUNT_DESC:
                dateDescSort.setSelected(false);
                dateAscSort.setSelected(false);
                amountDescSort.setSelected(true);
                amountAscSort.setSelected(false);
                break;
            case AMOUNT_ASC:
                dateDescSort.setSelected(false);
                dateAscSort.setSelected(false);
                amountDescSort.setSelected(false);
                amountAscSort.setSelected(true);
                break;
        }
        sortButton = button;
    }

    /**
     * Dropdown adapter that reapplies fixed padding to each item's list_item view.
     */
    class CategoryAdapter extends SimpleAdapter {
        private int horizontalPadding;
        private int verticalPadding;

        public CategoryAdapter(Context context, List<Map<String, String>> data, String[] from, int[] to) {
            super(context, data, R.layout.ua_dropdown_item, from, to);
            // 12dp and 5dp are converted to pixels once and truncated to int; at density 2.0 that
            // gives 24px and 10px.
            this.horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F, context.getResources().getDisplayMetrics());
            this.verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, context.getResources().getDisplayMetrics());
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Padding is set on every call because super may hand back the recycled convertView.
            View view = super.getView(position, convertView, parent);

            view.findViewById(com.braletec.mob.dmf.cax.R.id.list_item)
                    .setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            return view;
        }
    }

    /**
     * Runs the search and, on a reply, opens the activity list screen with the reply and the
     * filter.
     */
    public static class AccountActivityListTask extends AbstractAccountActivityListTask<AccountSearchActivity> {
        @Override
        protected final void handleActivityList(AccountActivityListResponse activityResponse) {
            // Rereads the keyword field into the filter at reply time.
            activity.sortFilter.setFilterKeyword(activity.keywordField.getText().toString());
            // Stores a transaction count label as the search keyword: the singular string only
            // when the posted count is exactly 1, and the plural string otherwise, including 0.
            // Because it is non-blank, this screen restores the criteria when opened again with
            // this filter.
            activity.sortFilter.setSearchKeyword(activityResponse.getCountPostedTxns() == 1 ? String.format(activity.getString(com.braletec.sig.android.quickpay.R.string.transaction_count_sing), activityResponse.getCountPostedTxns()) : String.format(activity.getString(com.braletec.sig.android.quickpay.R.string.transaction_count_plural),
                    activityResponse.getCountPostedTxns()));
            Intent intent = new Intent(activity, AccountActivityActivity.class);

            ChaseApplication application = ((ChaseApplication) activity.getApplication());
            // Creates a new Session if none exists before looking up the account.
            if (application.session == null) {
                application.session = new Session();
            }
            // The account is found by the reply's account id, and its "current" detail value
            // becomes the hero balance.
            IAccount selectedAccount = application.session.profile.getAccountById(String.valueOf(activityResponse.getAccountId()));

            LinkedHashMap<String, String> detailValues = selectedAccount.getDetailValues();

            intent.putExtra("selectedAccountId", selectedAccount.getId());
            intent.putExtra("heroHead", formatBalance(detailValues.get("current")));
            intent.putExtra("heroSubhead", activity.getString(R.string.account_details_availableBalance_label));
            intent.putExtra("has_account_balance", true);
            intent.putExtra(ACCOUNT_ACTIVITY_RESPONSE, activityResponse);
            intent.putExtra(ACCOUNT_ACTIVITY_FILTER, activity.sortFilter);
            // With CLEAR_TOP, an AccountActivityActivity already in the task has the activities
            // above it removed; this screen then finishes itself.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();

        }

        /**
         * Formats a balance string through Dollar; an invalid value or any exception yields the
         * default currency text instead.
         */
        private String formatBalance(String value) {
            try {
                Dollar dollar = new Dollar(value);
                if (dollar.isValid()) {
                    return dollar.formatted();
                } else {
                    return activity.getString(R.string.default_display_currency);
                }
            } catch (Exception e) {
                return activity.getString(R.string.default_display_currency);
            }
        }
    }
}
