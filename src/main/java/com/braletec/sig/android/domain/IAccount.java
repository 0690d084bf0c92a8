/*
 * Declares the contract for one bank account as the app's domain layer sees it, plus the shared
 * int and string constants that go with it. The constants fall into payment type codes, category
 * codes, detail key strings and three-letter product type codes. The methods pair getters with
 * setters for identity, naming, balances, flags and linked data such as sub-accounts, privileges,
 * disclosures and detail items, next to many boolean capability queries. Every field is implicitly
 * public static final and every method implicitly public abstract, whether or not the modifiers
 * are written.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Cloneable is only a marker here: it declares no clone method, and Object.clone is protected, so
 * code holding just an IAccount reference cannot call clone() without casting to a class that
 * overrides it publicly. Serializable means each implementing class's instance fields must
 * themselves serialize.
 */
public interface IAccount extends Serializable, Cloneable {

	/**
	 * Payment type codes run from 0 to 5 with no gaps, and 0 means none; a new code needs an
	 * unused value, since two names sharing one int could not be told apart.
	 */
	public static final int PAYMENT_TYPE_NONE = 0;
	public static final int PAYMENT_TYPE_BILL_PAY = 1;
	public static final int PAYMENT_TYPE_CARD = 2;
	public static final int PAYMENT_TYPE_MORTGAGE = 3;
	public static final int PAYMENT_TYPE_AUTO = 4;
	public static final int PAYMENT_TYPE_INVESTMENT = 5;
	
	/**
	 * Category codes run from 0 to 11 with no gaps, and 0 means unknown. They are plain ints, so
	 * an int-typed method is not held to this set, and a switch over them needs a default branch.
	 */
	public static final int CATEGORY_UNKNOWN = 0;
	public static final int CATEGORY_INVESTMENT = 1;
	public static final int CATEGORY_CREDIT_CARD = 2;
	public static final int CATEGORY_EMPLOYEE_CREDIT_CARD = 3;
	public static final int CATEGORY_HOME = 4;
	public static final int CATEGORY_AUTO = 5;
	public static final int CATEGORY_TOTAL_LOANS_OUTSTANDING = 6;
	public static final int CATEGORY_DEPOSIT = 7;
	public static final int CATEGORY_PB_INVESTMENT = 8;
	public static final int CATEGORY_CREDIT_FACILITY = 9;
	public static final int CATEGORY_PREPAID_CARD = 10;
	public static final int CATEGORY_CDA_IRA = 11;

	/**
	 * These keys are compile-time constant strings, so classes compiled against them copy the
	 * literal in, and changing a value means recompiling every user. A lookup by equals or by
	 * hashing matches them exactly and case-sensitively.
	 */
	public static final String DETAIL_CURRENT = "current";
	public static final String DETAIL_MARGIN_ACCOUNT_MARKET_VALUE = "marginAcctMktVal";
	public static final String DETAIL_CREDIT_LIMIT = "creditLimit";
	public static final String DETAIL_CREDIT_LINE = "creditLine";
	public static final String DETAIL_LAST_PAYMENT_DATE = "lastPaymentDate";
	public static final String DETAIL_GOAL_PAY_AMOUNT_DUE = "goalPayAmountDue";
	public static final String DETAIL_LAST_PAYMENT_AMOUNT = "lastPaymentAmount";
	public static final String DETAIL_NEXT_PAYMENT_DATE = "nextPaymentDate";
	public static final String DETAIL_NEXT_PAYMENT_AMOUNT = "nextPaymentAmount";
	public static final String DETAIL_BALANCE_LAST_STATEMENT = "lastStmtBalance";
	public static final String DETAIL_OLDEST_DUE_DATE = "oldestDueDate";
	public static final String DETAIL_CASH_ADVANCE_BALANCE = "cashAdvanceBalance";
	public static final String DETAIL_AVAILABLE  = "available";
	public static final String DETAIL_CASH_ADVANCE_LIMIT = "cashAdvanceLimit";
	public static final String DETAIL_CASH_ADVANCE_AVAILABLE = "cashAdvanceAvailable";
	public static final String DETAIL_CASH_ADVANCE_LIMIT_FLAG = "cashAdvanceLimitFlag";
	public static final String DETAIL_SPENDING_BALANCE = "spendingBalance";
	public static final String DETAIL_SPENDING_LIMIT = "spendingLimit";
	public static final String DETAIL_SPENDING_LIMIT_AVAILABLE = "spendingLimitAvailable";
	public static final String DETAIL_SPENDING_LIMIT_FLAG = "spendingLimitFlag";
	public static final String DETAIL_CARD_CASH_ADVANCE_BALANCE = "cardCashAdvanceBalance";
	public static final String DETAIL_CARD_CASH_ADVANCE_AVAILABLE = "cardCashAdvanceAvailable";
	public static final String DETAIL_CARD_CASH_ADVANCE_LIMIT = "cardCashAdvanceLimit";
	/**
	 * Declared among the detail keys but without the DETAIL_ prefix, so a search by that prefix
	 * misses it.
	 */
	public static final String REWARDS_PROGRAM_NAME = "rewardsProgramName";
	
