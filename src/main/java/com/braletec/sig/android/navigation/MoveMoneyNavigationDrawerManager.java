/*
 * Builds the move-money part of the side drawer from the session's profile flags and the splash
 * response's block flags, and keeps the quick pay group in step with the session's to-do data.
 * buildItems adds a header, then one group each for transfers, bill pay, quick pay, deposit and
 * wires when the profile enables it. When a feature is blocked, its group is still added, but with
 * no children and a dialog message instead. updateItemState later finds the "quick_pay" group by
 * key and changes its badge, clickability and children, so buildItems must have run first.
 */
package com.braletec.sig.android.navigation;

import android.content.Intent;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.NavigationDrawerItem;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoReferenceResponse;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.util.ActivityClassMap;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;

public class MoveMoneyNavigationDrawerManager extends NavigationDrawerManager {

    @Override
    public ArrayList<NavigationDrawerItem> buildItems() {
        // A header entry that has only a title, placed ahead of the groups below.
        drawerItems.add(new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_3)));

        /* Primary items */
        if (profile.isOnlinePaymentEnabled()) {
            String message = null;
            // set up the transfer drawer item
            ArrayList<NavigationDrawerItem> transfersChildren = null;
            // A blocked transfer feature leaves transfersChildren null, so the group has nothing
            // to expand and shows only the splash response's transfer message.
            if (splashResponse.isTransferBlocked()) {
                // capture blocked message
                message = splashResponse.getTransferMessage();
            } else {
                // intents for children items
                transfersChildren = toArrayList(
                        new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_6),
                                "[transfer/payment/add/enter]",
                                new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[transfer/payment/add/enter]"))),

                        new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_12), "[transfer/list, transfer/pendingapproval/list]",
                                new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[transfer/list, transfer/pendingapproval/list]")))
                );

                // Reuses the same activity key as the activity list, but adds the PENDING_APPROVAL
                // extra, so the same screen opens filtered to pending items.
                if (profile.isRewardsEnabled()){
                    Intent pendingTransfers = new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[transfer/list, transfer/pendingapproval/list]"));
                    pendingTransfers.putExtra("STATUS_OF_LISTED_ACTIVITY", "PENDING_APPROVAL");
                    transfersChildren.add(new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_8), "[transfer/list, transfer/pendingapproval/list]", pendingTransfers));
                }
            }
            // drawer item for transfer
            NavigationDrawerItem transferItem = new NavigationDrawerItem(getString(R.string.transfer_item), transfersChildren, "transfers");
            // The message is null when the feature is not blocked, so a dialog message is set only
            // in the blocked case.
            transferItem.setDialogMessage(message);

            drawerItems.add(transferItem);
        }

        // set up the bill pay drawer item
        if (profile.isCardEnabled()
                || profile.isPushEnabled()
                || profile.isAutoLoginEnabled()) {
            String message = null;

            ArrayList<NavigationDrawerItem> billPayChildren = null;
            // Same pattern as transfers: when blocked, billPayChildren stays null and the group
            // carries only the bill pay message.
            if (splashResponse.isBillPayBlocked()) {
                message = splashResponse.getBillPayMessage();
            } else {
                // intents for children items
                billPayChildren = toArrayList(
                        new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_5),
                                "[billpay/payee/add/list]",
                                getString(R.string.move_money_navigation_drawer_manager_text_5),
                                new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[billpay/payee/add/list, billpay/payment/edit/list]"))
                                        .putExtra("is_managing_payee", false)),

                        new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_12), "[billpay/payment/activity, payment/pendingapproval/list]",
                                new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[billpay/payment/activity, payment/pendingapproval/list]")))
                );

                // A pending-approval child that opens the bill pay activity screen with the
                // PENDING_APPROVAL extra.
                if (profile.isCustomerServiceEnabled()) {
                    Intent pendingTransfers = new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[billpay/payment/activity, payment/pendingapproval/list]"));
                    pendingTransfers.putExtra("STATUS_OF_LISTED_ACTIVITY", "PENDING_APPROVAL");
                    billPayChildren.add(new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_8), "[billpay/payment/activity, payment/pendingapproval/list]", pendingTransfers));
                }

                // The manage entry and the add-payee entry open the same activity class. They
                // differ only in the is_managing_payee extra, true here and false above.
                if (profile.isDepositEnabled()) {
                    billPayChildren.add(new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_4),
                            "[billpay/payment/edit/list]", getString(R.string.move_money_navigation_drawer_manager_text_4),
                            new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[billpay/payee/add/list, billpay/payment/edit/list]")).putExtra("is_managing_payee", true)));
                }
            }

            // drawer item for bill pay
            NavigationDrawerItem billPayItem = new NavigationDrawerItem(getString(
                    profile.isCardEnabled() ? R.string.move_money_navigation_drawer_manager_text_2 : R.string.move_money_navigation_drawer_manager_text),
                    billPayChildren, "bill_pay");
            // The group title depends on isCardEnabled, even when push or auto-login is what let
            // the group through.
            billPayItem.setDialogMessage(message);

            drawerItems.add(billPayItem);
         }

        // set up quick pay drawer item
        if (profile.isStatementsEnabled()) {
            String message = null;
            // associatedWithTask is true when the session has no quick pay to-do reference yet. In
            // that case the group and its to-do child start out disabled until updateItemState
            // supplies the data.
            boolean associatedWithTask = false;
            String badge = null;

            QuickPayTodoReferenceResponse quickPayTodoReference = session.quickPayTodoReference;
            associatedWithTask = (quickPayTodoReference == null);

            // quick pay drawer item
            ArrayList<NavigationDrawerItem> quickPayChildren = null;
            NavigationDrawerItem quickPayItem = null;
            // There are three outcomes. Blocked gives no children and only a message. A limited
            // profile gives a single enrollment entry with its own intent. Otherwise the full set
            // of five children is built.
            if (splashResponse.isQuickPayBlocked()) {
                message = splashResponse.getQuickPayMessage();
            } else if (CoreUtil.isLimitedProfile()) {
                // limited profiles only get the enrollment item
                quickPayItem = new NavigationDrawerItem(getString(R.string.qp_title), "[quickpay/enrollment]");
                quickPayItem.setIntentForDrawerItem(new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[quickpay/enrollment]")));
            } else {
                // With a to-do reference the badge shows its count, for example a count of 3 gives
                // "3", and the group's dialog message becomes the funding account error message.
                // Without a reference the badge is the empty string.
                if(!associatedWithTask){
                    badge = String.valueOf(quickPayTodoReference.getCount());
                    message = session.quickPayTodoReference.getFundingAccountErrorMessage();
                } else {
                    badge = "";
                }
                // Send money and request money open the same recipient list activity; request
                // money adds isRequestForMoney=true. The manage recipients entry opens it with
                // quick_pay_manage_recipient=true. The keys of the send and request entries are
                // what updateItemState searches for when it removes them.
                quickPayChildren = toArrayList(
                                new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_9), "[quickpay/todo/list]",
                                        new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[quickpay/todo/list]"))).setAssociatedWithTask(associatedWithTask).setBadgeValue(badge),

                                new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_11), "[quickpay/payment/add/enter, quickpay/payment/edit/enter]",
                                        new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[quickpay/recipient/add/list]"))),

                                new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_10), "[quickpay/payment/add/enter/request]",
                                        new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[quickpay/recipient/add/list]")).putExtra("isRequestForMoney", true)),

                                new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_12), "[quickpay/payment/activity]",
                                        new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[quickpay/payment/activity]"))),

                                new NavigationDrawerItem(getString(R.string.qp_options_manage_recipients_label),
                                        "[quickpay/recipient/add/list]", new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[quickpay/recipient/add/list]")).putExtra("quick_pay_manage_recipient", true))
                );
            }

            // quickPayItem is still null in the blocked case and in the full case. In both, it
            // becomes the "quick_pay" group here. The limited-profile enrollment entry skips this.
            if (quickPayItem == null) {
                quickPayItem = new NavigationDrawerItem(getString(R.string.qp_title), quickPayChildren, "quick_pay");
                quickPayItem.setDialogMessage(message);
                // The group is disabled only when there is no message to show and no to-do
                // reference exists. A blocked or errored group stays clickable so its message can
                // be displayed.
                if(StringUtil.isBlank(message)){
                    if (associatedWithTask) {
                        quickPayItem.setAssociatedWithTask(true);
                        quickPayItem.setClickable(false);
                    }
                }
                context.getResources();
                // The leading non-breaking space keeps this text on the same line as the badge
                // number when they are read together.
                quickPayItem.setBadgeDescription("\u00a0new messages");
            }

            drawerItems.add(quickPayItem);
        }

        // set up the deposit drawer item
        if (profile.isQuickDepositEnabled()
                && ChaseApplication.hasBackCamera()) {
            String depositMessage = null;
            // Unlike the other groups, deposit is a single entry with no children. Being blocked
            // only attaches the message; the entry keeps its intent.
            if (splashResponse.isQuickDepositBlocked()) {
                depositMessage = splashResponse.getQuickDepositMessage();
            }

            // isPasswordChanged picks the target. True opens "[quickdeposit/product]", false opens
            // "[quickdeposit/add]". The same key is used for both the item and the activity
            // lookup.
            String quickDepositTarget = session.profile.isPasswordChanged() ? "[quickdeposit/product]" : "[quickdeposit/add]";
            // drawer item for deposit
            NavigationDrawerItem depositItem = new NavigationDrawerItem(getString(R.string.deposit_item), quickDepositTarget,
                    new Intent(intentBuilder.context, ActivityClassMap.getActivityClass(quickDepositTarget)));
            depositItem.setDialogMessage(depositMessage);

            drawerItems.add(depositItem);
        }

        // set up the wires drawer item
        if (profile.isTravelNoticeEnabled()) {
            String message = null;
            ArrayList<NavigationDrawerItem> travelWiresChildren = null;

            // Blocked wires give a childless group with the wires message, matching transfers and
            // bill pay.
            if (splashResponse.isWiresBlocked()) {
                message = splashResponse.getWiresMessage();
            } else {
                travelWiresChildren = toArrayList(
                        new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_7),
                                "[wires/payment/add/enter]",
                                new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[wires/payment/add/enter]"))),

                        new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_12), "[wires/list, wire/pendingapproval/list]",
                                new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[wires/list, wire/pendingapproval/list]")))
                );

                // Pending wires are gated by isCheckDepositEnabled and open the wires list with
                // the PENDING_APPROVAL extra.
                if(profile.isCheckDepositEnabled()) {
                    Intent pendingWire = new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[wires/list, wire/pendingapproval/list]"));
                    pendingWire.putExtra("STATUS_OF_LISTED_ACTIVITY", "PENDING_APPROVAL");
                    travelWiresChildren.add(new NavigationDrawerItem(getString(R.string.move_money_navigation_drawer_manager_text_8), "[wires/list, wire/pendingapproval/list]", pendingWire)); // pending wires
                }

            }

            // drawer item for wires
            NavigationDrawerItem travelWireItem = new NavigationDrawerItem(getString(R.string.travel_wire_item), travelWiresChildren, "wires");
            travelWireItem.setDialogMessage(message);

            drawerItems.add(travelWireItem);
        }

        // Collects the keys of every group here that has children. Blocked groups have null
        // children, so they are likely to be left out.
        collectExpandableKeys();
        return drawerItems;
    }

    @Override
    public ArrayList<NavigationDrawerItem> buildSecondaryItems() {
        // The account list entry goes first. Then this class's buildItems (or an overriding
        // subclass's version, through dynamic dispatch) adds the move-money groups. Last, the
        // parent's buildItems appends its own entries to the same list.
        drawerItems.add(createAccountListItem());
        buildItems();

        super.buildItems();

        return drawerItems;
    }

    /**
     * Lets the parent handle the key first. The quick pay logic runs only for the "quick_pay" key,
     * compared ignoring case.
     */
    @Override
    public final void updateItemState(String drawerItemKey, boolean state) {
        // update superclass
        super.updateItemState(drawerItemKey, state);

        // A limited profile has only the enrollment item (see buildItems), so there is no quick_pay item to update.
        if (drawerItemKey.equalsIgnoreCase("quick_pay") && !CoreUtil.isLimitedProfile()) {
            // findItemIn also searches nested children. It returns the first item whose key
            // matches ignoring case.
            NavigationDrawerItem quickPay = findItemIn(drawerItemKey, drawerItems);
            // true means to-do data has arrived and the group should be enabled. false puts it
            // back into the waiting state.
            if(state){
                // reset holder for quick pay items
                if(session.quickPayTodoReference != null){

                    // The badge is taken from the session's current to-do count, so calling this
                    // again after the count changes refreshes it.
                    String badgeValue = String.valueOf(session.quickPayTodoReference.getCount());

                    quickPay.setBadgeValue(badgeValue);
                    quickPay.setAssociatedWithTask(false);

                    quickPay.setClickable(true);

                    if (session != null && session.quickPayTodoReference != null) {
                        QuickPayTodoReferenceResponse quickPaySession = session.quickPayTodoReference;

                        boolean isRequestMoneyEnabled = quickPaySession.isRequestMoney();
                        boolean isSendMoneyEnabled = quickPaySession.isSendMoney();
                        String quickpayMessage = quickPaySession.getFundingAccountErrorMessage();

                        ArrayList<NavigationDrawerItem> quickPayItems = quickPay.getChildNavDrawerItems();
                        // Childless groups, such as a blocked quick pay group, skip the child
                        // updates.
                        if(quickPayItems != null){
                            // disable request Money
                            if(!isRequestMoneyEnabled){
                                // On a repeat call the entry may already be gone. findItemIn then
                                // returns null, and ArrayList.remove(null) removes nothing.
                                quickPayItems.remove(findItemIn("[quickpay/payment/add/enter/request]", quickPayItems));
                            }
                            // disable send money
                            if(!isSendMoneyEnabled){
                                quickPayItems.remove(findItemIn("[quickpay/payment/add/enter, quickpay/payment/edit/enter]", quickPayItems));
                            }
                            // update todo message
                            if(StringUtil.isNotBlank(badgeValue)) {
                                // The to-do child shows the same badge as its group and becomes
                                // clickable.
                                NavigationDrawerItem todoItem = findItemIn("[quickpay/todo/list]", quickPayItems);
                                todoItem.setAssociatedWithTask(false);
                                todoItem.setClickable(true);
                                todoItem.setBadgeValue(badgeValue);
                            }

                            // update error message
                            if(StringUtil.isNotBlank(quickpayMessage)) {
                                // Looks up the same "quick_pay" group again to attach the funding
                                // account error as its dialog message.
                                NavigationDrawerItem quickPayIem = findItemIn(drawerItemKey, drawerItems);
                                quickPayIem.setAssociatedWithTask(false);
                                quickPayIem.setClickable(true);
                                quickPayIem.setDialogMessage(quickpayMessage);
                            }
                        }
                    }
                }

                return;
            } else {
                // Clears both badges and marks the group and its to-do child as waiting for data.
                // The group stays clickable only while a to-do reference still exists.
                quickPay.setAssociatedWithTask(true);
                // reset quick pay badge value
                quickPay.setBadgeValue(null);
                quickPay.setClickable(session.quickPayTodoReference != null);

                // disable the todo list item
                ArrayList<NavigationDrawerItem> quickPayItems = quickPay.getChildNavDrawerItems();
                if (quickPayItems != null) {
                    NavigationDrawerItem todoItem = findItemIn("[quickpay/todo/list]", quickPayItems);
                    todoItem.setAssociatedWithTask(true);
                    todoItem.setBadgeValue(null);
                    todoItem.setClickable(false);
                }
            }

        }
    }
}
