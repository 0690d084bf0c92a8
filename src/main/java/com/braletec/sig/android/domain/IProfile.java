package com.braletec.sig.android.domain;

import java.util.ArrayList;

public interface IProfile {

	public boolean isAlertsEnabled();
	public boolean isBillPayEnabled();
	public boolean isCardEnabled();
	public boolean isDepositEnabled();
	public boolean isEnrollmentEnabled();
	public boolean isForeignEnabled();
	public boolean isMerchantPaymentEnabled();

	public boolean isStatementsEnabled();
	public boolean isMobileDepositEnabled();
	public boolean isQuickDepositEnabled();

	/**
	 * These lists, like the loan and sweep lists below, are raw ArrayLists. Elements are
	 * not type-checked, and each one must be cast by the caller.
	 */
	public ArrayList getNonPersonalCustomers();
	public ArrayList getPersonalAccounts();
	public ArrayList getNonPersonalAccounts();
	public boolean isTransferEnabled();

	public boolean isZelleEnabled();
	public boolean isOnlinePaymentEnabled();
	public boolean isTravelNoticeEnabled();

	public boolean isPaperless();

	public boolean isQuickPayEnabled();

	public IAccount getAccountById(String accountId);

	public String getName();
	public Agreement getAgreement();
	/**
	 * A customer can be found either by the id of one of its accounts or by its customer id.
	 */
	public ICustomer getCustomer(String accountId);
	public ICustomer getCustomerById(String customerId);
	public MaintenanceInfo getMaintenanceInfo();
	public IAccount getAccount(String accountId);

	public String getProfileId();
	
	public boolean isCpcLogo();

	public boolean hasHybridAlwaysOnOffers();
	public boolean hasHybridMyProfile();


	public boolean hasFeature(String feature);

	public boolean isSignedIn();

	public boolean isOnboarded();
	public boolean isCustomerServiceEnabled();

	public boolean isRewardsEnabled();

	public boolean isCheckDepositEnabled();

	public boolean isPrivacyAccepted();

	public String getCustomerType();

	public boolean isFeedbackEnabled();
	
	public boolean isCombinedTermsEligible();


    public boolean isMfaRequired();

    public boolean isPasswordChanged();

    public boolean isLocked();

    public boolean isAccessible();

    public boolean isDirty();

    public ArrayList getLoanAccounts();
    public ArrayList getSweepAccounts();

	public boolean isAutoLoginEnabled();

	public boolean isPushEnabled();

	public boolean isAgreementsEnabled();
	public boolean isLegalHidden();
	public boolean hasAccounts();
}
