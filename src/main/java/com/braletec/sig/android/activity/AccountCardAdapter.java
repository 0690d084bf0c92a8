/*
 * Builds one card view per account for the accounts list, with nested cards for a control
 * account's sub-accounts. getView takes the account at a position and resolves officer accounts to
 * their control account, and control accounts to the profile's entry with the same id. It then
 * fills in the title, balance, trade summary, payment status, action button, rewards and
 * transactions links, and a step-up button on the primary account. Three parallel switches on the
 * account category choose the balance value, its label and whether a balance counts as shown. The
 * application session is created on demand wherever it is read, and the click listeners capture
 * intents that are built while the card is bound.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.PaymentStatus;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.MobileInitUtil;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter whose backing list is the same list that getView indexes into, so the two stay in step
 * as long as callers change only that list.
 */
public class AccountCardAdapter extends ArrayAdapter<IAccount> {
    /**
     * Turns on the entry animation for cards that appear further down the list; nothing in this
     * class sets it, so it starts false.
     */
    boolean animateNewItems;
    /**
     * The account list handed to ArrayAdapter; getView reads the account for each position from
     * here and casts it, since the list is raw.
     */
    private CopyOnWriteArrayList accounts;
    private AccountsActivity activity;
    /**
     * Highest position bound just before the current call; -1 makes the first bound card, at
     * position 0, count as new.
     */
    private int lastAnimatedPosition = -1;
    /**
     * The profile's loan accounts when the profile has any, otherwise null; getPrimaryAccount
     * searches only this list.
     */
    private ArrayList sessionAccounts;

    /**
     * Records the list and the host activity, then reads the session's profile once to capture its
     * loan accounts for the primary-account button.
     */
    public AccountCardAdapter(AccountsActivity accountsActivity, CopyOnWriteArrayList accountList) {
        super(accountsActivity, R.layout.account_card_card_view, accountList);
        this.accounts = accountList;
        this.activity = accountsActivity;
        // A missing session is replaced with a new Session before the profile is read; every
        // method here that reads the profile does the same.
        ChaseApplication application = ChaseApplication.getInstance();
        if (application.session == null) {
            application.session = new Session();
        }
        ArrayList profileAccounts = null;
        if (application.session.profile.hasAccounts()) {
            application = ChaseApplication.getInstance();
            if (application.session == null) {
                application.session = new Session();
            }
            profileAccounts = application.session.profile.getLoanAccounts();
        }
        sessionAccounts = profileAccounts;
    }

