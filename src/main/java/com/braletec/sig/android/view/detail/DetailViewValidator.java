/*
 * Runs each row's own isValid check and sends failing rows through resetRowStyle. It also maps
 * invalid attributes from service errors back to rows by alias.
 */
package com.braletec.sig.android.view.detail;

import android.view.View;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.ServiceErrorAttribute;

import java.util.List;

/**
 * Validates rows in a detail view and flags rows reported invalid by a service call
 */
public class DetailViewValidator {

	private DetailView detailView;

	public DetailViewValidator(final DetailView detailView) {
		this.detailView = detailView;
	}

	/**
	 * Checks every row instead of stopping at the first failure, so all invalid rows get styled.
	 * Valid rows have their label's compound drawables cleared. When no child view sits at the
	 * row's index, a throwaway TextView takes the call.
	 */
	public final boolean validateRows() {
		boolean finalResult = true;
		TextView tv;
		for (AbstractDetailRow row : detailView.rows) {
			if (!row.isValid()) {
				detailView.resetRowStyle(detailView.indexOfRow(row.getId()));
				finalResult = false;
			} else {
				View childView = detailView.getChildAt(detailView.indexOfRow(row.getId()));
				if(childView != null){
					tv = (TextView) childView.findViewById(R.id.label);
				} else{
					tv = new TextView(detailView.getContext());
				}

				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		return finalResult;
	}

	public final void applyServiceErrors(List<IServiceError> serviceErrors) {
		if (serviceErrors == null) {
			return;
		}

		for (IServiceError serviceError : serviceErrors) {
			for (ServiceErrorAttribute attr : serviceError.getAttributes()) {
				if (attr.isInvalid()) {
					AbstractDetailRow row = detailView.getRowByAlias(attr.getKey());
					if (row != null) {
						detailView.resetRowStyle(detailView.indexOfRow(row.getId()));
					}
				}
			}
		}
	}
}
