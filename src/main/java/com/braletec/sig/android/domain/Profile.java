/*
 * Answers feature questions and account lookups for a signed-in profile. Each boolean feature
 * method delegates to the inherited isAllowedValue with one or more fixed privilege strings, so
 * its result depends only on which strings the profile holds. Customers live in three untyped
 * public lists filled from outside. The lookup methods search customers, while personalCustomers
 * and nonPersonalCustomers feed getAccounts and the methods built on it. customers must be
 * non-null before any lookup, whereas the two split lists may be null and are then skipped.
 */
package com.braletec.sig.android.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Profile extends AbstractProfile implements IProfile {
   public String type;
   public ArrayList personalCustomers;
   public ArrayList nonPersonalCustomers;
   /**
    * Iterated directly by getCustomer, getCustomerById, getAccount, getAccountById and
    * getSweepAccounts, so a null list makes each of them throw NullPointerException.
    */
   public ArrayList customers;

   static {
      Arrays.asList(new String[]{"mobile_internal_xfer", "mobile_internal_xfer_eligible", "mobile_paybills", "mobile_paybills_eligible", "mobile_quickpay", "mobile_quickpay_eligible", "mobile_epay", "mobile_epay_eligible", "mobile_wires", "mobile_wires_eligible"});
   }

   @Override
   public final boolean isAccessible() {
      return this.isAllowedValue("mobile_quickpay");
   }

   @Override
   public final boolean isAgreementsEnabled() {
      return this.isAllowedValue("mobile_agreements");
   }

   @Override
   public final boolean isAlertsEnabled() {
      // The disabled privilege wins: with "feature_quickbalance_disabled" held the result is false
      // even if "feature_quickbalance" is also held.
      return this.isAllowedValue("feature_quickbalance_disabled")?false:this.isAllowedValue("feature_quickbalance");
   }

   @Override
   public final boolean isCheckDepositEnabled() {
      return this.isAllowedValue("mobile_wires_pendingapproval");
   }

   @Override
   public final boolean hasFeature(String feature) {
      return this.isAllowedValue(feature);
   }

   @Override
   public final boolean isBillPayEnabled() {
      return this.isAllowedValue("feature_quickbalance_disabled");
   }

   @Override
   public final boolean isCardEnabled() {
      return this.isAllowedValue("mobile_onus_active_payees_only");
   }

   @Override
   public final boolean isCustomerServiceEnabled() {
      return this.isAllowedValue("mobile_paybills_pendingapproval");
   }

   @Override
   public final boolean isDepositEnabled() {
      return this.isAllowedValue("mobile_add_payee");
   }

   @Override
   public final boolean isDirty() {
      return this.isAllowedValue("mobile_quickpay_eligible");
   }

   @Override
   public final boolean hasHybridAlwaysOnOffers() {
      return this.isAllowedValue("mobile_hybrid_alwaysonoffers");
   }

   @Override
   public final boolean hasHybridMyProfile() {
      return this.isAllowedValue("mobile_hybrid_my_profile");
   }

   @Override
   public final boolean isQuickDepositEnabled() {
      // True when either the granted or the eligible quick deposit privilege is present.
      return this.isAllowedValue("mobile_quick_deposit") || this.isAllowedValue("mobile_quick_deposit_eligible");
   }

   @Override
   public final boolean isEnrollmentEnabled() {
      return this.isAllowedValue("feature_eatm");
   }

   @Override
   public final boolean isForeignEnabled() {
      return this.isAllowedValue("feature_eatm_enroll");
   }

   @Override
   public final boolean isMfaRequired() {
      return this.isAllowedValue("mobile_quickpay_pending_enrollment");
   }

   @Override
   public final boolean isLocked() {
      return this.isAllowedValue("mobile_feature_push_notification");
   }

   @Override
   public final boolean isStatementsEnabled() {
      // Goes through hasFeatureOrEligible, so "mobile_quickpay" or its "_eligible" or
      // "_pending_enrollment" variant is enough to make this true.
      return this.hasFeatureOrEligible("mobile_quickpay");
   }

   @Override
   public final boolean isMobileDepositEnabled() {
      return this.isAllowedValue("feature_jpm_brand");
   }

   @Override
   public final boolean isTravelNoticeEnabled() {
      return this.hasFeatureOrEligible("mobile_wires");
   }

   @Override
   public final boolean isOnlinePaymentEnabled() {
      // Broader than the next method: besides the credit and debit variants it also accepts the
      // eligible and pending-enrollment forms of "mobile_internal_xfer".
      return this.hasFeatureOrEligible("mobile_internal_xfer") || this.isAllowedValue("mobile_internal_xfer_credit") || this.isAllowedValue("mobile_internal_xfer_debit");
   }

   @Override
   public final boolean isZelleEnabled() {
      return this.isAllowedValue("mobile_internal_xfer") || this.isAllowedValue("mobile_internal_xfer_credit") || this.isAllowedValue("mobile_internal_xfer_debit");
   }

   @Override
   public final boolean isTransferEnabled() {
      return this.isAllowedValue("mobile_wires_agreement");
   }

   @Override
   public final boolean isPushEnabled() {
      return this.isAllowedValue("mobile_paybills_eligible");
   }

   @Override
   public final boolean isPasswordChanged() {
      // True only in the eligible-but-not-granted state: "mobile_quick_deposit_eligible" held and
      // "mobile_quick_deposit" absent, a case isQuickDepositEnabled still reports as true.
      return this.isAllowedValue("mobile_quick_deposit_eligible") && !this.isAllowedValue("mobile_quick_deposit");
   }

   @Override
   public final boolean isPrivacyAccepted() {
      // Same precedence as isAlertsEnabled: the "_disabled" privilege forces false whatever else
      // is held.
      return this.isAllowedValue("feature_fingerprintId_disabled")?false:this.isAllowedValue("feature_fingerprintId");
   }

   @Override
   public final boolean isOnboarded() {
      return this.isAllowedValue("mobile_feature_paperless_preference");
   }

   @Override
   public final boolean isQuickPayEnabled() {
      return this.isAllowedValue("feature_pb_chase_legal_info");
   }

   @Override
   public final boolean isPaperless() {
      return this.isAllowedValue("mobile_wires");
   }

   @Override
   public final boolean isRewardsEnabled() {
      return this.isAllowedValue("mobile_internal_xfer_pendingapproval");
   }

   @Override
   public final boolean isMerchantPaymentEnabled() {
      return this.isAllowedValue("mobile_merchant_payment");
   }

   @Override
   public final boolean isFeedbackEnabled() {
      return this.isAllowedValue("mobile_feedback");
   }

   @Override
   public final boolean isCombinedTermsEligible() {
      return this.isAllowedValue("mobile_combined_terms");
   }

   @Override
   public final boolean isLegalHidden() {
      return this.isAllowedValue("mobile_legal_hidden");
   }

   /**
    * Builds three names by suffixing. For "mobile_wires" it checks "mobile_wires_eligible", then
    * "mobile_wires_pending_enrollment", then "mobile_wires", and stops at the first one held.
    */
   private boolean hasFeatureOrEligible(String feature) {
      return this.isAllowedValue(feature + "_eligible") || this.isAllowedValue(feature + "_pending_enrollment") || this.isAllowedValue(feature);
   }

   @Override
   public final ICustomer getCustomer(String id) {
      Iterator iterator = this.customers.iterator();

      ICustomer customer;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         customer = (ICustomer)iterator.next();
      } while(!customer.isMatching(id));

      return customer;
   }

   /**
    * Concatenates the accounts of the selected lists, non-personal customers first and then
    * personal ones, keeping each customer's getAccountList order. A false flag or a null list adds
    * nothing, so the result is never null but may be empty.
    */
   public final ArrayList getAccounts(boolean nonPersonal, boolean personal) {
      ArrayList customersList = new ArrayList();
      if(nonPersonal && this.nonPersonalCustomers != null) {
         customersList.addAll(this.nonPersonalCustomers);
      }

      if(personal && this.personalCustomers != null) {
         customersList.addAll(this.personalCustomers);
      }

      ArrayList accountsList = new ArrayList();
      Iterator iterator = customersList.iterator();

      while(iterator.hasNext()) {
         ICustomer c = (ICustomer)iterator.next();
         accountsList.addAll(c.getAccountList());
      }

      return accountsList;
   }

   @Override
   public final ArrayList getPersonalAccounts() {
      return this.getAccounts(false, true);
   }

   @Override
   public final ArrayList getNonPersonalAccounts() {
      return this.getAccounts(true, false);
   }

   @Override
   public final ArrayList getNonPersonalCustomers() {
      return this.nonPersonalCustomers;
   }

   @Override
   public final ArrayList getLoanAccounts() {
      // Returns the accounts of both customer lists, the same collection hasAccounts measures.
      return this.getAccounts(true, true);
   }

   @Override
   public final ArrayList getSweepAccounts() {
      ArrayList sweepAccounts = new ArrayList();

      Customer customer;
      // Each element of customers is cast to the concrete Customer, so a plain ICustomer here
      // would throw ClassCastException. The loop's update clause appends that customer's
      // "mobile_wires" privileged accounts after each cast.
      for(Iterator iterator = this.customers.iterator(); iterator.hasNext(); sweepAccounts.addAll(customer.getPrivilegedAccounts("mobile_wires"))) {
         customer = (Customer)iterator.next();
      }

      return sweepAccounts;
   }

   @Override
   public final boolean hasAccounts() {
      // True when any non-personal or personal customer has at least one account.
      return this.getAccounts(true, true).size() > 0;
   }

   @Override
   public final boolean isSignedIn() {
      // True only when some personal customer holds an account; non-personal accounts are not
      // counted.
      return this.getAccounts(false, true).size() > 0;
   }

   @Override
   public String toString() {
      // The "type" label prints the inherited profileId, not the type field.
      return "AuthorizedProfile [type=" + this.profileId + ", personalCustomers=" + this.personalCustomers + ", nonPersonalCustomers=" + this.nonPersonalCustomers + ", privileges=" + this.allowedValues + "]";
   }

   @Override
   public final IAccount getAccount(String accountId) {
      Iterator iterator = this.customers.iterator();

      while(iterator.hasNext()) {
         ICustomer c = (ICustomer)iterator.next();
         if(c.isMatching(accountId)) {
            List accts = c.getAccountList();
            int i = 0;

            for(int n = accts.size(); i < n; ++i) {
               IAccount a = (IAccount)accts.get(i);
               if(a.getId().equals(accountId)) {
                  return a;
               }
               // A hit among the sub-accounts returns the enclosing account a, so callers get the
               // parent account for a sub-account id.
               List subs = a.getSubAccounts();
               if(subs != null && subs.size() > 0) {
                  Iterator subIterator = subs.iterator();

                  while(subIterator.hasNext()) {
                     IAccount check = (IAccount)subIterator.next();
                     if(check.getId().equals(accountId)) {
                        return a;
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   @Override
   public final IAccount getAccountById(String accountId) {
      Iterator customerIterator = this.customers.iterator();

      while(customerIterator.hasNext()) {
         ICustomer c = (ICustomer)customerIterator.next();
         Iterator accountIterator = c.getAccountList().iterator();

         while(accountIterator.hasNext()) {
            IAccount a = (IAccount)accountIterator.next();
            if(a.getId().equals(accountId)) {
               return a;
            }

            List subs = a.getSubAccounts();
            if(subs != null && subs.size() > 0) {
               Iterator subIterator = a.getSubAccounts().iterator();

               while(subIterator.hasNext()) {
                  IAccount acct = (IAccount)subIterator.next();
                  if(acct.getId().equals(accountId)) {
                     return acct;
                  }
               }
            }
         }
      }

      return null;
   }

   @Override
   public final ICustomer getCustomerById(String id) {
      Iterator iterator = this.customers.iterator();

      ICustomer c;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         c = (ICustomer)iterator.next();
      } while(!c.getCustomerId().equals(id));

      return c;
   }

   @Override
   public final boolean isAutoLoginEnabled() {
      return this.isAllowedValue("mobile_paybills");
   }

   @Override
   public final String getCustomerType() {
      // Returns the public type field, which toString does not print.
      return this.type;
   }

}