	/**
	 * Product type codes are three uppercase letters, each distinct within this interface. Some
	 * products have two codes, such as WRP and WR2 or BRK and BR2, so a test meant to cover such a
	 * product must name both.
	 */
	public static final String PRODUCT_TYPE_INVESTMENT_MANAGED = "WRP";
	public static final String PRODUCT_TYPE_INVESTMENT_MANAGED_2 = "WR2";
	public static final String PRODUCT_TYPE_INVESTMENT_BROKERAGE = "BRK";
	public static final String PRODUCT_TYPE_INVESTMENT_BROKERAGE_2 = "BR2";
	public static final String PRODUCT_TYPE_INVESTMENT_TRUST = "TRS";
	public static final String PRODUCT_TYPE_INVESTMENT_ANUITY = "ANU";
	public static final String PRODUCT_TYPE_INVESTMENT_JPM_FUND = "JPF";
	public static final String PRODUCT_TYPE_INVESTMENT_OMNI = "OMN";
	public static final String PRODUCT_TYPE_PB_SOURCE_CREDIT_FACILITIES = "CRF";
	public static final String PRODUCT_TYPE_PB_SOURCE_MARGIN_PHASE_III = "MAR";
	public static final String PRODUCT_TYPE_PB_SOURCE_MUTUAL_PIERPONT = "MUT";
	public static final String PRODUCT_TYPE_PB_SOURCE_MANAGED_OLYMPIC_NY = "MAN";
	public static final String PRODUCT_TYPE_PB_SOURCE_OFFSHORE_FUND = "OFF";
	public static final String PRODUCT_TYPE_CREDIT_CARD_CONSUMER_CREDIT_CARD = "BAC";
	public static final String PRODUCT_TYPE_CREDIT_CARD_PRIVATE_LABEL_CONSUMER = "PAC";
	public static final String PRODUCT_TYPE_CREDIT_CARD_OVERDRAFT_LINE_OF_CREDIT = "OLC";
	public static final String PRODUCT_TYPE_CREDIT_CARD_BUSINESS_CREDIT_CARD = "BCC";
	public static final String PRODUCT_TYPE_CREDIT_CARD_PRIVATE_LABEL_BUSINESS = "PCC";
	public static final String PRODUCT_TYPE_AUTO_LEASE = "ALS";
	public static final String PRODUCT_TYPE_AUTO_LOAN = "ALA";
	public static final String PRODUCT_TYPE_HOME_REVOLVING_CREDIT = "RCA";
	public static final String PRODUCT_TYPE_HOME_EQUITY_LINE = "HEL";
	public static final String PRODUCT_TYPE_HOME_INSTALLMENT_LOAN = "ILA";
	public static final String PRODUCT_TYPE_HOME_MORTGAGE = "HMG";
	public static final String PRODUCT_TYPE_HOME_EQUITY_LOAN = "HEO";
	public static final String PRODUCT_TYPE_DEPOSIT_CERTIFICATE_OF_DEPOSIT = "CDA";
	public static final String PRODUCT_TYPE_DEPOSIT_INDIVIDUAL_RETIREMENT = "IRA";
	public static final String PRODUCT_TYPE_DEPOSIT_CHECKING = "CHK";
	public static final String PRODUCT_TYPE_DEPOSIT_SAVINGS = "SAV";
	public static final String PRODUCT_TYPE_DEPOSIT_MONEY_MARKET = "MMA";
	public static final String PRODUCT_TYPE_DEPOSIT_ASSET_MANAGEMENT = "AMA";
	public static final String PRODUCT_TYPE_BUSINESS_REVOLVING_CREDIT = "BRC"; 
	public static final String PRODUCT_TYPE_BUSINESS_CHECKING_CREDIT_LINE = "BCL"; 
	public static final String PRODUCT_TYPE_INK_BOLD_PREMIUM_CHARGE_CARD = "SCC";

	/**
	 * PPA and PPX are separate codes under the two liquid card names; checking only one of them
	 * skips the other.
	 */
	public static final String PRODUCT_TYPE_LIQUID_CARD_1 = "PPA";
	public static final String PRODUCT_TYPE_LIQUID_CARD_2 = "PPX";

