/*
 * Builds and runs a form for looking up a customer's user ids. The form has an identification type
 * spinner, a combined SSN/date-of-birth row, an email/tax row, an account type spinner, an account
 * number and a customer id row. onActivityCreated needs a mediator and then builds the rows and
 * fills both spinners. The spinner listeners show or hide rows and clear values through
 * updateFieldVisibility and updateAccountTypeFields. Submit runs validateSubmission and then
 * RetrieveUserIdsTask, which reads the rows, calls the lookup service and passes the users to the
 * mediator. The code arrays are parallel to the spinner positions, and validation, visibility and
 * the task all index them by the selected position.
 */
package com.braletec.sig.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.FindCustomerRequestData;
import com.braletec.sig.android.domain.FindCustomerUserIdResponse;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.FindCustomerUserIdService;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.CancelablePleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.JPSimpleSpinnerAdapter;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.EmailTaxDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.SingleValueDetailRow;
import com.braletec.sig.android.view.detail.SsnDobDetailRow;
import com.braletec.sig.android.view.detail.SsnDobUserIdPasswordDetailRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment receives dates from DatePickerFragment through onDateSelected and SSN toggle
 * changes from the SSN/DOB row through onToggleChanged. A mediator must be set before
 * onActivityCreated runs.
 */
