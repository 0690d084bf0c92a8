/*
 * Models one profile account as plain fields filled by setters or a parser, and derives the rest
 * from three of them: the product type, the privilege names and the detail values map. getCategory
 * sorts the account by testing the type against groups of prefix constants in a fixed order, and
 * the isCreditCard, isInvestment and hasFeature checks build on that category or on hasPrivilege.
 * Display labels join the nickname, or the name, with the mask in parentheses. Figures such as the
 * outstanding or available balance are read from the detail map by key and become Dollar values
 * only when they are not blank.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * An account of the profile. The kind of account follows from its three-letter product type
 * (the type starts with it) and what the customer may do with it from its privilege names.
 * Balances and other figures are in the detail values, keyed as in IAccount.
 */
public class Account implements IAccount {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String nickname;
	private String mask;
	/**
	 * Product type code; only its prefix is compared (see isOneOfTypes), so every category check
	 * depends on the start of this string.
	 */
	private String type;
	private Amount balance;
	private String leadTime;
	private String cutoffMessage;
	/**
	 * Detail values in the order they were put in; getDetailValues returns this map itself, so
	 * changes made through it alter the account.
	 */
	private LinkedHashMap<String, String> values;
	private List<IAccount> subAccounts;
	/**
	 * Privilege names checked by hasPrivilege; a null set counts as no privileges at all.
	 */
	private Set<String> privileges;
	private Set<String> disclosureIds;
	private List<Item> accountDetailsList;
	private ActionUrl actionUrl;
	private PaymentStatus paymentStatus;
	private boolean external;
	private boolean isBCCControl;
	private boolean isBCCEmployee;
	private boolean isBCCOfficer;
	private boolean isOmni;
	private boolean productTraded;
	private boolean newlyProductTraded;
	private String productTradeSummary;
	private String standInAsofDate;
	private String actionInvestmentCPOUrl;

	public Account() {
	}

	public Account(String name, String mask) {
		this.name = name;
		this.mask = mask;
	}

	/**
	 * A single text value of an account detail row with the type that says how to format it.
	 */
	public static class Value implements Serializable {

		private String text;
		private String type;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * The nickname with spaces taken out if asked, upper-cased unless keepCase.
	 */
	public String getNickname(boolean removeSpaces, boolean keepCase) {
		String result = nickname == null ? "" : nickname;
		if (removeSpaces) {
			result = result.replace(" ", "");
		}
		return keepCase ? result : result.toUpperCase();
	}

