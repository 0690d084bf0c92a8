/*
 * Lists wire transfers for the two screen paths named in @ScreenDetail, handing loading and
 * display to AbstractHistoryActivity. It supplies the title, the wire retrieval task and the
 * detail screen opened for an entry. There is no payment retrieval task. onAuthenticatedCreate
 * finishes the base setup before it calls restoreOrFetchHistory.
 */
package com.braletec.sig.android.activity.wire;

import android.os.Bundle;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AbstractHistoryActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.uicore.ScreenDetail;

@ScreenDetail(values={"wires/list", "wire/pendingapproval/list"})
public class WireHistoryActivity extends AbstractHistoryActivity<WireTransaction>
{

  // Retrieval task whose only change is the service it uses: a wire service built fresh each time.
  public static class RetrieveTransferHistoryTask extends AbstractRetrieveHistoryTask<WireTransaction>
  {
    @Override
    protected final MoveMoneyService<WireTransaction> getMoveMoneyService()
    {
      activity.getApplication();
      ChaseApplication.getInstance();
      return JPServiceRegistry.createWireService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
    }
  }

  @Override
  protected final int getTitleResId()
  {
    return R.string.title_res_id_2;
  }

  @Override
  protected final Class<? extends AbstractHistoryActivity.AbstractRetrieveHistoryTask<WireTransaction>> getRetrieveTaskClass()
  {
    return RetrieveTransferHistoryTask.class;
  }

  @Override
  protected final Class<? extends AbstractHistoryActivity.AbstractRetrieveHistoryTask<Payment>> getPaymentRetrieveTaskClass()
  {
    // Null means this history has no payment retrieval task.
    return null;
  }

  @Override
  protected final Class<? extends JPActivity> getDetailActivityClass()
  {
    return WireDetailActivity.class;
  }

  @Override
  public final void onAuthenticatedCreate(Bundle savedInstanceState)
  {
    super.onAuthenticatedCreate(savedInstanceState);
    // Runs after super so the base activity is set up before history is restored or requested.
    restoreOrFetchHistory(savedInstanceState);
  }
}