@ScreenDetail(values = "sha-1/enter")
public class ForgetUserIdPasswordFragment extends JPFragment
  implements DatePickerFragment.DateSetListener, SsnDobDetailRow.IToggleChangeListener
{
  /**
   * Under this key onSaveInstanceState stores the code string of the selected identification type,
   * not its position; onViewStateRestored reads it back into userType.
   */
  private static String ID_TYPE_KEY = "SELECT_IDENTIFICATION_TYPE_BUNDLE_KEY";
  /**
   * Holds the last date chosen in the picker, so that the picker reopens on that date; it stays
   * null until a date is picked.
   */
  private GregorianCalendar calendar;
  DetailView detailView;
  /**
   * Assigned by the caller, or restored from the saved bundle in onCreate. It receives the
   * continue click and the list of users found by RetrieveUserIdsTask.
   */
  public IMediatorForgetUserId mediator;
  /**
   * Codes for the identification spinner, one for each label at the same index. setupSpinners
   * replaces them when the SSN toggle changes the label set.
   */
  String[] identificationTypeCodes;
  String[] accountTypeCodes;
  private View rootView;
  private ArrayList<AbstractDetailRow> detailRows;
  private JPSimpleSpinnerAdapter accountTypeAdapter;
  private JPSimpleSpinnerAdapter identificationTypeAdapter;
  /**
   * Bundle key for the selected identification spinner position.
   */
  private final String ID_TYPE_POSITION_KEY = "SELECTED_POSITION_OF_IDENTIFICATION_SPINNER";
  /**
   * The last identification position picked, used to tell a new choice from a reselection. Because
   * it starts at 0, the spinner's first callback for position 0 counts as a reselection, so that
   * callback clears no entered values.
   */
  private int selectedIdentificationPosition = 0;
  private int selectedAccountTypePosition = 0;
  /**
   * Follows the SSN toggle and picks which pair of label and code arrays the identification
   * spinner uses; the listener must read the same label array that setupSpinners loaded.
   */
  private boolean useSecondLabels = true;
  /**
   * Null unless restored from a saved bundle, and reset to null when a different identification
   * type is picked; onResume applies the business-user layout only while it holds "AUTH_BUS_USER".
   */
  private String userType = null;
  /**
   * Whether the customer id input is enabled while account type position 1 is selected. The text
   * watcher sets it, it is saved across recreation, and updateAccountTypeFields reapplies it.
   */
  private boolean customerIdNumberEnabled = false;
  private String CUSTOMER_ID_NUMBER_ENABLED_KEY = "IS_CUSTOMER_ID_NUMBER_ENABLED";
  /**
   * The one watcher currently attached to the account number field, kept so that it can be removed
   * before a new one is added on the next account type selection.
   */
  private TextWatcher customerIdWatcher;

  private View.OnClickListener dateClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      BehaviorAnalyticsAspect.getInstance();
      BehaviorAnalyticsAspect.trackViewClick(view);
      DatePickerFragment datePicker;
      // Opens the picker on the date picked before, or uses the picker's own default when none has
      // been picked.
      if (ForgetUserIdPasswordFragment.this.calendar != null)
        datePicker = DatePickerFragment.newInstance(ForgetUserIdPasswordFragment.this.calendar);
      else
        datePicker = DatePickerFragment.newInstance();
      // The picker reports back to onDateSelected on this fragment, with request code 1.
      datePicker.setTargetFragment(ForgetUserIdPasswordFragment.this, 1);
      datePicker.show(ForgetUserIdPasswordFragment.this.getActivity().getSupportFragmentManager(), "datePicker");
    }
  };

  private final AdapterView.OnItemSelectedListener identificationTypeListener = new AdapterView.OnItemSelectedListener()
  {
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      // Picking the same position again keeps the entered values and userType; a new position
      // records itself and drops userType so that onResume does not force the business layout.
      boolean reselected = false;
      if (position == ForgetUserIdPasswordFragment.this.selectedIdentificationPosition)
        reselected = true;
      else
      {
        ForgetUserIdPasswordFragment.this.selectedIdentificationPosition = position;
        ForgetUserIdPasswordFragment.this.userType = null;
      }
      String[] labels;
      if (ForgetUserIdPasswordFragment.this.useSecondLabels)
        labels = ForgetUserIdPasswordFragment.this.getResources().getStringArray(R.array.array_array_of_string_3);
      else
        labels = ForgetUserIdPasswordFragment.this.getResources().getStringArray(R.array.array_array_of_string_2);
      // view can be null in this callback, so the content description is set only when a row view
      // exists.
      if (view != null)
        view.setContentDescription(ForgetUserIdPasswordFragment.this.getString(R.string.description_forget_user_id_password_2) + labels[position]);
      // Both rows exist by now, because onActivityCreated adds all rows before setupSpinners
      // attaches the adapter that fires this listener.
      SsnDobDetailRow localSsnDobDetailRow = (SsnDobDetailRow)ForgetUserIdPasswordFragment.this.detailView.getRowById("SSN_NUMBER");
      EmailTaxDetailRow localEmailTaxDetailRow = (EmailTaxDetailRow)ForgetUserIdPasswordFragment.this.detailView.getRowById("EMAIL_TAX_VALUE");
      // Both value rows get the same hint, formatted from the selected label, so the hint follows
      // whichever of the two rows is visible.
      String hint = String.format(ForgetUserIdPasswordFragment.this.getString(R.string.forget_user_id_password_text_3), labels[position]);
      localSsnDobDetailRow.getActiveEditText().setHint(hint);
      localEmailTaxDetailRow.getActiveEditText().setHint(hint);
      // The form layout itself is decided in updateFieldVisibility; this listener only updates
      // labels and hints.
      ForgetUserIdPasswordFragment.this.updateFieldVisibility(reselected);
    }
  };

  private final AdapterView.OnItemSelectedListener accountTypeListener = new AdapterView.OnItemSelectedListener()
  {
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      // Stored so that a later identification reselection can put the account spinner back on this
      // position.
      ForgetUserIdPasswordFragment.this.selectedAccountTypePosition = position;
      String[] labels = ForgetUserIdPasswordFragment.this.getResources().getStringArray(R.array.array_array_of_string);
      if (view != null)
        view.setContentDescription(ForgetUserIdPasswordFragment.this.getString(R.string.description_forget_user_id_password) + labels[position]);
      // Position 1 gets the extra customer id field; any other position hides it.
      ForgetUserIdPasswordFragment.this.updateAccountTypeFields(position);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Gets back the mediator stored as a parcelable by onSaveInstanceState, so a recreated
    // fragment passes the null check in onActivityCreated.
    if (savedInstanceState != null)
      this.mediator = ((IMediatorForgetUserId)savedInstanceState.getParcelable("mediator"));
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.forget_user_id_password_root_view, container, false);
    View view = this.rootView;
    BehaviorAnalyticsAspect.getInstance();
    BehaviorAnalyticsAspect.trackViewTree(view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Fails fast because every button, listener and result path goes through the mediator.
    if (this.mediator == null)
      throw new RuntimeException(getClass().getName() + " must set Mediator");
    this.mediator.setActivity(getActivity());
    this.detailView = ((DetailView)this.rootView.findViewById(R.id.detail_view_3));
    this.detailRows = new ArrayList<>();
    AbstractDetailRow[] headerRows = new AbstractDetailRow[2];
    headerRows[0] = new SingleValueDetailRow(getString(R.string.label_forget_user_id_password), ((JPActivity)getActivity()).customFontFactory);
    AbstractDetailRow identificationTypeRow;
    // Each row is created only when the detail view has no row with that id; otherwise the
    // existing row object is reused.
    if (this.detailView.getRowById("IDENTIFICATION_TYPE") == null)
    {
      JPSpinnerDetailRow localJPSpinnerDetailRow = (JPSpinnerDetailRow)new JPSpinnerDetailRow("").withId("IDENTIFICATION_TYPE");
      localJPSpinnerDetailRow.itemSelectedListener = this.identificationTypeListener;
      identificationTypeRow = localJPSpinnerDetailRow.withHiddenLabel(true);
    }
    else
    {
      identificationTypeRow = this.detailView.getRowById("IDENTIFICATION_TYPE");
    }
    headerRows[1] = identificationTypeRow;
    // setRows puts the title and identification spinner first, and addRows appends the form rows
    // in list order: SSN/DOB, email/tax, account type title, account type spinner, account number,
    // customer id.
    this.detailView.setRows(headerRows);
    ArrayList<AbstractDetailRow> formRows = new ArrayList<>();
    formRows.add(this.detailView.getRowById("SSN_NUMBER") == null
        ? new SsnDobUserIdPasswordDetailRow("", "", this.dateClickListener, this).withId("SSN_NUMBER")
        : this.detailView.getRowById("SSN_NUMBER"));
    formRows.add(this.detailView.getRowById("EMAIL_TAX_VALUE") == null
        ? ((EmailTaxDetailRow)((EmailTaxDetailRow)new EmailTaxDetailRow("", "").withId("EMAIL_TAX_VALUE")).hideIf(true)).isRequired()
        : this.detailView.getRowById("EMAIL_TAX_VALUE"));
    formRows.add(this.detailView.getRowById("ACCOUNT_TYPE_DESCRIPTOR") == null
        ? new SingleValueDetailRow(getString(R.string.label_account_type), ((JPActivity)getActivity()).customFontFactory).withId("ACCOUNT_TYPE_DESCRIPTOR")
        : this.detailView.getRowById("ACCOUNT_TYPE_DESCRIPTOR"));
    AbstractDetailRow accountTypeRow;
    if (this.detailView.getRowById("CHASE_ACCOUNT_TYPE") == null)
    {
      JPSpinnerDetailRow localJPSpinnerDetailRow = (JPSpinnerDetailRow)new JPSpinnerDetailRow("").withId("CHASE_ACCOUNT_TYPE");
      localJPSpinnerDetailRow.itemSelectedListener = this.accountTypeListener;
      accountTypeRow = localJPSpinnerDetailRow.withHiddenLabel(true);
    }
    else
    {
      accountTypeRow = this.detailView.getRowById("CHASE_ACCOUNT_TYPE");
    }
    formRows.add(accountTypeRow);
    AbstractDetailRow accountNumberRow;
    if (this.detailView.getRowById("ACCOUNT_TYPE_NUMBER") == null)
    {
      EditTextDetailRow localEditTextDetailRow = (EditTextDetailRow)((EditTextDetailRow)new EditTextDetailRow("").withId("ACCOUNT_TYPE_NUMBER")).withHint(R.string.hint_account_type_number);
      // 23 matches the length filter that updateAccountTypeFields sets for every account type
      // except position 1.
      localEditTextDetailRow.maxLength = 23;
      accountNumberRow = ((EditTextDetailRow)localEditTextDetailRow.withFormat(1).isRequired()).withHiddenLabel(true);
    }
    else
    {
      accountNumberRow = this.detailView.getRowById("ACCOUNT_TYPE_NUMBER");
    }
    formRows.add(accountNumberRow);
    // The customer id row starts hidden. updateCustomerIdFields and updateAccountTypeFields later
    // change its label, length, input type and visibility.
    formRows.add(this.detailView.getRowById("CUSTOMER_ID") == null
        ? ((EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)new EditTextDetailRow("").withId("CUSTOMER_ID")).withFormat(1).withHint(R.string.hint_account_type_number)).isRequired()).hideIf(true)).withLabelColor(R.color.color_forget_user_id_password)
        : this.detailView.getRowById("CUSTOMER_ID"));
    this.detailRows.addAll(formRows);
    AbstractDetailRow[] arrayOfAbstractDetailRow = new AbstractDetailRow[this.detailRows.size()];
    this.detailView.addRows(this.detailRows.toArray(arrayOfAbstractDetailRow));
    // Must come after addRows, because setupSpinners finds the spinner rows through findRow.
    setupSpinners(this.useSecondLabels);
    getActivity().setTitle(R.string.title_forget_user_id_password);
    View.OnClickListener submitListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(view);
        ForgetUserIdPasswordFragment.this.hideKeyboard();
        // On failure validateSubmission has already shown a dialog, so the task runs only on valid
        // input.
        if (ForgetUserIdPasswordFragment.this.validateSubmission())
          ForgetUserIdPasswordFragment.this.executeTask(ForgetUserIdPasswordFragment.RetrieveUserIdsTask.class, new Object[0]);
      }
    };
    this.rootView.findViewById(R.id.forget_user_id_password_button_2).setOnClickListener(submitListener);
    View.OnClickListener continueListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(view);
        // The continue button does no validation and only hands control to the mediator.
        ForgetUserIdPasswordFragment.this.mediator.onContinue();
      }
    };
    this.rootView.findViewById(R.id.forget_user_id_password_button).setOnClickListener(continueListener);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // After recreation userType holds the saved code, so a saved business-user choice brings back
    // the email-only layout and the security code field.
    if ((StringUtil.isNotEmpty(this.userType)) && (this.userType.equalsIgnoreCase("AUTH_BUS_USER")))
    {
      showEmailOnlyFields();
      updateCustomerIdFields(true);
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState)
  {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null)
    {
      this.userType = savedInstanceState.getString(ID_TYPE_KEY);
      this.customerIdNumberEnabled = savedInstanceState.getBoolean(this.CUSTOMER_ID_NUMBER_ENABLED_KEY, false);
      // Defaults to 0 when the key is absent.
      this.selectedIdentificationPosition = savedInstanceState.getInt(this.ID_TYPE_POSITION_KEY);
      JPSpinnerDetailRow identificationTypeRow = (JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE");
      int position = this.selectedIdentificationPosition;
      if (position < 0)
      {
        identificationTypeRow.spinner.setSelection(identificationTypeRow.spinner.getCount());
        return;
      }
      // Selecting without animation fires the identification listener. If the position equals the
      // restored field, it counts as a reselection, so restored values are kept.
      identificationTypeRow.spinner.setSelection(position, false);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Skipped when the rows do not exist yet, which happens when the state is saved before
    // onActivityCreated has built them.
    if ((JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE") != null)
    {
      String identificationType = this.identificationTypeCodes[((JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE")).getSelectedPosition()];
      outState.putString(ID_TYPE_KEY, identificationType);
      outState.putInt(this.ID_TYPE_POSITION_KEY, this.selectedIdentificationPosition);
    }
    outState.putBoolean(this.CUSTOMER_ID_NUMBER_ENABLED_KEY, this.customerIdNumberEnabled);
    // Saved here so that onCreate can restore it before onActivityCreated checks it.
    outState.putParcelable("mediator", this.mediator);
  }

  /**
   * The identification adapter is rebuilt on every call because the toggle swaps its label set.
   * The account adapter is built once and reused, since its labels never change.
   */
  private void setupSpinners(boolean secondLabels)
  {
    String[] identificationLabels;
    if (secondLabels)
    {
      identificationLabels = getResources().getStringArray(R.array.array_array_of_string_3);
      this.identificationTypeCodes = getResources().getStringArray(R.array.array_identification_type_codes_2);
    }
    else
    {
      identificationLabels = getResources().getStringArray(R.array.array_array_of_string_2);
      this.identificationTypeCodes = getResources().getStringArray(R.array.array_identification_type_codes);
    }
    JPSpinnerDetailRow identificationTypeRow = (JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE");
    this.identificationTypeAdapter = createSpinnerAdapter(identificationLabels, this.identificationTypeCodes);
    identificationTypeRow.setAdapter(this.identificationTypeAdapter);
    String[] accountTypeLabels = getResources().getStringArray(R.array.array_array_of_string);
    this.accountTypeCodes = getResources().getStringArray(R.array.array_account_type_codes);
    JPSpinnerDetailRow accountTypeRow = (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
    if (this.accountTypeAdapter == null)
      this.accountTypeAdapter = createSpinnerAdapter(accountTypeLabels, this.accountTypeCodes);
    accountTypeRow.setAdapter(this.accountTypeAdapter);
  }

  /**
   * Builds one map for each label, holding keys "name" and "code", and binds only "name" to the
   * item text view. For example, labels {"A","B"} with codes {"X","Y"} give [{name=A, code=X},
   * {name=B, code=Y}]. codes must be at least as long as labels, or the loop throws an
   * ArrayIndexOutOfBoundsException.
   */
  private JPSimpleSpinnerAdapter createSpinnerAdapter(String[] labels, String[] codes)
  {
    String[] from = { "name" };
    int[] to = { R.id.forget_user_id_password_text_view };
    ArrayList items = new ArrayList();
    for (int i = 0; i < labels.length; i++)
    {
      Map item = new HashMap();
      item.put("name", labels[i]);
      item.put("code", codes[i]);
      items.add(item);
    }
    return new JPSimpleSpinnerAdapter(getActivity(), items, R.layout.forget_user_id_password_item, from, to);
  }

  // Looks up a row by id; null when the view has no rows yet or the id is unknown.
  private AbstractDetailRow findRow(String id)
  {
    // The index from indexOfRow is used on the flat row array, so the two must follow the same row
    // order.
    int index = this.detailView.indexOfRow(id);
    return this.detailView.rows != null && index >= 0 ? this.detailView.getFlatRows()[index] : null;
  }

  /**
   * The validation and the background task both reach the spinners through these two getters.
   */
  final JPSpinnerDetailRow getIdentificationTypeRow()
  {
    return (JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE");
  }

  final JPSpinnerDetailRow getChaseAccountTypeRow()
  {
    return (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
  }

  /**
   * Each check after the first runs only while valid is still true, so the dialog shows the
   * message of the first failing check alone; clearErrors first removes error styling left by an
   * earlier attempt.
   */
  private boolean validateSubmission()
  {
    boolean valid = true;
    super.clearErrors();
    String message = null;
    // All four flags come from the code at the identification spinner's current position in
    // identificationTypeCodes.
    boolean isBusinessUser = "AUTH_BUS_USER".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean isSsn = "SSN".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean isTin = "TIN".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean isDob = "DOB".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    // When the SSN/DOB row is invalid, the SSN type fails only while the SSN toggle is checked,
    // and the DOB type fails only when the date text is empty.
    if ((isSsn) || (isDob))
    {
      if (!findRow("SSN_NUMBER").isValid())
      {
        if ((isSsn) && (((SsnDobUserIdPasswordDetailRow)findRow("SSN_NUMBER")).isToggleChecked()))
        {
          message = getString(R.string.enrollment_basic_info_text_6);
          styleSpinnerArrow(getIdentificationTypeRow());
          valid = false;
        }
        else if (isDob)
        {
          if (StringUtil.isEmpty(((SsnDobUserIdPasswordDetailRow)findRow("SSN_NUMBER")).getDobEditText().getText().toString()))
          {
            message = getString(R.string.enrollment_basic_info_text_3);
            styleSpinnerArrow(getIdentificationTypeRow());
            valid = false;
          }
          else
          {
            valid = true;
          }
        }
      }
    }
    // Rejects a submission where the identification spinner holds no valid selection.
    if ((valid) && (!getIdentificationTypeRow().hasValidSelection()))
    {
      valid = false;
      message = getString(R.string.forget_user_id_password_text_4);
    }
    // Business users need a valid email/tax value and then a valid security code, which lives in
    // the CUSTOMER_ID row.
    if ((valid) && (isBusinessUser))
    {
      if (!findRow("EMAIL_TAX_VALUE").isValid())
      {
        valid = false;
        message = getString(R.string.forget_user_id_password_text);
        this.detailView.resetRowStyle(this.detailView.indexOfRow("EMAIL_TAX_VALUE"));
      }
      else if (!findRow("CUSTOMER_ID").isValid())
      {
        valid = false;
        message = getString(R.string.forget_user_id_password_text_6);
        this.detailView.resetRowStyle(this.detailView.indexOfRow("CUSTOMER_ID"));
      }
    }
    if ((valid) && (isTin))
    {
      if (!findRow("EMAIL_TAX_VALUE").isValid())
      {
        valid = false;
        message = getString(R.string.forget_user_id_password_text_7);
        styleSpinnerArrow(getIdentificationTypeRow());
      }
    }
    // Account checks run only when an account type is picked and the user is not a business user.
    // For "COMM_LOAN" the customer id is required only when the account number is longer than 6
    // characters: "1234567" requires it and "123456" does not. This is the same threshold at which
    // the text watcher enables the field.
    if ((valid) && (getChaseAccountTypeRow().hasValidSelection()) && (!isBusinessUser))
    {
      if (!findRow("ACCOUNT_TYPE_NUMBER").isValid())
      {
        valid = false;
        styleSpinnerArrow(getChaseAccountTypeRow());
        message = getString(R.string.enrollment_basic_info_text);
      }
      else if ("COMM_LOAN".equalsIgnoreCase(this.accountTypeCodes[getChaseAccountTypeRow().getSelectedPosition()]))
      {
        if ((findRow("ACCOUNT_TYPE_NUMBER").getStringValue().length() > 6) && (!findRow("CUSTOMER_ID").isValid()))
        {
          valid = false;
          this.detailView.resetRowStyle(this.detailView.indexOfRow("CUSTOMER_ID"));
          message = getString(R.string.forget_user_id_password_text_2);
        }
      }
    }
    // One dialog, with the message of the failing check.
    if (!valid)
      UiHelper.showSimpleDialog(getActivity(), message);
    return valid;
  }

  private void updateCustomerIdFields(boolean businessUser)
  {
    // Switches the CUSTOMER_ID row between two uses. For business users it becomes a security code
    // of up to 32 text characters and the account number is hidden. Otherwise it is a hidden
    // customer id number of up to 8 digits and the account number is shown.
    EmailTaxDetailRow emailTaxRow = (EmailTaxDetailRow)findRow("EMAIL_TAX_VALUE");
    EditTextDetailRow accountNumberRow = (EditTextDetailRow)findRow("ACCOUNT_TYPE_NUMBER");
    EditTextDetailRow customerIdRow = (EditTextDetailRow)findRow("CUSTOMER_ID");
    TextView customerIdLabel = (TextView)customerIdRow.getRowView().findViewById(R.id.label);
    if (businessUser)
    {
      customerIdRow.getRowView().setVisibility(View.VISIBLE);
      // emailSelected decides whether RetrieveUserIdsTask sends this value as a tax number or as
      // an email.
      emailTaxRow.setEmailSelected(false);
      accountNumberRow.getRowView().setVisibility(View.GONE);
      // setFilters replaces the earlier filter list, so the 32 limit replaces the 8 limit from the
      // other branch and from updateAccountTypeFields.
      customerIdRow.getValueView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
      customerIdRow.getValueView().setInputType(InputType.TYPE_CLASS_TEXT);
      customerIdLabel.setText("Security code");
      customerIdRow.getValueView().setHint(R.string.hint_forget_user_id_password);
    }
    else
    {
      customerIdRow.getRowView().setVisibility(View.GONE);
      emailTaxRow.setEmailSelected(true);
      accountNumberRow.getRowView().setVisibility(View.VISIBLE);
      customerIdRow.getValueView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
      customerIdRow.getValueView().setInputType(InputType.TYPE_CLASS_NUMBER);
      customerIdLabel.setText("Customer ID number");
      customerIdRow.getValueView().setHint(R.string.hint_account_type_number);
    }
    // Both branches end enabled, which undoes the disabled state that the account number watcher
    // may have set.
    customerIdRow.getValueView().setEnabled(true);
    customerIdLabel.setEnabled(true);
  }

  private void updateAccountTypeFields(int position)
  {
    // Sets up the account number and customer id rows for the chosen account type. Position 1
    // shows the customer id and limits the account number to 9 characters; every other position
    // hides the customer id and allows 23.
    EditTextDetailRow accountNumberRow = (EditTextDetailRow)findRow("ACCOUNT_TYPE_NUMBER");
    EditText accountNumberText = accountNumberRow.getValueView();
    // The phone class keeps a digit keypad.
    accountNumberText.setRawInputType(InputType.TYPE_CLASS_PHONE);
    // Removing the previous watcher first keeps at most one watcher on the field, however often
    // the account type changes.
    if (this.customerIdWatcher != null)
      accountNumberText.removeTextChangedListener(this.customerIdWatcher);
    final EditTextDetailRow customerIdRow = (EditTextDetailRow)findRow("CUSTOMER_ID");
    final TextView customerIdLabel = (TextView)customerIdRow.getRowView().findViewById(R.id.label);
    if (position == 1)
    {
      customerIdRow.getRowView().setVisibility(View.VISIBLE);
      // The enabled state is taken from the saved field, so a recreated form keeps a customer id
      // that was already unlocked.
      customerIdRow.getValueView().setEnabled(this.customerIdNumberEnabled);
      customerIdLabel.setEnabled(false);
      customerIdLabel.setText("Customer ID number");
      accountNumberRow.withLabel(getString(R.string.forget_user_id_password_text_5));
      accountNumberRow.setLabelVisibility(View.VISIBLE);
      // 9 characters for the account number and 8 for the customer id apply only while position 1
      // is selected.
      accountNumberText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
      customerIdRow.getValueView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
      accountNumberText.addTextChangedListener(this.customerIdWatcher = new TextWatcher()
      {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
          // At 7 or more characters the customer id unlocks. Going back to 6 or fewer clears it
          // and locks it again, so no stale customer id is left behind a short account number.
          if (s.length() > 6)
          {
            customerIdRow.getValueView().setEnabled(true);
            ForgetUserIdPasswordFragment.this.customerIdNumberEnabled = true;
            customerIdLabel.setEnabled(true);
            return;
          }
          customerIdRow.getValueView().setText("");
          customerIdRow.getValueView().setEnabled(false);
          ForgetUserIdPasswordFragment.this.customerIdNumberEnabled = false;
          customerIdLabel.setEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
      });
    }
    else
    {
      accountNumberRow.setLabelVisibility(View.GONE);
      customerIdRow.getRowView().setVisibility(View.GONE);
      accountNumberText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(23) });
    }
    // Clears error styling from earlier validation, since the fields it referred to may have
    // changed.
    clearErrors();
  }

  // reselected is true when the same identification type was selected again, so entered values are kept
  private void updateFieldVisibility(boolean reselected)
  {
    // Chooses one of three layouts. Business users see only the email/tax row. TIN swaps the
    // SSN/DOB row for the email/tax row and keeps the account rows. Every other type, DOB
    // included, shows the SSN/DOB row and the account rows and hides email/tax.
    SsnDobDetailRow localSsnDobDetailRow = (SsnDobDetailRow)findRow("SSN_NUMBER");
    EmailTaxDetailRow localEmailTaxDetailRow = (EmailTaxDetailRow)findRow("EMAIL_TAX_VALUE");
    JPSpinnerDetailRow localJPSpinnerDetailRow = (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
    SingleValueDetailRow localSingleValueDetailRow = (SingleValueDetailRow)findRow("ACCOUNT_TYPE_DESCRIPTOR");
    // The isDob check comes first in both branches below, so a DOB type always takes the default
    // layout.
    boolean isBusinessUser = "AUTH_BUS_USER".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean isTin = "TIN".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean isDob = "DOB".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean emailOnly = false;
    // A new identification type clears all four entered values so that none carries over to fields
    // with a different meaning.
    if (!reselected)
    {
      ((EditTextDetailRow)findRow("ACCOUNT_TYPE_NUMBER")).getValueView().setText("");
      ((EditTextDetailRow)findRow("CUSTOMER_ID")).getValueView().setText("");
      localSsnDobDetailRow.getActiveEditText().setText("");
      localEmailTaxDetailRow.getActiveEditText().setText("");
    }
    if ((!isDob) && (isBusinessUser))
    {
      showEmailOnlyFields();
      emailOnly = true;
    }
    else if ((!isDob) && (isTin))
    {
      localSsnDobDetailRow.getRowView().setVisibility(View.GONE);
      localJPSpinnerDetailRow.getRowView().setVisibility(View.VISIBLE);
      localSingleValueDetailRow.getRowView().setVisibility(View.VISIBLE);
      localEmailTaxDetailRow.getRowView().setVisibility(View.VISIBLE);
    }
    else
    {
      localSsnDobDetailRow.getRowView().setVisibility(View.VISIBLE);
      localJPSpinnerDetailRow.getRowView().setVisibility(View.VISIBLE);
      localSingleValueDetailRow.getRowView().setVisibility(View.VISIBLE);
      localEmailTaxDetailRow.getRowView().setVisibility(View.GONE);
    }
    // The customer id and email/tax settings are applied only on a new choice; a reselection keeps
    // the current ones.
    if (!reselected)
      updateCustomerIdFields(emailOnly);
    if (!emailOnly)
    {
      JPSpinnerDetailRow localJPSpinnerDetailRow2 = (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
      // A reselection puts the account spinner back on the stored position without animation; a
      // new identification type resets it.
      if (reselected)
      {
        int position = this.selectedAccountTypePosition;
        if (position < 0)
          localJPSpinnerDetailRow2.spinner.setSelection(localJPSpinnerDetailRow2.spinner.getCount());
        else
          localJPSpinnerDetailRow2.spinner.setSelection(position, false);
      }
      else
      {
        localJPSpinnerDetailRow2.reset();
      }
      super.clearErrors();
    }
  }

  /**
   * Hides the SSN/DOB row, the account type title and the account type spinner, and shows the
   * email/tax row. The account number and customer id rows are left to updateCustomerIdFields.
   */
  private void showEmailOnlyFields()
  {
    SsnDobDetailRow localSsnDobDetailRow = (SsnDobDetailRow)findRow("SSN_NUMBER");
    EmailTaxDetailRow localEmailTaxDetailRow = (EmailTaxDetailRow)findRow("EMAIL_TAX_VALUE");
    JPSpinnerDetailRow localJPSpinnerDetailRow = (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
    SingleValueDetailRow localSingleValueDetailRow = (SingleValueDetailRow)findRow("ACCOUNT_TYPE_DESCRIPTOR");
    localSsnDobDetailRow.getRowView().setVisibility(View.GONE);
    localJPSpinnerDetailRow.getRowView().setVisibility(View.GONE);
    localSingleValueDetailRow.getRowView().setVisibility(View.GONE);
    localEmailTaxDetailRow.getRowView().setVisibility(View.VISIBLE);
  }

  private void styleSpinnerArrow(JPSpinnerDetailRow spinnerRow)
  {
    // The spinner's item text view is looked up by id, and nothing is changed when the row has no
    // such view.
    TextView label = (TextView)spinnerRow.getRowView().findViewById(R.id.forget_user_id_password_text_view);
    if (label != null)
    {
      ViewGroup.LayoutParams layoutParams = label.getLayoutParams();
      // Wrapping the content puts the arrow drawable right after the text instead of at the far
      // edge.
      layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      label.setLayoutParams(layoutParams);
      label.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.small_padding));
      label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_detail_view, 0);
    }
  }

  @Override
  public final void onDateSelected(int year, int month, int dayOfMonth)
  {
    // The calendar starts at the current time, and only year, month and day are replaced; month is
    // zero-based, as in java.util.Calendar.
    GregorianCalendar date = new GregorianCalendar();
    date.set(year, month, dayOfMonth);
    ((SsnDobUserIdPasswordDetailRow)this.detailView.getRowById("SSN_NUMBER")).getDobEditText().setText(StringUtil.formatDate(date));
    // Kept so that the next picker opens on this date.
    this.calendar = date;
  }

  @Override
  public final void onToggleChanged(boolean isSsn)
  {
    // Swaps the identification labels and codes to the set for this toggle state. The spinner's
    // selected position then indexes the new code array.
    this.useSecondLabels = isSsn;
    setupSpinners(this.useSecondLabels);
    if (!isSsn)
      hideKeyboard();
  }

  /**
   * Runs the user id lookup while a cancelable please-wait task is shown. runInBackground builds
   * the request from the fragment's rows, and deliverResult routes the response.
   */
  public static class RetrieveUserIdsTask extends CancelablePleaseWaitFragmentTask
  {
    @Override
    protected final Serializable runInBackground(Object... params)
    {
      JPServiceRegistry localJPServiceRegistry = CoreUtil.getServiceRegistry();
      Context localContext = ChaseApplication.getInstance().getApplicationContext();
      ChaseApplication localChaseApplication1 = ChaseApplication.getInstance();
      // The lookup service is created once and kept in the service registry for later calls.
      if (localJPServiceRegistry.findCustomerUserIdService == null)
        localJPServiceRegistry.findCustomerUserIdService = new FindCustomerUserIdService(localContext, localChaseApplication1);
      FindCustomerUserIdService localFindCustomerUserIdService = localJPServiceRegistry.findCustomerUserIdService;
      ChaseApplication localChaseApplication = ChaseApplication.getInstance();
      // The session, all cookies and the current customer transaction are cleared before the
      // request, so it is sent without state from an earlier session.
      localChaseApplication.setSession((Session)null);
      localChaseApplication.cookieManager.getCookieStore().removeAll();
      CustomerTransactionManager.endTransaction();
      ForgetUserIdPasswordFragment localForgetUserIdPasswordFragment = (ForgetUserIdPasswordFragment)fragment;
      JPSpinnerDetailRow accountTypeRow = (JPSpinnerDetailRow)localForgetUserIdPasswordFragment.findRow("CHASE_ACCOUNT_TYPE");
      JPSpinnerDetailRow identificationTypeRow = (JPSpinnerDetailRow)localForgetUserIdPasswordFragment.findRow("IDENTIFICATION_TYPE");
      FindCustomerRequestData requestData = new FindCustomerRequestData();
      String identificationType = localForgetUserIdPasswordFragment.identificationTypeCodes[identificationTypeRow.getSelectedPosition()];
      // The typed date is reduced to digits and then turned into an ISO date.
      if ((identificationType != null) && (identificationType.contentEquals("DOB")))
        requestData.setDateOfBirth(StringUtil.toIsoDate(StringUtil.stripNonDigits(((SsnDobUserIdPasswordDetailRow)localForgetUserIdPasswordFragment.findRow("SSN_NUMBER")).getDobEditText().getText().toString())));
      // The SSN is sent only while the toggle is checked, with dashes removed: "111-22-3333"
      // becomes "111223333".
      if (((SsnDobUserIdPasswordDetailRow)localForgetUserIdPasswordFragment.findRow("SSN_NUMBER")).isToggleChecked())
        requestData.setSocialSecurityNumber(localForgetUserIdPasswordFragment.findRow("SSN_NUMBER").getStringValue().replaceAll("-", ""));
      requestData.setIdentificationType(localForgetUserIdPasswordFragment.identificationTypeCodes[identificationTypeRow.getSelectedPosition()]);
      requestData.setAccountTypeCodes(localForgetUserIdPasswordFragment.accountTypeCodes[accountTypeRow.getSelectedPosition()]);
      requestData.setAccountNumber(localForgetUserIdPasswordFragment.findRow("ACCOUNT_TYPE_NUMBER").getStringValue());
      // The CUSTOMER_ID row serves two fields: it is sent as the security code for business users
      // and as the customer id for the "COMM_LOAN" account type.
      if ("AUTH_BUS_USER".equalsIgnoreCase(localForgetUserIdPasswordFragment.identificationTypeCodes[localForgetUserIdPasswordFragment.getIdentificationTypeRow().getSelectedPosition()]))
        requestData.setSecurityCode(localForgetUserIdPasswordFragment.findRow("CUSTOMER_ID").getStringValue());
      if ("COMM_LOAN".equalsIgnoreCase(localForgetUserIdPasswordFragment.accountTypeCodes[localForgetUserIdPasswordFragment.getChaseAccountTypeRow().getSelectedPosition()]))
        requestData.setCustomerId(localForgetUserIdPasswordFragment.findRow("CUSTOMER_ID").getStringValue());
      // When emailSelected is true the value is sent as a tax number with dashes removed;
      // otherwise as an email. updateCustomerIdFields sets it to false for business users, so
      // their value goes out as an email.
      if (((EmailTaxDetailRow)localForgetUserIdPasswordFragment.findRow("EMAIL_TAX_VALUE")).emailSelected)
        requestData.setTaxNumber(localForgetUserIdPasswordFragment.findRow("EMAIL_TAX_VALUE").getStringValue().replaceAll("-", ""));
      else
        requestData.setEmail(localForgetUserIdPasswordFragment.findRow("EMAIL_TAX_VALUE").getStringValue());
      // The service response is returned as the task result and reaches deliverResult.
      return localFindCustomerUserIdService.findCustomerUserId(requestData);
    }

    @Override
    protected final void deliverResult(Object result)
    {
      // A null response shows the unable-to-connect dialog, and a response with errors shows the
      // error list. Only a clean response hands its users to the mediator.
      FindCustomerUserIdResponse response = (FindCustomerUserIdResponse)result;
      if (response == null)
      {
        UiHelper.showUnableToConnectFinishDialog(fragment.getActivity());
        return;
      }
      if (response.hasErrors())
      {
        List<IServiceError> errors = response.getErrorMessages();
        UiHelper.showErrorListDialog(fragment.getActivity(), errors);
        return;
      }
      ((ForgetUserIdPasswordFragment)fragment).mediator.setUsers(response.getUsers());
    }
  }
}
