/*
 * Gathers the app's service objects in one place. An instance of this class carries one field per
 * service, and static factory methods build the payment services that need extra wiring. Each of
 * the four URL-based factories reads the environment URL prefix for the "gwo" key from
 * ApplicationProperties and wraps it with that feature's path keys in a ServiceURL or
 * PaymentServiceURL. It then hands that URL object to the service constructor together with a
 * matching request generator and response parser. Every factory call creates new objects, so
 * callers who want to reuse a service must keep the returned instance.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.service.agreements.AgreementsService;
import com.braletec.sig.android.service.alerts.AlertsService;
import com.braletec.sig.android.service.billpay.BillPayPayeeService;
import com.braletec.sig.android.service.billpay.BillPayService;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.service.disclosures.DisclosuresService;
import com.braletec.sig.android.service.enrollment.LocateCustomerService;
import com.braletec.sig.android.service.movemoney.BillPayRequestGenerator;
import com.braletec.sig.android.service.movemoney.BillPayResponseParser;
import com.braletec.sig.android.service.movemoney.PayRequestGenerator;
import com.braletec.sig.android.service.movemoney.PayResponseParser;
import com.braletec.sig.android.service.movemoney.PaymentServiceURL;
import com.braletec.sig.android.service.movemoney.ServiceURL;
import com.braletec.sig.android.service.movemoney.TransfersRequestGenerator;
import com.braletec.sig.android.service.movemoney.TransfersResponseParser;
import com.braletec.sig.android.service.movemoney.WiresRequestGenerator;
import com.braletec.sig.android.service.quickdeposit.QuickDepositService;
import com.braletec.sig.android.service.quickpay.QuickPayEnrollmentService;
import com.braletec.sig.android.service.quickpay.QuickPayManageRecipientService;
import com.braletec.sig.android.service.quickpay.QuickPaySettingsService;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.service.safetynet.RegisterAppService;
import com.braletec.sig.android.service.transfer.TransferAccountOptionsService;
import com.braletec.sig.android.service.transfer.TransferActivityService;
import com.braletec.sig.android.service.transfer.TransferService;
import com.braletec.sig.android.service.wire.WireService;
import com.braletec.sig.android.service.wire.WiresResponseParser;

/**
 * None of the fields below is assigned in this class, so each is null until code holding the
 * registry sets it, and any caller can replace the public ones at any time.
 */
public class JPServiceRegistry {

    public AccountDetailService accountDetailService;
    public AccountStatementService accountStatementService;
    public AccountPreviewService accountPreviewService;
    public AccountActivityService accountActivityService;
    public AgreementsService agreementsService;
    public AlertsService alertsService;
    public AtmMobileAuthService atmMobileAuthService;
    public AccountTransactionService accountTransactionService;
    public DepositTransactionDetailsService depositTransactionDetailsService;
    public AvailableDatesService availableDatesService;
    public BranchLocatorService branchLocatorService;
    public CreditFacilityAccountDetailService creditFacilityAccountDetailService;
    public CpoService cpoService;
    public CustomerStatusService customerStatusService;
    public EnrollmentPaperlessService enrollmentPaperlessService;
    public EnrollmentUpdateContactsService enrollmentUpdateContactsService;
    public FindCustomerUserIdService findCustomerUserIdService;
    public LocateCustomerService locateCustomerService;
    public LoginService loginService;
    public LogOutService logOutService;
    public OneTimePasswordService oneTimePasswordService;
    /**
     * Unlike its neighbours this field has package access, so only classes in
     * com.braletec.sig.android.service can read or set it.
     */
    GeocoderService geocoderService;
    public CurrentLocationFinder currentLocationFinder;
    public QuoteService quoteService;
    public QuoteNewsService quoteNewsService;
    public InvestmentTransactionsService investmentTransactionsService;
    public PositionsService positionsService;
    public TeamInfoService teamInfoService;
    public ProfileService profileService;
    public QuickDepositService quickDepositService;
    public SmartService smartService;
    public TransferActivityService transferActivityService;
    public TransferAccountOptionsService transferAccountOptionsService;
    public AccountRewardsDetailService accountRewardsDetailService;
    public WatchListService watchListService;
    public QuickPayEnrollmentService quickPayEnrollmentService;
    public QuickPayManageRecipientService quickPayManageRecipientService;
    public QuickPayTransactionService quickPayTransactionService;
    public QuickPaySettingsService quickPaySettingsService;
    public SplashService splashService;
    public EyeOnTheMarketService eyeOnTheMarketService;
    public MoneyMovementService moneyMovementService;
    public ContentService contentService;
    public ImageDownloadService imageDownloadService;
    public SessionKeepAliveService sessionKeepAliveService;
    public DisclosuresService disclosuresService;
    public ListContentService listContentService;
    public RegisterAppService registerAppService;
    public LegalAgreementService legalAgreementService;

