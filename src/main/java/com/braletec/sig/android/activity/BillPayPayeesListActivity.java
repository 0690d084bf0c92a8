package com.braletec.sig.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayGetPayeesResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The bill pay payee list, reached from the drawer's pay-bills and manage-payees entries. A tap on
 * a payee opens the payment form, or the payee's edit screen when "is_managing_payee" is set; the
 * add button looks a new payee up (bill photo or directory search).
 */
@ScreenDetail(values = {"billpay/payee/add/list", "billpay/payment/edit/list"})
public class BillPayPayeesListActivity extends AuthenticatedNavDrawerActivity {
    private List<Payee> payees;

    /**
     * Brings up the list on top of the back stack. With refresh the existing list is recreated so
     * it loads the payees again; otherwise it is shown as it was.
     */
    public static void launch(Activity from, boolean refresh, boolean isManagingPayee) {
        Intent intent = new Intent(from, BillPayPayeesListActivity.class);
        intent.putExtra("is_managing_payee", isManagingPayee);
        intent.setFlags(refresh ? Intent.FLAG_ACTIVITY_CLEAR_TOP
                : Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
    }

    private boolean isManagingPayee() {
        return getIntent().getBooleanExtra("is_managing_payee", false);
    }

    @Override
    public void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        inflateContentWithToolbar(R.layout.bill_pay_payees_list);
        setTitle(isManagingPayee() ? R.string.move_money_navigation_drawer_manager_text_4
                : R.string.move_money_navigation_drawer_manager_text_5);
        findViewById(R.id.add_payee_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new payee is found from a photo of the bill where the device has a back camera,
                // else by searching the bank's payee directory by name and ZIP code.
                Intent intent = new Intent(BillPayPayeesListActivity.this, ChaseApplication.hasBackCamera()
                        ? BillPayPayeeImageCaptureActivity.class : BillPayPayeeSearchManuallyActivity.class);
                intent.putExtra("is_managing_payee", isManagingPayee());
                intent.putExtra("selectedAccountId", "");
                startActivity(intent);
            }
        });
        ((ListView) findViewById(R.id.payees_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BillPayPayeesListActivity.this,
                        isManagingPayee() ? BillPayPayeeEditActivity.class : BillPayAddStartActivity.class);
                intent.putExtra("payee", payees.get(position));
                intent.putExtra("is_managing_payee", isManagingPayee());
                startActivity(intent);
            }
        });
        executeTask(RetrievePayeesTask.class);
    }

    private void showPayees(List<Payee> payees) {
        this.payees = payees != null ? payees : new ArrayList<Payee>();
        List<String> names = new ArrayList<String>();
        for (Payee payee : this.payees) {
            String name = StringUtil.isNotBlank(payee.getNickName()) ? payee.getNickName() : payee.getName();
            names.add(StringUtil.isNotBlank(payee.getAccountNumberMask())
                    ? name + " (" + payee.getAccountNumberMask() + ")" : name);
        }
        ((ListView) findViewById(R.id.payees_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    public static class RetrievePayeesTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... params) {
            return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(),
                    ChaseApplication.getInstance()).listPayees();
        }

        @Override
        protected final void onTaskComplete(Object result) {
            BillPayGetPayeesResponse response = (BillPayGetPayeesResponse) result;
            if (response.hasErrors()) {
                UiHelper.showServiceErrorsDialog(activity, response.getErrorMessages());
                return;
            }
            ((BillPayPayeesListActivity) activity).showPayees(response.getPayees());
        }
    }
}
