package com.braletec.sig.android.quickpay;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoReferenceResponse;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;

public abstract class QuickPayTodoReferenceUpdatingFragmentTask<FragmentType extends JPFragment, Params, Progress, Result> extends
		PleaseWaitFragmentTask<FragmentType, Params, Progress, Result> {
	@Override
	@SuppressWarnings("unchecked")
	protected final Result runInBackground(Params... params) {
		JPResponse response = (JPResponse) performRequest(params);
		JPServiceRegistry registry = CoreUtil.getServiceRegistry();
		Context applicationContext = BaseApplication.getInstance().getApplicationContext();
		BaseApplication application = BaseApplication.getInstance();
		if (registry.quickPayTransactionService == null) {
			registry.quickPayTransactionService = new QuickPayTransactionService(applicationContext, application);
		}
		final QuickPayTodoReferenceResponse todoReference =
				registry.quickPayTransactionService.getTodoReference();
		BaseApplication.getInstance().getSession().quickPayTodoReference = todoReference;
		return (Result) response;
	}

	protected abstract Result performRequest(Params... params);
}