    /**
     * Needs no URL, generator or parser wiring: the service gets only the context and application,
     * and each call returns a new instance.
     */
    public static ForcedUpdateService createForcedUpdateService(Context context, ChaseApplication application) {
        return new ForcedUpdateService(context, application);
    }

    public static TransferService createTransferService(Context context, ChaseApplication application) {
        // The prefix is read once here and passed on as a string, so the service keeps the base
        // URL that was current for this application when it was created.
        String prefix = ApplicationProperties.getInstance(context).getEnvironmentUrl(application, "gwo");
        // The four path keys go in the order cancel, edit, add, list, the same slot order used by
        // the wire and bill-pay factories below.
        ServiceURL serviceURL = new ServiceURL(context, prefix, "path_cancel_transfer", "path_edit_transfer", "path_add_transfer", "path_list_transfer");
        // Generator and parser are the transfer-specific pair; the generator also receives the
        // context and application, while the parser is built with no arguments.
        return new TransferService(context, application, serviceURL, new TransfersRequestGenerator(context, application), new TransfersResponseParser());
    }

    public static WireService createWireService(Context context, ChaseApplication application) {
        String prefix = ApplicationProperties.getInstance(context).getEnvironmentUrl(application, "gwo");
        // Same layout as the transfer factory, with the wire path keys in the cancel, edit, add
        // and list slots.
        ServiceURL serviceURL = new ServiceURL(context, prefix, "path_cancel_wire", "path_edit_wire", "path_add_wire", "path_list_wire");
        // WiresResponseParser comes from the wire package while WiresRequestGenerator comes from
        // movemoney, as the imports show.
        return new WireService(context, application, serviceURL, new WiresRequestGenerator(context, application), new WiresResponseParser());
    }

    public static BillPayService createBillPayService(Context context, ChaseApplication application) {
        String prefix = ApplicationProperties.getInstance(context).getEnvironmentUrl(application, "gwo");
        // The bill-pay keys use "modify" rather than "edit" in the second slot, which is still the
        // edit position.
        ServiceURL serviceURL = new ServiceURL(context, prefix, "path_cancel_bill_pay", "path_modify_bill_pay", "path_add_bill_pay", "path_list_bill_pay");
        return new BillPayService(context, application, serviceURL, new BillPayRequestGenerator(context, application), new BillPayResponseParser());
    }

    public static BillPayPayeeService createBillPayPayeeService(Context context, ChaseApplication application) {
        String prefix = ApplicationProperties.getInstance(context).getEnvironmentUrl(application, "gwo");
        // PaymentServiceURL takes six keys: cancel, edit, add and list (the activity path), then
        // the bill-pay detail list path and the payee list path.
        PaymentServiceURL serviceURL = new PaymentServiceURL(context, prefix, "path_cancel_pay", "path_modify_pay", "path_add_pay", "path_pay_activity", "path_list_bill_pay_details", "path_list_payees");
        // PayRequestGenerator and PayResponseParser pair with the six-key PaymentServiceURL,
        // whereas createBillPayService uses the bill-pay generator and parser with a four-key
        // ServiceURL; the two services share the prefix but not their path keys.
        return new BillPayPayeeService(context, application, serviceURL, new PayRequestGenerator(context, application), new PayResponseParser());
    }
}