	public String getNicknameWithoutMask() {
		return nickname;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Amount getBalance() {
		return balance;
	}

	public void setBalance(Amount balance) {
		this.balance = balance;
	}

	public String getLeadTime() {
		return leadTime;
	}

	public String getCutoffMessage() {
		return cutoffMessage;
	}

	public LinkedHashMap<String, String> getDetailValues() {
		return values;
	}

	public void setValues(LinkedHashMap<String, String> values) {
		this.values = values;
	}

	/**
	 * Returns null both when the map is missing and when the key is absent, so callers cannot tell
	 * the two cases apart.
	 */
	private String getDetail(String key) {
		return values == null ? null : values.get(key);
	}

	private Dollar getDetailDollar(String key) {
		// A blank value such as "   " is treated as absent and gives null, so no Dollar is built
		// from empty text.
		String value = getDetail(key);
		return value == null || value.trim().length() == 0 ? null : new Dollar(value);
	}

	/**
	 * Returns the raw text of the "outstanding" detail, while getOutstandingBalance parses the
	 * same entry into a Dollar.
	 */
	public String getOutstandingValue() {
		return getDetail("outstanding");
	}

	public Dollar getOutstandingBalance() {
		return getDetailDollar("outstanding");
	}

	public Dollar getAvailableBalance() {
		return getDetailDollar(DETAIL_AVAILABLE);
	}

	/**
	 * True when a balance object is set or when any detail value exists, even if no entry in the
	 * map is a balance.
	 */
	public boolean hasAccountBalance() {
		return balance != null || (values != null && !values.isEmpty());
	}

	public boolean getExternal() {
		return external;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	/**
	 * Keeps the nickname's case. Example: nickname "My Card", mask "1234" and removeSpaces true
	 * give "MyCard (1234)". With no mask the result ends in a trailing space, as in "MyCard ".
	 */
	public String getAccountNameNumberMask(boolean accountNameRemoveSpaces) {
		return getNickname(accountNameRemoveSpaces, true) + " " + getMaskInParenthesis();
	}

	/**
	 * Returns "" for a null mask, so the labels that append it never show "(null)".
	 */
	public CharSequence getMaskInParenthesis() {
		return mask == null ? "" : "(" + mask + ")";
	}

	public CharSequence getNicknameWithMask() {
		return getNickname(false, true) + " " + getMaskInParenthesis();
	}

	public CharSequence getAccountNicknameWithMask() {
		return getNicknameWithMask();
	}

	/**
	 * The nickname, or the name when there is no nickname, followed by the mask in parentheses.
	 */
	public String getNicknameOrNameMask() {
		// A nickname of only spaces counts as missing, so the name is used instead. If both are
		// null the label is " (1234)" for mask "1234".
		String label = nickname == null || nickname.trim().length() == 0 ? name : nickname;
		return (label == null ? "" : label) + " " + getMaskInParenthesis();
	}

	public List<IAccount> getSubAccounts() {
		return subAccounts;
	}

	public void setSubAccounts(List<IAccount> subAccounts) {
		this.subAccounts = subAccounts;
	}

	public Set<String> getPrivileges() {
		return privileges;
	}

	public void setPrivileges(Set<String> privileges) {
		this.privileges = privileges;
	}

	/**
	 * Exact, case-sensitive match against the privilege set.
	 */
	public boolean hasPrivilege(String privilege) {
		return privileges != null && privileges.contains(privilege);
	}

	public Set<String> getDisclosureIds() {
		return disclosureIds;
	}

	public void setDisclosureIds(Set<String> disclosureIds) {
		this.disclosureIds = disclosureIds;
	}

	public ActionUrl getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(ActionUrl actionUrl) {
		this.actionUrl = actionUrl;
	}

	public List<Item> getAccountDetailsList() {
		return accountDetailsList;
	}

	public void setAccountDetailsList(List<Item> accountDetailsList) {
		this.accountDetailsList = accountDetailsList;
	}

	/**
	 * The detail row of the given type, or null.
	 */
	public IItem getAccountDetail(String id) {
		if (accountDetailsList != null) {
			for (Item item : accountDetailsList) {
				if (id != null && id.equals(item.getType())) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * True if either the detail map or the detail item list has an entry; both null or empty gives
	 * false.
	 */
	public boolean hasDetails() {
		return (values != null && !values.isEmpty())
				|| (accountDetailsList != null && !accountDetailsList.isEmpty());
	}

	/**
	 * For a business card officer: the sub-account that is the control account, else null.
	 */
	public IAccount getControlAccount() {
		if (subAccounts != null) {
			for (IAccount subAccount : subAccounts) {
				if (subAccount != null && subAccount.isBCCControl()) {
					return subAccount;
				}
			}
		}
		return null;
	}

	/**
	 * Prefix test in the order the arguments are given. Example: isATMReward passes "ATM", so type
	 * "ATM123" matches. A null type matches nothing.
	 */
	public boolean isOneOfTypes(String... accountPrefixIds) {
		if (type != null) {
			for (String prefix : accountPrefixIds) {
				if (type.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The groups are tested top to bottom and the first prefix match wins, so the order decides
	 * the category when a type could fit several groups. The method recomputes on every call, and
	 * each isX check below calls it again.
	 */
	public int getCategory() {
		if (isOneOfTypes(PRODUCT_TYPE_INVESTMENT_MANAGED, PRODUCT_TYPE_INVESTMENT_MANAGED_2,
				PRODUCT_TYPE_INVESTMENT_BROKERAGE, PRODUCT_TYPE_INVESTMENT_BROKERAGE_2,
				PRODUCT_TYPE_INVESTMENT_TRUST, PRODUCT_TYPE_INVESTMENT_ANUITY,
				PRODUCT_TYPE_INVESTMENT_JPM_FUND, PRODUCT_TYPE_INVESTMENT_OMNI)) {
			return CATEGORY_INVESTMENT;
		}
		if (isOneOfTypes(PRODUCT_TYPE_PB_SOURCE_MARGIN_PHASE_III, PRODUCT_TYPE_PB_SOURCE_MUTUAL_PIERPONT,
				PRODUCT_TYPE_PB_SOURCE_MANAGED_OLYMPIC_NY, PRODUCT_TYPE_PB_SOURCE_OFFSHORE_FUND)) {
			return CATEGORY_PB_INVESTMENT;
		}
		if (isOneOfTypes(PRODUCT_TYPE_PB_SOURCE_CREDIT_FACILITIES)) {
			return CATEGORY_CREDIT_FACILITY;
		}
		// Must come before the general credit card group. A business card held by an employee
		// would otherwise land in CATEGORY_CREDIT_CARD, because that group also lists the business
		// card prefix.
		if (isOneOfTypes(PRODUCT_TYPE_CREDIT_CARD_BUSINESS_CREDIT_CARD) && isBCCEmployee) {
			return CATEGORY_EMPLOYEE_CREDIT_CARD;
		}
		if (isOneOfTypes(PRODUCT_TYPE_CREDIT_CARD_CONSUMER_CREDIT_CARD, PRODUCT_TYPE_CREDIT_CARD_PRIVATE_LABEL_CONSUMER,
				PRODUCT_TYPE_CREDIT_CARD_OVERDRAFT_LINE_OF_CREDIT, PRODUCT_TYPE_CREDIT_CARD_BUSINESS_CREDIT_CARD,
				PRODUCT_TYPE_CREDIT_CARD_PRIVATE_LABEL_BUSINESS, PRODUCT_TYPE_BUSINESS_REVOLVING_CREDIT,
				PRODUCT_TYPE_BUSINESS_CHECKING_CREDIT_LINE, PRODUCT_TYPE_INK_BOLD_PREMIUM_CHARGE_CARD)) {
			return CATEGORY_CREDIT_CARD;
		}
		if (isOneOfTypes(PRODUCT_TYPE_HOME_REVOLVING_CREDIT, PRODUCT_TYPE_HOME_EQUITY_LINE,
				PRODUCT_TYPE_HOME_INSTALLMENT_LOAN, PRODUCT_TYPE_HOME_MORTGAGE, PRODUCT_TYPE_HOME_EQUITY_LOAN)) {
			return CATEGORY_HOME;
		}
		if (isOneOfTypes(PRODUCT_TYPE_AUTO_LEASE, PRODUCT_TYPE_AUTO_LOAN)) {
			return CATEGORY_AUTO;
		}
		if (isOneOfTypes(PRODUCT_TYPE_LIQUID_CARD_1, PRODUCT_TYPE_LIQUID_CARD_2)) {
			return CATEGORY_PREPAID_CARD;
		}
		if (isOneOfTypes(PRODUCT_TYPE_DEPOSIT_CERTIFICATE_OF_DEPOSIT, PRODUCT_TYPE_DEPOSIT_INDIVIDUAL_RETIREMENT)) {
			return CATEGORY_CDA_IRA;
		}
		if (isOneOfTypes(PRODUCT_TYPE_DEPOSIT_CHECKING, PRODUCT_TYPE_DEPOSIT_SAVINGS,
				PRODUCT_TYPE_DEPOSIT_MONEY_MARKET, PRODUCT_TYPE_DEPOSIT_ASSET_MANAGEMENT)) {
			return CATEGORY_DEPOSIT;
		}
		return CATEGORY_UNKNOWN;
	}

	public boolean isCreditCard() {
		// Both the plain and the employee credit card categories count, so hasFeaturePayCard also
		// allows payment for an employee card.
		int category = getCategory();
		return category == CATEGORY_CREDIT_CARD || category == CATEGORY_EMPLOYEE_CREDIT_CARD;
	}

	public boolean isCreditFacility() {
		return getCategory() == CATEGORY_CREDIT_FACILITY;
	}

	public boolean isInvestment() {
		// Private bank investment types count as investments; credit facilities do not.
		int category = getCategory();
		return category == CATEGORY_INVESTMENT || category == CATEGORY_PB_INVESTMENT;
	}

	public boolean isPrepaid() {
		return getCategory() == CATEGORY_PREPAID_CARD;
	}

	public boolean isInkBold() {
		return isOneOfTypes(PRODUCT_TYPE_INK_BOLD_PREMIUM_CHARGE_CARD);
	}

	public boolean isATMReward() {
		return isOneOfTypes("ATM");
	}

	public boolean isRewardsType() {
		return hasPrivilege("mobile_debitcardrewards") || hasPrivilege("mobile_creditcardrewards");
	}

	public boolean hasDebitRewards() {
		return hasPrivilege("mobile_debitcardrewards");
	}

	public boolean hasRewardsInDetails() {
		return getDetail(REWARDS_PROGRAM_NAME) != null;
	}

	public boolean isBillPay() {
		return hasPrivilege("mobile_paybills");
	}

	public boolean isTransfer() {
		return hasPrivilege("mobile_internal_xfer");
	}

	public boolean hasFeatureTransferDebit() {
		return hasPrivilege("mobile_internal_xfer_debit");
	}

	public boolean hasFeaturePayCard() {
		// Needs both the pay privilege and a credit card category; the privilege alone is not
		// enough.
		return hasPrivilege("mobile_epay") && isCreditCard();
	}

	public boolean hasFeaturePayLoan() {
		// The same pay privilege is limited here to home and auto loans, so a card with this
		// privilege is not treated as a payable loan.
		int category = getCategory();
		return hasPrivilege("mobile_epay") && (category == CATEGORY_HOME || category == CATEGORY_AUTO);
	}

	public boolean isPaperlessSettingsFeatureCapable() {
		return hasPrivilege("mobile_feature_paperless_preference");
	}

	public boolean showStatements() {
		return hasPrivilege("mobile_statements");
	}

	public boolean hasMobileActivity() {
		return hasPrivilege("mobile_activity");
	}

	public boolean isActivitySupported() {
		return hasMobileActivity();
	}

	public boolean hasTransactions() {
		return hasPrivilege("mobile_transactions");
	}

	public boolean hasViewCheckImagePrivilege() {
		return hasPrivilege("mobile_view_check_image");
	}

	public boolean hasPositions() {
		return hasPrivilege("mobile_positions");
	}

	public boolean hasInvestmentTransactions() {
		return hasPrivilege("mobile_investment_transactions");
	}

	public boolean isNSAF() {
		return hasPrivilege("mobile_nsaf");
	}

	public boolean isBluePrint() {
		return hasPrivilege("mobile_blueprint");
	}

	public boolean isCISC() {
		return hasPrivilege("mobile_cisc");
	}

	public boolean isPostPetition() {
		return hasPrivilege("mobile_post_petition");
	}

	public boolean isNewlyProductTraded() {
		return newlyProductTraded;
	}

	public void setNewlyProductTraded(boolean newlyProductTraded) {
		this.newlyProductTraded = newlyProductTraded;
	}

	public boolean isBCCOfficer() {
		return isBCCOfficer;
	}

	public void setIsBCCOfficer(boolean isBCCOfficer) {
		this.isBCCOfficer = isBCCOfficer;
	}

	public boolean isBCCEmployee() {
		return isBCCEmployee;
	}

	public void setIsBCCEmployee(boolean isBCCEmployee) {
		this.isBCCEmployee = isBCCEmployee;
	}

	public boolean isBCCControl() {
		return isBCCControl;
	}

	public void setIsBCCControl(boolean isBCCControl) {
		this.isBCCControl = isBCCControl;
	}

	public boolean isProductTraded() {
		return productTraded;
	}

	public void setProductTraded(boolean productTraded) {
		this.productTraded = productTraded;
	}

	public String getProductTradeSummary() {
		return productTradeSummary;
	}

	public void setProductTradeSummary(String productTradeSummary) {
		this.productTradeSummary = productTradeSummary;
	}

	public boolean isOmni() {
		return isOmni;
	}

	public void setIsOmni(boolean isOmni) {
		this.isOmni = isOmni;
	}

	public String getStandInAsofDate() {
		return standInAsofDate;
	}

	public void setStandInAsofDate(String standInAsofDate) {
		this.standInAsofDate = standInAsofDate;
	}

	public String getActionInvestmentCPOUrl() {
		return actionInvestmentCPOUrl;
	}

	public void setActionInvestmentCPOUrl(String actionInvestmentCPOUrl) {
		this.actionInvestmentCPOUrl = actionInvestmentCPOUrl;
	}

	public PaymentStatus getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(PaymentStatus paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public boolean hasPaymentStatus() {
		return paymentStatus != null;
	}
}
