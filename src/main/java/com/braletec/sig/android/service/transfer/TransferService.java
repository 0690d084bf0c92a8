/*
 * Binds the generic money-movement service to transfer transactions. It passes the URL set, the
 * request generator and the response parser straight to the parent, which supplies all the
 * behaviour.
 */
package com.braletec.sig.android.service.transfer;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.movemoney.ServiceURL;
import com.braletec.sig.android.service.movemoney.TransfersRequestGenerator;
import com.braletec.sig.android.service.movemoney.TransfersResponseParser;

public class TransferService extends MoveMoneyService<TransferTransaction> {

	public TransferService(Context context, ChaseApplication applicationInfo, ServiceURL serviceURL, TransfersRequestGenerator requestGenerator, TransfersResponseParser responseParser) {
		super(context,  applicationInfo, serviceURL, requestGenerator, responseParser);
	}
}