    /**
     * Adds a full-width view one pixel high in a fixed ARGB color; the tag lets addEmployeeCards
     * find and remove it together with the cards when a view is recycled.
     */
    private void addDivider(ViewGroup group, String tag) {
        View divider = new View(this.activity);
        this.activity.getResources();
        divider.setBackgroundColor(-2829100);
        divider.setTag(tag);
        group.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Returns false in every case; click handlers call it just before starting an activity and
     * ignore the result.
     */
    static boolean isLaunchSuppressed() {
        ChaseApplication.getInstance();
        return false;
    }

    /**
     * Looks up the profile's entry for the given id, creating the session first if it is missing;
     * the warning click handler uses this for control accounts.
     */
    static IAccount findAccountById(String id) {
        ChaseApplication application = ChaseApplication.getInstance();
        if (application.session == null) {
            application.session = new Session();
        }
        return application.session.profile.getAccountById(id);
    }

    /**
     * Builds the card title from a nickname and a mask, falling back to the nickname alone when
     * the mask is blank.
     */
    private static String getAccountTitle(IAccount account) {
        String mask;
        // Control accounts take their mask from the profile's entry with the same id rather than
        // from the list item itself.
        if (account.isBCCControl()) {
            String id = account.getId();
            ChaseApplication application = ChaseApplication.getInstance();
            if (application.session == null) {
                application.session = new Session();
            }
            mask = application.session.profile.getAccountById(id).getMask();
        } else {
            mask = account.getMask();
        }
        // With no mask, officers show their control account's nickname, and an officer without a
        // control account falls back to its own nickname.
        if (StringUtil.isBlank(mask)) {
            IAccount controlAccount;
            if (account.isBCCOfficer()) {
                controlAccount = account.getControlAccount();
            } else {
                controlAccount = account;
            }
            if (controlAccount == null) {
                controlAccount = account;
            }
            return controlAccount.getNickname();
        }
        // Example: nickname "Business" and mask "...1234" give "Business (...1234)" through the
        // "%s (%s)" pattern.
        Object[] formatArgs = new Object[2];
        IAccount controlAccount;
        if (account.isBCCOfficer()) {
            controlAccount = account.getControlAccount();
        } else {
            controlAccount = account;
        }
        IAccount titleAccount = controlAccount == null ? account : controlAccount;
        ChaseApplication.getInstance();
        formatArgs[0] = titleAccount.getNickname(true, "PBD".equals("MOD"));
        formatArgs[1] = mask;
        return String.format("%s (%s)", formatArgs);
    }

    /**
     * Picks the balance text for a card from the account's detail values, chosen by category;
     * officers read their control account's values when it exists.
     */
    private static String getBalanceAmount(IAccount account) {
        IAccount balanceAccount = account;
        IAccount controlAccount;
        if (account.isBCCOfficer()) {
            controlAccount = account.getControlAccount();
        } else {
            controlAccount = account;
        }
        if (controlAccount != null) {
            balanceAccount = controlAccount;
        }
        LinkedHashMap<String, String> detailValues = balanceAccount.getDetailValues();
        String amount = null;
        if (detailValues != null) {
            // Each category reads one detail key; category 4 shows a formatted last payment date
            // instead of an amount, and categories not listed leave the amount null.
            switch (balanceAccount.getCategory()) {
                case 1:
                case 2:
                case 5:
                case 6:
                    // For categories 1, 2, 5 and 6, OMNI accounts show marketValue; other accounts
                    // show marketValue only when they have both positions and investment
                    // transactions, and current otherwise.
                    amount = balanceAccount.isOmni() ? detailValues.get("marketValue")
                            : balanceAccount.hasPositions() && balanceAccount.hasInvestmentTransactions()
                            ? detailValues.get("marketValue") : detailValues.get("current");
                    break;
                case 3:
                    amount = detailValues.get("spendingBalance");
                    break;
                // If the date is present and formats, it is returned at once. If formatting
                // throws, the exception is swallowed and the break sends a null amount on to the
                // Dollar step.
                case 4: {
                    String lastPaymentDate = detailValues.get("lastPaymentDate");
                    if (lastPaymentDate != null) {
                        try {
                            return StringUtil.formatDate(lastPaymentDate);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case 7:
                case 10:
                case 11:
                    amount = detailValues.get("available");
                    break;
                // Category 8 takes marketValue when the account has both positions and investment
                // transactions, and current otherwise.
                case 8:
                    ChaseApplication.getInstance();
                    amount = "PBD".equals("MOD") ? detailValues.get("marketValue")
                            : balanceAccount.hasPositions() && balanceAccount.hasInvestmentTransactions()
                            ? detailValues.get("marketValue") : detailValues.get("current");
                    break;
                case 9:
                    amount = detailValues.get("outstanding");
                    break;
                default:
                    amount = null;
                    break;
            }
        }
        // Any amount that Dollar rejects as invalid, or that makes it throw, including a null one
        // from a missing key or map, comes back as the text "N/A".
        try {
            Dollar dollar = new Dollar(amount);
            if (dollar.isValid()) {
                return dollar.formatted();
            } else {
                return "N/A";
            }
        } catch (Exception e) {
            return "N/A";
        }
    }

    /**
     * Returns the first matching handler in a fixed order (pay card, pay loan, pay bills, debit
     * transfer), or null when none applies, in which case no action button is shown.
     */
    private static AccountEntitlementHandler getEntitlementHandler(IAccount account) {
        if (account.hasFeaturePayCard()) {
            return AccountEntitlementHandler.PAY_CARD;
        }
        if (account.hasFeaturePayLoan()) {
            return AccountEntitlementHandler.PAY_LOAN;
        }
        if (AccountEntitlementHandler.PAY_BILLS.matches(account)) {
            return AccountEntitlementHandler.PAY_BILLS;
        }
        if (account.hasFeatureTransferDebit()) {
            return AccountEntitlementHandler.DEBIT_TRANSFER;
        }
        return null;
    }

    /**
     * Picks the primary account by type priority: the first CHK loan account, else SAV, else PPA,
     * else PPX, else null. Each type found is searched twice, once to test and once to take.
     */
    private IAccount getPrimaryAccount() {
        IAccount iAccount = null;
        if (findAccountByType("CHK") != null) {
            iAccount = findAccountByType("CHK");
        } else if (findAccountByType("SAV") != null) {
            iAccount = findAccountByType("SAV");
        } else if (findAccountByType("PPA") != null) {
            iAccount = findAccountByType("PPA");
        } else if (findAccountByType("PPX") != null) {
            iAccount = findAccountByType("PPX");
        }
        return iAccount;
    }

    /**
     * Returns the first account in sessionAccounts whose type equals the given one.
     * sessionAccounts must not be null here, which getView checks before it calls
     * getPrimaryAccount.
     */
    private IAccount findAccountByType(String type) {
        IAccount iAccount = null;
        for (IAccount account : (ArrayList<IAccount>) sessionAccounts) {
            if (account.getType().equals(type)) {
                iAccount = account;
                break;
            }
        }
        return iAccount;
    }

    /**
     * Points an intent at the rewards detail screen with the account id and rewards flag. When an
     * intent is passed in, that same object is filled and returned, which is how getView fills its
     * shared detail intent.
     */
    private Intent buildRewardsIntent(IAccount account, Intent intent) {
        Intent rewardsIntent;
        if (intent != null) {
            rewardsIntent = intent;
        } else {
            rewardsIntent = new Intent();
        }
        rewardsIntent.setClass(this.activity, AccountRewardsDetailActivity.class);
        rewardsIntent.putExtra("selectedAccountId", account.getId());
        rewardsIntent.putExtra("isATMRewards", account.isRewardsType());
        return rewardsIntent;
    }

    /**
     * Binds one card. A recycled view still holds the previous account's visibility, listeners,
     * tags and margins, so each section below sets both outcomes instead of relying on layout
     * defaults.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casts the account out of the raw list; an officer here may have a control account whose
        // data stands in for its own throughout.
        final IAccount bccAccount = (IAccount) this.accounts.get(position);
        View cardView = convertView;
        if (convertView == null) {
            cardView = LayoutInflater.from(this.activity).inflate(R.layout.account_card_card_view, null);
        }
        // Title, label, amount and the has-balance flag are computed once and reused both for
        // display and for the detail intent extras.
        String accountTitle = getAccountTitle(bccAccount);
        String balanceLabel = getBalanceLabel(bccAccount);
        String balanceAmount = getBalanceAmount(bccAccount);
        boolean hasBalance = showsBalance(bccAccount);

        TextView titleText = (TextView) cardView.findViewById(R.id.nickName);
        if (titleText != null) {
            titleText.setText(accountTitle);
        }

        TextView labelText = (TextView) cardView.findViewById(R.id.balance_label_view);
        if (labelText != null) {
            labelText.setText(balanceLabel);
        }

        TextView amountText = (TextView) cardView.findViewById(R.id.amount_text);
        // Negative amounts are recognised by the "-$" prefix of the formatted text and get a
        // different fixed color plus a spoken description built from the same text.
        if (balanceAmount.startsWith("-$")) {
            this.activity.getResources();
            amountText.setTextColor(-4251307);
            new Dollar(balanceAmount).setContentDescriptionForView(amountText);
        } else {
            this.activity.getResources();
            amountText.setTextColor(-12500926);
        }
        if (amountText != null) {
            amountText.setText(balanceAmount);
        }

        // Only officers look at their control account here; productTraded decides the layout and
        // the detail target below.
        IAccount controlAccount = null;
        if (bccAccount.isBCCOfficer()) {
            controlAccount = bccAccount.getControlAccount();
        }

        boolean productTraded;
        if (controlAccount == null) {
            productTraded = bccAccount.isProductTraded();
        } else {
            productTraded = controlAccount.isProductTraded();
        }

        // Builds the card button's spoken description: title, then either the trade summary with a
        // fixed string or the balance label and amount, then a button suffix.
        StringBuilder description = new StringBuilder();
        boolean descriptionTraded;
        // Unlike productTraded, this uses the control account whenever one exists, not only for
        // officers.
        if (bccAccount.getControlAccount() == null) {
            descriptionTraded = bccAccount.isProductTraded();
        } else {
            descriptionTraded = bccAccount.getControlAccount().isProductTraded();
        }

        description.append(getAccountTitle(bccAccount));
        if (descriptionTraded) {
            if (bccAccount.getControlAccount() != null) {
                description.append(bccAccount.getControlAccount().getProductTradeSummary());
            } else {
                description.append(bccAccount.getProductTradeSummary());
            }
            description.append(this.activity.getResources().getString(R.string.account_card_text_10));
        } else {
            description.append(getBalanceLabel(bccAccount) + getBalanceAmount(bccAccount));
        }
        description.append(this.activity.getResources().getString(R.string.cd_button));
        cardView.findViewById(R.id.account_card_button).setContentDescription(description);

        // The amount is shown here and may be hidden again below for traded or rewards accounts.
        TextView amountView = (TextView) cardView.findViewById(R.id.amount_text);
        amountView.setVisibility(View.VISIBLE);

        View tradeSummaryContainer = cardView.findViewById(R.id.trade_summary_container);
        TextView tradeSummaryText = (TextView) cardView.findViewById(R.id.trade_summary_text);
        TextView nickNameView = (TextView) cardView.findViewById(R.id.nickName);
        TextView balanceLabelView = (TextView) cardView.findViewById(R.id.balance_label_view);
        // Traded accounts swap the balance label and amount for the trade summary block, and their
        // title uses a different color.
        int titleColor = productTraded ? R.color.color_title_color : R.color.color_detail_color;
        nickNameView.setTextColor(this.activity.getResources().getColor(titleColor));

        balanceLabelView.setVisibility(productTraded ? View.GONE : View.VISIBLE);
        amountView.setVisibility(productTraded ? View.GONE : View.VISIBLE);
        tradeSummaryContainer.setVisibility(productTraded ? View.VISIBLE : View.GONE);
        if (productTraded) {
            if (controlAccount == null) {
                tradeSummaryText.setText(bccAccount.getProductTradeSummary());
            } else {
                tradeSummaryText.setText(controlAccount.getProductTradeSummary());
            }
        }

        // For employee accounts, the "newly traded" flag comes from the profile's entry with the
        // same id; other accounts use their own flag.
        IAccount employeeAccount = null;
        if (bccAccount.isBCCEmployee()) {
            String id = bccAccount.getId();
            ChaseApplication application = ChaseApplication.getInstance();
            if (application.session == null) {
                application.session = new Session();
            }
            employeeAccount = application.session.profile.getAccountById(id);
        }

        boolean newlyProductTraded;
        if (employeeAccount == null) {
            newlyProductTraded = bccAccount.isNewlyProductTraded();
        } else {
            newlyProductTraded = employeeAccount.isNewlyProductTraded();
        }

        // The banner is shown or hidden on every bind so that a recycled card never keeps the
        // previous account's banner.
        if (newlyProductTraded) {
            ((TextView) cardView.findViewById(R.id.account_card_text_view)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) cardView.findViewById(R.id.account_card_text_view)).setVisibility(View.GONE);
        }

        // One detail intent is shared by the card button and the status line, so both open the
        // same screen.
        final Intent detailIntent = new Intent();
        // Officers with a control account open the control account: traded ones go to the activity
        // screen, others reopen the accounts screen with the officer flag. This branch adds no
        // hero extras.
        if ((bccAccount.isBCCOfficer()) && (bccAccount.getControlAccount() != null)) {
            if (productTraded) {
                detailIntent.setClass(this.activity, AccountActivityActivity.class);
            } else {
                detailIntent.setClass(this.activity, AccountsActivity.class);
                detailIntent.putExtra("account_officer", true);
            }
            detailIntent.putExtra("selectedAccountId", controlAccount.getId());
        } else {
            // Accounts with positions go to the positions screen; rewards accounts get the rewards
            // target filled into this intent in place.
            if (bccAccount.hasPositions()) {
                MobileInitUtil.isNotSupported();
                detailIntent.setClass(this.activity, PositionsActivity.class);
                detailIntent.putExtra("selectedAccountId", bccAccount.getId());
            } else if (bccAccount.isRewardsType()) {
                buildRewardsIntent(bccAccount, detailIntent);
            } else {
                // A non-control account that has a control account opens the control account's
                // activity; all other accounts open their own.
                detailIntent.setClass(this.activity, AccountActivityActivity.class);
                detailIntent.putExtra("selectedAccountId",
                        !bccAccount.isBCCControl() && bccAccount.getControlAccount() != null
                                ? bccAccount.getControlAccount().getId() : bccAccount.getId());
            }
            // The hero extras carry the card's amount text, its label and whether its category
            // counts as showing a balance.
            detailIntent.putExtra("heroHead", balanceAmount);
            detailIntent.putExtra("heroSubhead", balanceLabel);
            detailIntent.putExtra("has_account_balance", hasBalance);
        }

        // Cards with neither details nor positions lose any listener left from a recycled view, so
        // tapping does nothing.
        if ((!bccAccount.hasDetails()) && (!bccAccount.hasPositions())) {
            cardView.findViewById(R.id.account_card_button).setOnClickListener(null);
        } else {
            cardView.findViewById(R.id.account_card_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    // The tap is tracked every time, but the detail screen opens only when the
                    // account has mobile activity or a balance.
                    if ((bccAccount.hasMobileActivity()) || (bccAccount.hasAccountBalance())) {
                        AccountCardAdapter.isLaunchSuppressed();
                        activity.startActivity(detailIntent);
                    }
                }
            });
            // Tags carry the label and title text on two inner views; they are set only when the
            // card is clickable.
            cardView.findViewById(R.id.account_card_view_2).setTag(balanceLabel);
            cardView.findViewById(R.id.account_card_view).setTag(accountTitle.toString());
        }

        // A payment status with no warning code shows as a plain status line; one with a code
        // shows the warning panel instead. With no status at all, both are hidden.
        View warningView = cardView.findViewById(R.id.warning_view);
        View statusView = cardView.findViewById(R.id.status_text);
        IAccount statusAccount;
        if (bccAccount.isBCCOfficer()) {
            statusAccount = bccAccount.getControlAccount();
        } else {
            statusAccount = bccAccount;
        }
        if (statusAccount == null) {
            statusAccount = bccAccount;
        }
        final PaymentStatus paymentStatus = statusAccount.getPaymentStatus();

        // Officers read their control account's payment status, falling back to their own when
        // there is no control account.
        if (paymentStatus != null) {
            if (paymentStatus.getWarningCode() == null) {
                statusView.setVisibility(View.VISIBLE);
                String label = paymentStatus.getLabel();
                TextView statusText = (TextView) cardView.findViewById(R.id.status_text);
                if (statusText != null) {
                    statusText.setText(label);
                }
                // Tapping the status line opens the same detail intent as the card button.
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewClick(view);
                        activity.startActivity(detailIntent);
                    }
                });
                warningView.setVisibility(View.GONE);
            } else {
                // The warning panel shows the status label and sub-label; tapping it asks the host
                // activity to show the message for the warning code.
                warningView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                String label = paymentStatus.getLabel();
                TextView warningLabel = (TextView) warningView.findViewById(R.id.warning_label);
                if (warningLabel != null) {
                    warningLabel.setText(label);
                }
                String subLabel = paymentStatus.getSubLabel();
                TextView warningSubLabel = (TextView) warningView.findViewById(R.id.warning_sub_label);
                if (warningSubLabel != null) {
                    warningSubLabel.setText(subLabel);
                }
                warningView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewClick(view);
                        // Control accounts are resolved to the profile's entry by id before their
                        // id is passed to showWarningMessage.
                        IAccount warningAccount = bccAccount.isBCCControl()
                                ? AccountCardAdapter.findAccountById(bccAccount.getId()) : bccAccount;
                        ((AccountsActivity) activity).showWarningMessage(warningAccount.getId(),
                                paymentStatus.getWarningCode());
                    }
                });
                // The warning label is tagged with the status label text.
                warningView.findViewById(R.id.warning_label).setTag(paymentStatus.getLabel());
            }
        } else {
            warningView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }

        // Rewards accounts hide the balance label and amount whatever the category chose.
        if (bccAccount.isRewardsType()) {
            cardView.findViewById(R.id.balance_label_view).setVisibility(View.GONE);
            cardView.findViewById(R.id.amount_text).setVisibility(View.GONE);
        }

        // The button label comes from the handler's string resource; a missing handler or a blank
        // label hides the button.
        AccountEntitlementHandler handler = getEntitlementHandler(bccAccount);
        String buttonLabel;
        if (handler != null) {
            buttonLabel = this.activity.getResources().getText(handler.label()).toString();
        } else {
            buttonLabel = null;
        }
        boolean showButton = StringUtil.isNotBlank(buttonLabel);
        Button actionButton = (Button) cardView.findViewById(R.id.action_button);
        actionButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        // The handler is fetched again here; with the same account it is the same handler as
        // above.
        AccountEntitlementHandler buttonHandler = getEntitlementHandler(bccAccount);
        if (showButton && buttonHandler != null) {
            actionButton.setText(buttonLabel);
            // The action intent targets the handler's screen and is built now, so the listener
            // starts exactly what was set up at bind time.
            final Intent actionIntent = new Intent(this.activity, buttonHandler.onClickActivity());
            // Credit cards and pay-loan accounts are passed as a payee id, resolved through the
            // profile for control accounts; all others pass selectedAccountId.
            if (!bccAccount.isCreditCard() && !bccAccount.hasFeaturePayLoan()) {
                actionIntent.putExtra("selectedAccountId", bccAccount.getId());
            } else {
                String payeeAccountId;
                if (bccAccount.isBCCControl()) {
                    String id = bccAccount.getId();
                    ChaseApplication application = ChaseApplication.getInstance();
                    if (application.session == null) {
                        application.session = new Session();
                    }
                    payeeAccountId = application.session.profile.getAccountById(id).getId();
                } else {
                    payeeAccountId = bccAccount.getId();
                }
                actionIntent.putExtra("payee_account_number", payeeAccountId);
            }

            // The debit flag is true only for the debit transfer handler.
            actionIntent.putExtra("isDebitAccount", AccountEntitlementHandler.DEBIT_TRANSFER.equals(buttonHandler));
            // On tablets the intent carries a nav drawer state built from the handler's keys. The
            // cast needs the host activity to be an AuthenticatedNavDrawerActivity.
            if (!com.braletec.sig.android.uicore.util.CoreUtil.isPhoneScreen()) {
                TabletDrawerState drawerState = ((AuthenticatedNavDrawerActivity) this.activity).createDrawerState(
                        buttonHandler.getNavDrawerParentKey(), buttonHandler.getNavDrawerChildKey());
                actionIntent.putExtra(((AuthenticatedNavDrawerActivity) this.activity).drawerStateIntentKey, drawerState);
            }
            buttonHandler.onClickActivity().getAnnotation(ScreenDetail.class);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    ChaseApplication.getInstance();
                    activity.startActivity(actionIntent);
                }
            });
        }

        // Rewards data is read from the control account for officers, when one exists.
        IAccount rewardsAccount = bccAccount;
        IAccount rewardsControlAccount;
        if (rewardsAccount.isBCCOfficer()) {
            rewardsControlAccount = rewardsAccount.getControlAccount();
        } else {
            rewardsControlAccount = rewardsAccount;
        }
        if (rewardsControlAccount != null) {
            rewardsAccount = rewardsControlAccount;
        }

        // Missing detail values give an empty program name.
        String rewardsProgramName = rewardsAccount.getDetailValues() == null ? ""
                : (String) rewardsAccount.getDetailValues().get("rewardsProgramName");

        // The rewards link shows only for accounts that are not traded and have a debit or credit
        // card rewards privilege or debit rewards. Example: a traded account with the credit card
        // privilege hides it.
        boolean showRewards;
        if (!rewardsAccount.getPrivileges().contains("mobile_debitcardrewards")
                && !rewardsAccount.getPrivileges().contains("mobile_creditcardrewards")
                && !rewardsAccount.hasDebitRewards()
                || rewardsAccount.isProductTraded()) {
            showRewards = false;
        } else {
            showRewards = true;
        }
        TextView rewardsView = (TextView) cardView.findViewById(R.id.rewards_view);
        rewardsView.setVisibility(showRewards ? View.VISIBLE : View.GONE);
        // Program names that contain HTML are unescaped, turned into markup and rendered; plain
        // names are shown as they are.
        if (showRewards) {
            CharSequence rewardsText;
            if (StringUtil.containsHtml(rewardsProgramName)) {
                rewardsText = Html.fromHtml(StringUtil.toHtmlMarkup(StringUtil.unescape(rewardsProgramName)));
            } else {
                rewardsText = rewardsProgramName;
            }
            rewardsView.setText(rewardsText);
            // The rewards link gets its own intent, built from the resolved rewards account rather
            // than the list item.
            final Intent rewardsIntent = buildRewardsIntent(rewardsAccount, null);
            rewardsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    ChaseApplication.getInstance();
                    activity.startActivity(rewardsIntent);
                }
            });
            rewardsView.setTag(rewardsText.toString());
        }

        // The transactions link appears only for investment accounts with investment transactions
        // that are not prepaid.
        boolean showTransactions;
        if (bccAccount.isInvestment() && bccAccount.hasInvestmentTransactions() && !bccAccount.isPrepaid()) {
            showTransactions = true;
        } else {
            showTransactions = false;
        }
        setVisibilityAll(cardView, showTransactions, R.id.transactions_view);
        boolean transactionsLinked;
        // transactionsLinked mirrors showTransactions and is true only after the link's text,
        // description and listener are set.
        if (!showTransactions) {
            transactionsLinked = false;
        } else {
            TextView transactionsView = (TextView) cardView.findViewById(R.id.transactions_view);
            transactionsView.setText(R.string.account_card_text_9);
            transactionsView.setContentDescription(this.activity.getString(R.string.description_account_card_2));
            final Intent transactionsIntent = new Intent(this.activity, InvestmentTransactionsActivity.class);
            transactionsIntent.putExtra("selectedAccountId", bccAccount.getId());
            transactionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    activity.startActivity(transactionsIntent);
                }
            });
            transactionsLinked = true;
        }

        // The bottom row shows when at least one of the rewards link, action button or
        // transactions link is visible.
        setVisibilityAll(cardView, showRewards || showButton || transactionsLinked, R.id.account_card_view_3);

        // With no loan accounts the step-up button is left as the layout or a recycled view had
        // it.
        if (sessionAccounts != null) {
            // The step-up button shows only on the card whose id matches the primary account's,
            // and only while the step-up session is valid.
            if (this.getPrimaryAccount() != null
                    && TextUtils.equals(bccAccount.getId(), this.getPrimaryAccount().getId())
                    && AtmMobileAuthStepUpUtil.isRjmSessionValid()) {
                JPActivity.getFlavor();
                cardView.findViewById(R.id.account_card_button_2).setVisibility(View.VISIBLE);
                cardView.findViewById(R.id.account_card_button_2).setContentDescription(cardView.getContext().getString(R.string.description_account_card));
                cardView.findViewById(R.id.account_card_button_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewClick(view);
                        AtmMobileAuthStepUpUtil.launchAtmMobileAuth((AccountsActivity) activity);
                    }
                });
            } else {
                cardView.findViewById(R.id.account_card_button_2).setVisibility(View.GONE);
            }
        }

        // Nested sub-account cards are rebuilt on every bind; this also clears cards left over
        // from a recycled view.
        this.addEmployeeCards(bccAccount, (ViewGroup) cardView);
        // Only cards at a position beyond the last one bound animate. Example: after binding 0 to
        // 5, position 6 animates; scrolling back to 2 does not, but 3 then does, because the
        // position is stored on every call.
        if ((this.animateNewItems) && (position > this.lastAnimatedPosition)) {
            cardView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_account_card));
        }

        this.lastAnimatedPosition = position;
        // Some accounts are expected to show a balance but report none. For these, the balance row
        // is hidden and the container gets 20-pixel margins on every side, since setMargins takes
        // pixels. Other accounts get the row and the layout's zero margins back on a recycled view.
        boolean balanceExpected = showsBalance(bccAccount);
        if (!bccAccount.hasAccountBalance() && balanceExpected) {
            cardView.findViewById(R.id.account_card_view_2).setVisibility(View.GONE);
            View balanceContainer = cardView.findViewById(R.id.balance_container);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) balanceContainer.getLayoutParams();
            layoutParams.setMargins(20, 20, 20, 20);
            balanceContainer.setLayoutParams(layoutParams);
        } else {
            cardView.findViewById(R.id.account_card_view_2).setVisibility(View.VISIBLE);
            View balanceContainer = cardView.findViewById(R.id.balance_container);
            ((ViewGroup.MarginLayoutParams) balanceContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
            balanceContainer.requestLayout();
        }
        return cardView;
    }

    /**
     * Nests one small card per sub-account under a control account's card, with dividers between
     * them, each opening that sub-account's activity screen.
     */
    private void addEmployeeCards(IAccount account, ViewGroup cardGroup) {
        // Remove employee cards left over from a recycled view
        View oldCard = cardGroup.findViewWithTag("employee_card");
        // Dividers and cards share the same tag, so this loop removes both until none is left.
        while (oldCard != null) {
            ((ViewGroup) oldCard.getParent()).removeView(oldCard);
            oldCard = cardGroup.findViewWithTag("employee_card");
        }
        // Only control accounts get nested cards; every other account keeps the empty container.
        if (!account.isBCCControl()) {
            return;
        }
        ChaseApplication application = ChaseApplication.getInstance();
        if (application.session == null) {
            application.session = new Session();
        }
        // Sub-accounts come from the profile's entry with the same id. The reordering below works
        // on the list that getSubAccounts returns.
        List<IAccount> subAccounts = application.session.profile.getAccountById(account.getId()).getSubAccounts();
        IAccount controlSubAccount = null;
        // If no sub-account is a control account, the loop leaves the last one in
        // controlSubAccount, and the check below then keeps the order as it is.
        for (int i = 0; i < subAccounts.size(); i++) {
            controlSubAccount = subAccounts.get(i);
            if (controlSubAccount.isBCCControl()) {
                break;
            }
        }
        // The control account is listed first
        if (controlSubAccount != null && controlSubAccount.isBCCControl()) {
            subAccounts.remove(controlSubAccount);
            subAccounts.add(0, controlSubAccount);
        }
        int size = subAccounts.size();
        ViewGroup employeeContainer = (ViewGroup) cardGroup.findViewById(R.id.employee_container);
        // A leading divider is always added, so an empty sub-account list still leaves one divider
        // in the container.
        addDivider(employeeContainer, "employee_card");
        // Example: three sub-accounts give divider, card, divider, card, divider, card, with no
        // divider after the last card.
        for (int i = 0; i < size; i++) {
            boolean hasNext = i < size - 1;
            IAccount subAccount = subAccounts.get(i);
            // Control sub-accounts are replaced by the profile's entry with the same id before
            // they are shown.
            if (subAccount.isBCCControl()) {
                String id = subAccount.getId();
                ChaseApplication subApplication = ChaseApplication.getInstance();
                if (subApplication.session == null) {
                    subApplication.session = new Session();
                }
                subAccount = subApplication.session.profile.getAccountById(id);
            }
            View employeeCard = LayoutInflater.from(this.activity).inflate(R.layout.account_card_employee_card, null);
            TextView labelView = (TextView) employeeCard.findViewById(R.id.label);
            labelView.setText(subAccount.getNicknameWithMask());
            // Officer sub-accounts use a different label color from the others.
            labelView.setTextColor(this.activity.getResources().getColor(subAccount.isBCCOfficer() ? R.color.color_color_2 : R.color.color_detail_color));
            employeeCard.setTag("employee_card");
            // Each nested card opens its sub-account's activity screen with the same hero extras
            // the main card computes.
            final Intent employeeIntent = new Intent(this.activity, AccountActivityActivity.class);
            employeeIntent.putExtra("selectedAccountId", subAccount.getId());
            String balanceLabel = getBalanceLabel(subAccount);
            String balanceAmount = getBalanceAmount(subAccount);
            boolean hasBalance = showsBalance(subAccount);
            employeeIntent.putExtra("heroHead", balanceAmount);
            employeeIntent.putExtra("heroSubhead", balanceLabel);
            employeeIntent.putExtra("has_account_balance", hasBalance);
            employeeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    activity.startActivity(employeeIntent);
                }
            });
            employeeContainer.addView(employeeCard);
            if (hasNext) {
                addDivider(employeeContainer, "employee_card");
            }
        }
    }

    /**
     * Returns the balance label string for the account's category, with officers resolved to their
     * control account; unlisted categories get an empty label.
     */
    private String getBalanceLabel(IAccount account) {
        IAccount labelAccount;
        if (account.isBCCOfficer()) {
            labelAccount = account.getControlAccount();
        } else {
            labelAccount = account;
        }
        if (labelAccount == null) {
            labelAccount = account;
        }

        switch (labelAccount.getCategory()) {
            case 1:
                return activity.getString(R.string.account_card_text_6);
            case 2:
                return activity.getString(R.string.account_card_text_2);
            case 3:
                return activity.getString(R.string.account_card_text_5);
            case 4:
                return activity.getString(R.string.account_card_text_3);
            // The auto loan check reads the type of the original account, not the resolved control
            // account.
            case 5: {
                boolean isAutoLoan = account.getType().equals("ALS");
                return activity.getString(isAutoLoan ? R.string.account_card_text_4 : R.string.account_card_text_8);
            }
            case 6:
                return activity.getString(R.string.account_card_text_2);
            case 7:
            case 10:
            case 11:
                return activity.getString(R.string.account_card_text);
            case 8:
                return activity.getString(R.string.account_card_text_6);
            case 9:
                return activity.getString(R.string.account_card_text_7);
            default:
                return "";
        }
    }

    /**
     * Tells whether the account's category counts as showing a balance: categories 2, 6, 7, 9, 10
     * and 11, and category 5 unless the original account's type is ALS.
     */
    private static boolean showsBalance(IAccount account) {
        IAccount balanceAccount;
        if (account.isBCCOfficer()) {
            balanceAccount = account.getControlAccount();
        } else {
            balanceAccount = account;
        }
        if (balanceAccount == null) {
            balanceAccount = account;
        }

        switch (balanceAccount.getCategory()) {
            case 1:
                return false;
            case 2:
                return true;
            case 3:
                return false;
            case 4:
                return false;
            case 5:
                return !account.getType().equals("ALS");
            case 6:
                return true;
            case 7:
            case 10:
            case 11:
                return true;
            case 8:
                return false;
            case 9:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets every listed view to VISIBLE or GONE together, depending on the flag.
     */
    private static void setVisibilityAll(View view, boolean visible, int... viewIds) {
        int visibility;

        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        // The loop runs once and sets the view with the first id; each caller here passes exactly
        // one id.
        for (int k = 0; k <= 0; k++) {
            view.findViewById(viewIds[0]).setVisibility(visibility);
        }
    }
}
