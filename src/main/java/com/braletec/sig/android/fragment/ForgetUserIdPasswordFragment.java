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
 * Screen for recovering a user ID. The identification type spinner decides which rows are shown,
 * the rows are checked in a fixed order, and the lookup runs in RetrieveUserIdsTask. A mediator
 * must be supplied before onActivityCreated.
 */
@ScreenDetail(values = "sha-1/enter")
public class ForgetUserIdPasswordFragment extends JPFragment
  implements DatePickerFragment.DateSetListener, SsnDobDetailRow.IToggleChangeListener
{
  /**
   * Holds the selected identification type code, not its position. It is read back into userType,
   * which onResume compares with "AUTH_BUS_USER".
   */
  private static String ID_TYPE_KEY = "SELECT_IDENTIFICATION_TYPE_BUNDLE_KEY";
  private GregorianCalendar calendar;
  DetailView detailView;
  public IMediatorForgetUserId mediator;
  String[] identificationTypeCodes;
  String[] accountTypeCodes;
  private View rootView;
  private ArrayList<AbstractDetailRow> detailRows;
  private JPSimpleSpinnerAdapter accountTypeAdapter;
  private JPSimpleSpinnerAdapter identificationTypeAdapter;
  /**
   * The save and restore sites spell this text out literally, so a change here must be made there
   * as well.
   */
  private final String ID_TYPE_POSITION_KEY = "SELECTED_POSITION_OF_IDENTIFICATION_SPINNER";
  /**
   * Starting at 0 means the spinner's first callback for position 0 counts as a reselection, so
   * field values are kept.
   */
  private int selectedIdentificationPosition = 0;
  private int selectedAccountTypePosition = 0;
  /**
   * Chooses which label and code array pair the identification spinner uses. The SSN/DOB toggle
   * sets it.
   */
  private boolean useSecondLabels = true;
  private String userType = null;
  /**
   * Set by the account number watcher and saved across recreation, so the customer ID field comes
   * back with the same enabled state.
   */
  private boolean customerIdNumberEnabled = false;
  private String CUSTOMER_ID_NUMBER_ENABLED_KEY = "IS_CUSTOMER_ID_NUMBER_ENABLED";
  private TextWatcher customerIdWatcher;

  private View.OnClickListener dateClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramView)
    {
      BehaviorAnalyticsAspect.getInstance();
      BehaviorAnalyticsAspect.trackViewClick(paramView);
      DatePickerFragment localDatePickerFragment;
      // Reopens the picker at the last chosen date when there is one.
      if (ForgetUserIdPasswordFragment.this.calendar != null)
        localDatePickerFragment = DatePickerFragment.newInstance(ForgetUserIdPasswordFragment.this.calendar);
      else
        localDatePickerFragment = DatePickerFragment.newInstance();
      // The picker reports back to onDateSelected on this fragment, with request code 1.
      localDatePickerFragment.setTargetFragment(ForgetUserIdPasswordFragment.this, 1);
      localDatePickerFragment.show(ForgetUserIdPasswordFragment.this.getActivity().getSupportFragmentManager(), "datePicker");
    }
  };

  private final AdapterView.OnItemSelectedListener identificationTypeListener = new AdapterView.OnItemSelectedListener()
  {
    @Override
    public void onNothingSelected(AdapterView<?> paramAdapterView)
    {
    }

    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      boolean bool = false;
      // The spinner also calls this when the view is laid out and when setSelection runs. A
      // position equal to the stored one, including one restored from saved state, is treated as a
      // reselection, and entered values are kept.
      if (paramInt == ForgetUserIdPasswordFragment.this.selectedIdentificationPosition)
        bool = true;
      else
      {
        ForgetUserIdPasswordFragment.this.selectedIdentificationPosition = paramInt;
        ForgetUserIdPasswordFragment.this.userType = null;
      }
      String[] arrayOfString;
      // The label array must be the one setupSpinners gave the adapter. Otherwise the position
      // indexes the wrong list.
      if (ForgetUserIdPasswordFragment.this.useSecondLabels)
        arrayOfString = ForgetUserIdPasswordFragment.this.getResources().getStringArray(2131296264);
      else
        arrayOfString = ForgetUserIdPasswordFragment.this.getResources().getStringArray(2131296263);
      if (paramView != null)
        paramView.setContentDescription(ForgetUserIdPasswordFragment.this.getString(2131232135) + arrayOfString[paramInt]);
      SsnDobDetailRow localSsnDobDetailRow = (SsnDobDetailRow)ForgetUserIdPasswordFragment.this.detailView.getRowById("SSN_NUMBER");
      EmailTaxDetailRow localEmailTaxDetailRow = (EmailTaxDetailRow)ForgetUserIdPasswordFragment.this.detailView.getRowById("EMAIL_TAX_VALUE");
      // Both rows get the same hint because updateFieldVisibility shows only one of them at a
      // time.
      String str = String.format(ForgetUserIdPasswordFragment.this.getString(2131232132), arrayOfString[paramInt]);
      localSsnDobDetailRow.getActiveEditText().setHint(str);
      localEmailTaxDetailRow.getActiveEditText().setHint(str);
      ForgetUserIdPasswordFragment.this.updateFieldVisibility(bool);
    }
  };

  private final AdapterView.OnItemSelectedListener accountTypeListener = new AdapterView.OnItemSelectedListener()
  {
    @Override
    public void onNothingSelected(AdapterView<?> paramAdapterView)
    {
    }

    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      // Stored so updateFieldVisibility can put it back when the identification type is
      // reselected.
      ForgetUserIdPasswordFragment.this.selectedAccountTypePosition = paramInt;
      String[] arrayOfString = ForgetUserIdPasswordFragment.this.getResources().getStringArray(2131296259);
      if (paramView != null)
        paramView.setContentDescription(ForgetUserIdPasswordFragment.this.getString(2131232125) + arrayOfString[paramInt]);
      // Position 1 gets the customer ID handling in updateAccountTypeFields.
      ForgetUserIdPasswordFragment.this.updateAccountTypeFields(paramInt);
    }
  };

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // On first creation the mediator comes from the host, not from this bundle.
    if (paramBundle != null)
      this.mediator = ((IMediatorForgetUserId)paramBundle.getParcelable("mediator"));
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(2130968755, paramViewGroup, false);
    View localView = this.rootView;
    BehaviorAnalyticsAspect.getInstance();
    BehaviorAnalyticsAspect.trackViewTree(localView);
    return localView;
  }

  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    if (this.mediator == null)
      throw new RuntimeException(getClass().getName() + " must set Mediator");
    this.mediator.setActivity(getActivity());
    this.detailView = ((DetailView)this.rootView.findViewById(2131690039));
    this.detailRows = new ArrayList<>();
    AbstractDetailRow[] headerRows = new AbstractDetailRow[2];
    headerRows[0] = new SingleValueDetailRow(getString(2131232136), ((JPActivity)getActivity()).customFontFactory);
    AbstractDetailRow identificationTypeRow;
    // A row the view already holds is reused, so it keeps its listener and state. Otherwise a new
    // one is built.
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
    // setRows puts the header rows first and addRows appends the rest. This order is the order on
    // screen.
    this.detailView.setRows(headerRows);
    ArrayList<AbstractDetailRow> localArrayList = new ArrayList<>();
    localArrayList.add(this.detailView.getRowById("SSN_NUMBER") == null
        ? new SsnDobUserIdPasswordDetailRow("", "", this.dateClickListener, this).withId("SSN_NUMBER")
        : this.detailView.getRowById("SSN_NUMBER"));
    // Starts hidden. It is shown for TIN and AUTH_BUS_USER.
    localArrayList.add(this.detailView.getRowById("EMAIL_TAX_VALUE") == null
        ? ((EmailTaxDetailRow)((EmailTaxDetailRow)new EmailTaxDetailRow("", "").withId("EMAIL_TAX_VALUE")).hideIf(true)).isRequired()
        : this.detailView.getRowById("EMAIL_TAX_VALUE"));
    localArrayList.add(this.detailView.getRowById("ACCOUNT_TYPE_DESCRIPTOR") == null
        ? new SingleValueDetailRow(getString(2131231983), ((JPActivity)getActivity()).customFontFactory).withId("ACCOUNT_TYPE_DESCRIPTOR")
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
    localArrayList.add(accountTypeRow);
    AbstractDetailRow accountNumberRow;
    if (this.detailView.getRowById("ACCOUNT_TYPE_NUMBER") == null)
    {
      EditTextDetailRow localEditTextDetailRow = (EditTextDetailRow)((EditTextDetailRow)new EditTextDetailRow("").withId("ACCOUNT_TYPE_NUMBER")).withHint(2131232131);
      // Matches the 23-character filter that updateAccountTypeFields applies to account types
      // other than position 1.
      localEditTextDetailRow.maxLength = 23;
      accountNumberRow = ((EditTextDetailRow)localEditTextDetailRow.withFormat(1).isRequired()).withHiddenLabel(true);
    }
    else
    {
      accountNumberRow = this.detailView.getRowById("ACCOUNT_TYPE_NUMBER");
    }
    localArrayList.add(accountNumberRow);
    // Starts hidden. For AUTH_BUS_USER this row is reused as the security code field.
    localArrayList.add(this.detailView.getRowById("CUSTOMER_ID") == null
        ? ((EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)new EditTextDetailRow("").withId("CUSTOMER_ID")).withFormat(1).withHint(2131232131)).isRequired()).hideIf(true)).withLabelColor(2131624056)
        : this.detailView.getRowById("CUSTOMER_ID"));
    this.detailRows.addAll(localArrayList);
    AbstractDetailRow[] arrayOfAbstractDetailRow = new AbstractDetailRow[this.detailRows.size()];
    this.detailView.addRows(this.detailRows.toArray(arrayOfAbstractDetailRow));
    // Must follow addRows, because findRow only sees rows that have already been added.
    setupSpinners(this.useSecondLabels);
    getActivity().setTitle(2131232138);
    View.OnClickListener local1 = new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(paramView);
        // The keyboard is hidden before validation so it does not cover the error dialog.
        ForgetUserIdPasswordFragment.this.hideKeyboard();
        if (ForgetUserIdPasswordFragment.this.validateSubmission())
          ForgetUserIdPasswordFragment.this.executeTask(ForgetUserIdPasswordFragment.RetrieveUserIdsTask.class, new Object[0]);
      }
    };
    this.rootView.findViewById(2131690041).setOnClickListener(local1);
    View.OnClickListener local2 = new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(paramView);
        // Passed to the mediator with no validation.
        ForgetUserIdPasswordFragment.this.mediator.onContinue();
      }
    };
    this.rootView.findViewById(2131690040).setOnClickListener(local2);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // userType is only set from saved state. After restore the identification listener sees a
    // reselection and skips updateCustomerIdFields, so the business user layout is applied again
    // here.
    if ((StringUtil.isNotEmpty(this.userType)) && (this.userType.equalsIgnoreCase("AUTH_BUS_USER")))
    {
      showEmailOnlyFields();
      updateCustomerIdFields(true);
    }
  }

  @Override
  public void onViewStateRestored(Bundle paramBundle)
  {
    super.onViewStateRestored(paramBundle);
    if (paramBundle != null)
    {
      this.userType = paramBundle.getString(ID_TYPE_KEY);
      this.customerIdNumberEnabled = paramBundle.getBoolean(this.CUSTOMER_ID_NUMBER_ENABLED_KEY, false);
      this.selectedIdentificationPosition = paramBundle.getInt("SELECTED_POSITION_OF_IDENTIFICATION_SPINNER");
      JPSpinnerDetailRow localJPSpinnerDetailRow = (JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE");
      int position = this.selectedIdentificationPosition;
      if (position < 0)
      {
        localJPSpinnerDetailRow.spinner.setSelection(localJPSpinnerDetailRow.spinner.getCount());
        return;
      }
      // The restored position matches selectedIdentificationPosition, so the listener that follows
      // keeps the entered values.
      localJPSpinnerDetailRow.spinner.setSelection(position, false);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    // findRow returns null before any rows exist. In that case the type and position are not
    // saved.
    if ((JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE") != null)
    {
      String str = this.identificationTypeCodes[((JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE")).getSelectedPosition()];
      paramBundle.putString(ID_TYPE_KEY, str);
      paramBundle.putInt("SELECTED_POSITION_OF_IDENTIFICATION_SPINNER", this.selectedIdentificationPosition);
    }
    paramBundle.putBoolean(this.CUSTOMER_ID_NUMBER_ENABLED_KEY, this.customerIdNumberEnabled);
    // The mediator must be Parcelable, because onCreate reads it back with getParcelable.
    paramBundle.putParcelable("mediator", this.mediator);
  }

  /**
   * The identification adapter is rebuilt on every call so the toggle can swap its labels. The
   * account type adapter is built once and reused.
   */
  private void setupSpinners(boolean paramBoolean)
  {
    String[] arrayOfString1;
    if (paramBoolean)
    {
      arrayOfString1 = getResources().getStringArray(2131296264);
      this.identificationTypeCodes = getResources().getStringArray(2131296262);
    }
    else
    {
      arrayOfString1 = getResources().getStringArray(2131296263);
      this.identificationTypeCodes = getResources().getStringArray(2131296261);
    }
    JPSpinnerDetailRow localJPSpinnerDetailRow1 = (JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE");
    this.identificationTypeAdapter = createSpinnerAdapter(arrayOfString1, this.identificationTypeCodes);
    localJPSpinnerDetailRow1.setAdapter(this.identificationTypeAdapter);
    String[] arrayOfString2 = getResources().getStringArray(2131296259);
    this.accountTypeCodes = getResources().getStringArray(2131296258);
    JPSpinnerDetailRow localJPSpinnerDetailRow2 = (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
    if (this.accountTypeAdapter == null)
      this.accountTypeAdapter = createSpinnerAdapter(arrayOfString2, this.accountTypeCodes);
    localJPSpinnerDetailRow2.setAdapter(this.accountTypeAdapter);
  }

  /**
   * Builds one map per item: "name" is the text shown, "code" is carried along. Codes are indexed
   * by label position, so a code array shorter than the label array throws.
   */
  private JPSimpleSpinnerAdapter createSpinnerAdapter(String[] paramArrayOfString1, String[] paramArrayOfString2)
  {
    String[] arrayOfString = { "name" };
    int[] arrayOfInt = { 2131689651 };
    ArrayList localArrayList = new ArrayList();
    for (int i = 0; i < paramArrayOfString1.length; i++)
    {
      Map localMap = new HashMap();
      localMap.put("name", paramArrayOfString1[i]);
      localMap.put("code", paramArrayOfString2[i]);
      localArrayList.add(localMap);
    }
    return new JPSimpleSpinnerAdapter(getActivity(), localArrayList, 2130968786, arrayOfString, arrayOfInt);
  }

  // Looks up a row by id; null when the view has no rows yet or the id is unknown.
  private AbstractDetailRow findRow(String id)
  {
    int index = this.detailView.indexOfRow(id);
    return this.detailView.rows != null && index >= 0 ? this.detailView.getFlatRows()[index] : null;
  }

  final JPSpinnerDetailRow getIdentificationTypeRow()
  {
    return (JPSpinnerDetailRow)findRow("IDENTIFICATION_TYPE");
  }

  final JPSpinnerDetailRow getChaseAccountTypeRow()
  {
    return (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
  }

  /**
   * Checks run in order and each runs only while still valid. The dialog shows the message of the
   * first check that failed.
   */
  private boolean validateSubmission()
  {
    boolean valid = true;
    super.clearErrors();
    String str = null;
    // The same code array indexes the request in RetrieveUserIdsTask, so validation and submission
    // agree on the type.
    boolean bool1 = "AUTH_BUS_USER".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean bool2 = "SSN".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean bool3 = "TIN".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean bool4 = "DOB".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    if ((bool2) || (bool4))
    {
      if (!findRow("SSN_NUMBER").isValid())
      {
        // For SSN the row counts as an error only when the toggle is checked.
        if ((bool2) && (((SsnDobUserIdPasswordDetailRow)findRow("SSN_NUMBER")).isToggleChecked()))
        {
          str = getString(2131232000);
          styleSpinnerArrow(getIdentificationTypeRow());
          valid = false;
        }
        else if (bool4)
        {
          if (StringUtil.isEmpty(((SsnDobUserIdPasswordDetailRow)findRow("SSN_NUMBER")).getSsnEditText().getText().toString()))
          {
            str = getString(2131231991);
            styleSpinnerArrow(getIdentificationTypeRow());
            valid = false;
          }
          else
          {
            // For DOB, any non-empty text passes here even if the row reports invalid.
            valid = true;
          }
        }
      }
    }
    if ((valid) && (!getIdentificationTypeRow().hasValidSelection()))
    {
      valid = false;
      str = getString(2131232134);
    }
    // For business users the email is checked before the security code, held in the CUSTOMER_ID
    // row.
    if ((valid) && (bool1))
    {
      if (!findRow("EMAIL_TAX_VALUE").isValid())
      {
        valid = false;
        str = getString(2131231993);
        this.detailView.resetRowStyle(this.detailView.indexOfRow("EMAIL_TAX_VALUE"));
      }
      else if (!findRow("CUSTOMER_ID").isValid())
      {
        valid = false;
        str = getString(2131232139);
        this.detailView.resetRowStyle(this.detailView.indexOfRow("CUSTOMER_ID"));
      }
    }
    if ((valid) && (bool3))
    {
      if (!findRow("EMAIL_TAX_VALUE").isValid())
      {
        valid = false;
        str = getString(2131232141);
        styleSpinnerArrow(getIdentificationTypeRow());
      }
    }
    // The account number is checked only when an account type is picked and the user is not a
    // business user.
    if ((valid) && (getChaseAccountTypeRow().hasValidSelection()) && (!bool1))
    {
      if (!findRow("ACCOUNT_TYPE_NUMBER").isValid())
      {
        valid = false;
        styleSpinnerArrow(getChaseAccountTypeRow());
        str = getString(2131231989);
      }
      else if ("COMM_LOAN".equalsIgnoreCase(this.accountTypeCodes[getChaseAccountTypeRow().getSelectedPosition()]))
      {
        // The customer ID is required only for COMM_LOAN with an account number longer than 6
        // characters. This is the same length at which the watcher enables the field, so 7
        // characters require it and 6 do not.
        if ((findRow("ACCOUNT_TYPE_NUMBER").getStringValue().length() > 6) && (!findRow("CUSTOMER_ID").isValid()))
        {
          valid = false;
          this.detailView.resetRowStyle(this.detailView.indexOfRow("CUSTOMER_ID"));
          str = getString(2131232126);
        }
      }
    }
    if (!valid)
      UiHelper.showSimpleDialog(getActivity(), str);
    return valid;
  }

  /**
   * true gives business user mode: security code up to 32 characters as text input, with the
   * email/tax row in email mode. false gives customer ID up to 8 characters as number input, with
   * the row in tax mode.
   */
  private void updateCustomerIdFields(boolean paramBoolean)
  {
    EmailTaxDetailRow localEmailTaxDetailRow = (EmailTaxDetailRow)findRow("EMAIL_TAX_VALUE");
    EditTextDetailRow localEditTextDetailRow1 = (EditTextDetailRow)findRow("ACCOUNT_TYPE_NUMBER");
    EditTextDetailRow localEditTextDetailRow2 = (EditTextDetailRow)findRow("CUSTOMER_ID");
    TextView localTextView = (TextView)localEditTextDetailRow2.getRowView().findViewById(R.id.label);
    if (paramBoolean)
    {
      localEditTextDetailRow2.getRowView().setVisibility(View.VISIBLE);
      // emailSelected decides whether RetrieveUserIdsTask sends this value as a tax number or as
      // an email.
      localEmailTaxDetailRow.setEmailSelected(false);
      localEditTextDetailRow1.getRowView().setVisibility(View.GONE);
      localEditTextDetailRow2.getValueView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
      localEditTextDetailRow2.getValueView().setInputType(InputType.TYPE_CLASS_TEXT);
      localTextView.setText("Security code");
      localEditTextDetailRow2.getValueView().setHint(2131232133);
    }
    else
    {
      localEditTextDetailRow2.getRowView().setVisibility(View.GONE);
      localEmailTaxDetailRow.setEmailSelected(true);
      localEditTextDetailRow1.getRowView().setVisibility(View.VISIBLE);
      localEditTextDetailRow2.getValueView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
      localEditTextDetailRow2.getValueView().setInputType(InputType.TYPE_CLASS_NUMBER);
      localTextView.setText("Customer ID number");
      localEditTextDetailRow2.getValueView().setHint(2131232131);
    }
    // Always re-enabled here, which undoes the disabled state set in updateAccountTypeFields.
    localEditTextDetailRow2.getValueView().setEnabled(true);
    localTextView.setEnabled(true);
  }

  private void updateAccountTypeFields(int paramInt)
  {
    EditTextDetailRow localEditTextDetailRow1 = (EditTextDetailRow)findRow("ACCOUNT_TYPE_NUMBER");
    EditText localEditText = localEditTextDetailRow1.getValueView();
    // Input type 3 is the phone class, which keeps a digit keypad.
    localEditText.setRawInputType(3);
    if (this.customerIdWatcher != null)
      localEditText.removeTextChangedListener(this.customerIdWatcher);
    final EditTextDetailRow localEditTextDetailRow2 = (EditTextDetailRow)findRow("CUSTOMER_ID");
    final TextView localTextView = (TextView)localEditTextDetailRow2.getRowView().findViewById(R.id.label);
    // For position 1 the customer ID row is shown disabled until the account number exceeds 6
    // characters. The account number is limited to 9 characters.
    if (paramInt == 1)
    {
      localEditTextDetailRow2.getRowView().setVisibility(View.VISIBLE);
      localEditTextDetailRow2.getValueView().setEnabled(this.customerIdNumberEnabled);
      localTextView.setEnabled(false);
      localTextView.setText("Customer ID number");
      localEditTextDetailRow1.withLabel(getString(2131232137));
      localEditTextDetailRow1.setLabelVisibility(0);
      localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
      localEditTextDetailRow2.getValueView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
      localEditText.addTextChangedListener(this.customerIdWatcher = new TextWatcher()
      {
        @Override
        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
        {
        }

        @Override
        public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
        {
          // Over 6 characters enables the field. At 6 or fewer the field is cleared and disabled,
          // so a customer ID typed earlier is not kept. For example, deleting from 7 characters to
          // 6 empties it.
          if (paramCharSequence.length() > 6)
          {
            localEditTextDetailRow2.getValueView().setEnabled(true);
            ForgetUserIdPasswordFragment.this.customerIdNumberEnabled = true;
            localTextView.setEnabled(true);
            return;
          }
          localEditTextDetailRow2.getValueView().setText("");
          localEditTextDetailRow2.getValueView().setEnabled(false);
          ForgetUserIdPasswordFragment.this.customerIdNumberEnabled = false;
          localTextView.setEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable paramEditable)
        {
        }
      });
    }
    else
    {
      // Other account types hide the customer ID row and allow 23 characters, matching the row's
      // maxLength.
      localEditTextDetailRow1.setLabelVisibility(8);
      localEditTextDetailRow2.getRowView().setVisibility(View.GONE);
      localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(23) });
    }
    clearErrors();
  }

  // paramBoolean is true when the same identification type was selected again, so entered values are kept
  private void updateFieldVisibility(boolean paramBoolean)
  {
    SsnDobDetailRow localSsnDobDetailRow = (SsnDobDetailRow)findRow("SSN_NUMBER");
    EmailTaxDetailRow localEmailTaxDetailRow = (EmailTaxDetailRow)findRow("EMAIL_TAX_VALUE");
    JPSpinnerDetailRow localJPSpinnerDetailRow = (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
    SingleValueDetailRow localSingleValueDetailRow = (SingleValueDetailRow)findRow("ACCOUNT_TYPE_DESCRIPTOR");
    boolean bool1 = "AUTH_BUS_USER".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean bool2 = "TIN".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean bool3 = "DOB".equalsIgnoreCase(this.identificationTypeCodes[getIdentificationTypeRow().getSelectedPosition()]);
    boolean bool4 = false;
    // Values are cleared only when the type really changed.
    if (!paramBoolean)
    {
      ((EditTextDetailRow)findRow("ACCOUNT_TYPE_NUMBER")).getValueView().setText("");
      ((EditTextDetailRow)findRow("CUSTOMER_ID")).getValueView().setText("");
      localSsnDobDetailRow.getActiveEditText().setText("");
      localEmailTaxDetailRow.getActiveEditText().setText("");
    }
    // Business user shows only email. TIN shows email/tax together with the account rows. SSN, DOB
    // and any other type show the SSN/DOB row.
    if ((!bool3) && (bool1))
    {
      showEmailOnlyFields();
      bool4 = true;
    }
    else if ((!bool3) && (bool2))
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
    // Skipped on reselection because it resets filters, input type and tax mode. onResume covers
    // restore for business users.
    if (!paramBoolean)
      updateCustomerIdFields(bool4);
    // The account type row is restored on reselection and reset on a real change. Business users
    // have no account type row, so this is skipped for them.
    if (!bool4)
    {
      JPSpinnerDetailRow localJPSpinnerDetailRow2 = (JPSpinnerDetailRow)findRow("CHASE_ACCOUNT_TYPE");
      if (paramBoolean)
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

  private void styleSpinnerArrow(JPSpinnerDetailRow paramJPSpinnerDetailRow)
  {
    // This is the same view id the spinner adapter binds "name" to.
    TextView localTextView = (TextView)paramJPSpinnerDetailRow.getRowView().findViewById(2131689651);
    if (localTextView != null)
    {
      ViewGroup.LayoutParams localLayoutParams = localTextView.getLayoutParams();
      // Wrapping the content puts the arrow drawable right after the text instead of at the far
      // edge.
      localLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      localTextView.setLayoutParams(localLayoutParams);
      localTextView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.small_padding));
      localTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2130837763, 0);
    }
  }

  @Override
  public final void onDateSelected(int paramInt1, int paramInt2, int paramInt3)
  {
    // Calendar.set takes year, month and day of month, with months counting from 0. The time of
    // day stays at the current time.
    GregorianCalendar localGregorianCalendar = new GregorianCalendar();
    localGregorianCalendar.set(paramInt1, paramInt2, paramInt3);
    ((SsnDobUserIdPasswordDetailRow)this.detailView.getRowById("SSN_NUMBER")).getSsnEditText().setText(StringUtil.formatDate(localGregorianCalendar));
    // Kept so the next picker opens at this date.
    this.calendar = localGregorianCalendar;
  }

  @Override
  public final void onToggleChanged(boolean paramBoolean)
  {
    // Swaps the identification labels and codes. The selected position now indexes the new code
    // array.
    this.useSecondLabels = paramBoolean;
    setupSpinners(this.useSecondLabels);
    if (!paramBoolean)
      hideKeyboard();
  }

  /**
   * Runs the lookup off the UI thread and hands the users found to the mediator.
   */
  public static class RetrieveUserIdsTask extends CancelablePleaseWaitFragmentTask
  {
    @Override
    protected final Serializable runInBackground(Object... paramArrayOfObject)
    {
      JPServiceRegistry localJPServiceRegistry = CoreUtil.getServiceRegistry();
      Context localContext = ChaseApplication.getInstance2().getApplicationContext();
      ChaseApplication localChaseApplication1 = ChaseApplication.getInstance2();
      // The service is created on first use and cached in the registry.
      if (localJPServiceRegistry.findCustomerUserIdService == null)
        localJPServiceRegistry.findCustomerUserIdService = new FindCustomerUserIdService(localContext, localChaseApplication1);
      FindCustomerUserIdService localFindCustomerUserIdService = localJPServiceRegistry.findCustomerUserIdService;
      ChaseApplication localChaseApplication = ChaseApplication.getInstance2();
      // Any session, cookies and open transaction are dropped before the lookup, so the request
      // goes out without a logged-in session.
      localChaseApplication.setSession((Session)null);
      localChaseApplication.cookieManager.getCookieStore().removeAll();
      CustomerTransactionManager.endTransaction();
      ForgetUserIdPasswordFragment localForgetUserIdPasswordFragment = (ForgetUserIdPasswordFragment)fragment;
      JPSpinnerDetailRow localJPSpinnerDetailRow1 = (JPSpinnerDetailRow)localForgetUserIdPasswordFragment.findRow("CHASE_ACCOUNT_TYPE");
      JPSpinnerDetailRow localJPSpinnerDetailRow2 = (JPSpinnerDetailRow)localForgetUserIdPasswordFragment.findRow("IDENTIFICATION_TYPE");
      FindCustomerRequestData localFindCustomerRequestData = new FindCustomerRequestData();
      String str = localForgetUserIdPasswordFragment.identificationTypeCodes[localJPSpinnerDetailRow2.getSelectedPosition()];
      // Digits are stripped first, then the value is converted to an ISO date.
      if ((str != null) && (str.contentEquals("DOB")))
        localFindCustomerRequestData.setDateOfBirth(StringUtil.toIsoDate(StringUtil.stripNonDigits(((SsnDobUserIdPasswordDetailRow)localForgetUserIdPasswordFragment.findRow("SSN_NUMBER")).getSsnEditText().getText().toString())));
      // The SSN is sent only when the toggle is checked, with hyphens removed, so "123-45-6789"
      // becomes "123456789".
      if (((SsnDobUserIdPasswordDetailRow)localForgetUserIdPasswordFragment.findRow("SSN_NUMBER")).isToggleChecked())
        localFindCustomerRequestData.setSocialSecurityNumber(localForgetUserIdPasswordFragment.findRow("SSN_NUMBER").getStringValue().replaceAll("-", ""));
      localFindCustomerRequestData.setIdentificationType(localForgetUserIdPasswordFragment.identificationTypeCodes[localJPSpinnerDetailRow2.getSelectedPosition()]);
      localFindCustomerRequestData.setAccountTypeCodes(localForgetUserIdPasswordFragment.accountTypeCodes[localJPSpinnerDetailRow1.getSelectedPosition()]);
      // The account number is always sent, even when its row is hidden.
      localFindCustomerRequestData.setAccountNumber(localForgetUserIdPasswordFragment.findRow("ACCOUNT_TYPE_NUMBER").getStringValue());
      // The CUSTOMER_ID row is sent as the security code for business users and as the customer ID
      // for COMM_LOAN. If both conditions hold, both fields are set.
      if ("AUTH_BUS_USER".equalsIgnoreCase(localForgetUserIdPasswordFragment.identificationTypeCodes[localForgetUserIdPasswordFragment.getIdentificationTypeRow().getSelectedPosition()]))
        localFindCustomerRequestData.setSecurityCode(localForgetUserIdPasswordFragment.findRow("CUSTOMER_ID").getStringValue());
      if ("COMM_LOAN".equalsIgnoreCase(localForgetUserIdPasswordFragment.accountTypeCodes[localForgetUserIdPasswordFragment.getChaseAccountTypeRow().getSelectedPosition()]))
        localFindCustomerRequestData.setCustomerId(localForgetUserIdPasswordFragment.findRow("CUSTOMER_ID").getStringValue());
      // Hyphens are stripped from a tax number. An email is sent as typed.
      if (((EmailTaxDetailRow)localForgetUserIdPasswordFragment.findRow("EMAIL_TAX_VALUE")).emailSelected)
        localFindCustomerRequestData.setTaxNumber(localForgetUserIdPasswordFragment.findRow("EMAIL_TAX_VALUE").getStringValue().replaceAll("-", ""));
      else
        localFindCustomerRequestData.setEmail(localForgetUserIdPasswordFragment.findRow("EMAIL_TAX_VALUE").getStringValue());
      return localFindCustomerUserIdService.findCustomerUserId(localFindCustomerRequestData);
    }

    @Override
    protected final void deliverResult(Object paramObject)
    {
      FindCustomerUserIdResponse localFindCustomerUserIdResponse = (FindCustomerUserIdResponse)paramObject;
      // A null response is reported as a connection failure.
      if (localFindCustomerUserIdResponse == null)
      {
        UiHelper.showUnableToConnectFinishDialog(((ForgetUserIdPasswordFragment)fragment).getActivity());
        return;
      }
      if (localFindCustomerUserIdResponse.hasErrors())
      {
        List<IServiceError> localList = localFindCustomerUserIdResponse.getErrorMessages();
        UiHelper.showErrorListDialog(((ForgetUserIdPasswordFragment)fragment).getActivity(), localList);
        return;
      }
      ((ForgetUserIdPasswordFragment)fragment).mediator.setUsers(localFindCustomerUserIdResponse.getUsers());
    }
  }
}