	public boolean showStatements();
	
	/**
	 * LinkedHashMap rather than Map in these signatures fixes insertion-order iteration, so
	 * entries come back in the order they were put. Callers must pass that concrete type, not a
	 * plain HashMap.
	 */
	public LinkedHashMap<String, String> getDetailValues();

	public void setValues(LinkedHashMap<String, String> values);
	
	public String getOutstandingValue();

	public String getType();

	public boolean hasAccountBalance();

	public String getMask();

	/**
	 * Balances come in two types: this getter and setBalance use Amount, while
	 * getOutstandingBalance and getAvailableBalance return Dollar.
	 */
	public Amount getBalance();

	public String getId();
	
	public String getName();
	
	public boolean getExternal();
	
	public String getNickname();
	
	public String getNickname(boolean removeSpaces, boolean keepCase);
	
	public String getAccountNameNumberMask(boolean accountNameRemoveSpaces);
	
	public CharSequence getMaskInParenthesis();
	
	public CharSequence getNicknameWithMask();
	
	public CharSequence getAccountNicknameWithMask();
	
	public void setBalance(Amount balance);

	public boolean isExternal();
	
	/**
	 * Sub-accounts are typed as IAccount, so one account can nest others, and code walking them
	 * should expect more than one level.
	 */
	public List<IAccount> getSubAccounts();

	public void setSubAccounts(List<IAccount> subAccounts);

	public Set<String> getPrivileges();

	public void setPrivileges(Set<String> privileges);

   public void setId(String id);
	
	public void setMask(String mask);

	public void setExternal(boolean external);
	
	public void setNickname(String nickname);

	public IAccount getControlAccount();

	public boolean hasRewardsInDetails();

	public Dollar getOutstandingBalance();

	public Dollar getAvailableBalance();

	public boolean hasMobileActivity();

	public boolean isBillPay();

	public void setType(String type);

	public Set<String> getDisclosureIds();

	/**
	 * Members written without public, like this one, are still public, as every interface method
	 * is.
	 */
	void setDisclosureIds(Set<String> disclosureIds);

	ActionUrl getActionUrl();
	
	void setActionUrl(ActionUrl actionUrl);
	
	IItem getAccountDetail(String id);

	boolean hasDetails();
	
	boolean isActivitySupported();

	List<Item> getAccountDetailsList();
	
	public void setAccountDetailsList(List<Item> accountDetailsList);

    boolean isRewardsType();
    
	boolean hasDebitRewards();
	
	public boolean isCreditCard();

	public boolean isCreditFacility();

	public boolean isATMReward();

	public boolean isInvestment();

	public boolean hasFeatureTransferDebit();

	public boolean isTransfer();

	/**
	 * As a varargs method, this can be called with no arguments, which passes an empty array, or
	 * with an explicit null array, so implementations need to handle both.
	 */
	public boolean isOneOfTypes(String... accountPrefixIds);

    public boolean hasTransactions();

	public boolean hasInvestmentTransactions();

	boolean isPrepaid();

	boolean isNewlyProductTraded();

	void setNewlyProductTraded(boolean newlyProductTraded);
	
	public boolean isBCCOfficer();
	
	public void setIsBCCOfficer(boolean isBCCOfficer);
	
	public boolean isBCCEmployee();
	
	public void setIsBCCEmployee(boolean isBCCEmployee);
	
	public boolean isBCCControl();
	
	public void setIsBCCControl(boolean isBCCControl);

	public boolean isPaperlessSettingsFeatureCapable();
	
	public boolean hasFeaturePayCard();
	
	public boolean hasFeaturePayLoan();
	
	public boolean hasViewCheckImagePrivilege();

	public boolean isProductTraded();

	public void setProductTraded(boolean productTraded);

	public String getProductTradeSummary();

	public void setProductTradeSummary(String productTradeSummary);

	public int getCategory();

	public boolean isInkBold();

	public boolean isNSAF();
	
	public boolean isOmni();
	
	public void setIsOmni(boolean isOmni);

	public boolean isBluePrint();
	
	public boolean isCISC();
	
	public boolean isPostPetition();

	public String getStandInAsofDate();

	public void setStandInAsofDate(String standInAsofDate);
		
	public String getActionInvestmentCPOUrl();
	
	public void setActionInvestmentCPOUrl(String actionInvestmientCPOUrl);

	public boolean hasPositions();

	public PaymentStatus getPaymentStatus();

	public void setPaymentStatus(PaymentStatus paymentStatus);

	public boolean hasPaymentStatus();
	
}
