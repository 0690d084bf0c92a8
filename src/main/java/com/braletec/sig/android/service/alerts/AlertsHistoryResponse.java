/*
 * Response for an alerts history request. It holds one AlertsPage with that page's
 * AlertHistoryItem entries, a more flag and an end string, alongside what JPResponse carries.
 */
package com.braletec.sig.android.service.alerts;

import com.braletec.sig.android.domain.AlertHistoryItem;
import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;
import java.util.List;

public class AlertsHistoryResponse extends JPResponse implements Serializable {
	private static final long serialVersionUID = 5568464282858997072L;

	/**
	 * A non-static inner class, so each AlertsPage belongs to an enclosing AlertsHistoryResponse
	 * instance.
	 */
	public class AlertsPage implements Serializable {

		private static final long serialVersionUID = 3476870858051558855L;
		
		/**
		 * Defaults to false, so a page whose data never sets it reads as having nothing further.
		 */
		private boolean more = false;
		private String end;
		private List<AlertHistoryItem> pageItems;

		public boolean isMore() {
			return more;
		}

		public void setMore(boolean more) {
			this.more = more;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public List<AlertHistoryItem> getPageItems() {
			return pageItems;
		}

		public void setPageItems(List<AlertHistoryItem> pageItems) {
			this.pageItems = pageItems;
		}

	}

	private AlertsPage alertsPage;

	public AlertsPage getAlertsPage() {
		return alertsPage;
	}

	public void setAlertsPage(AlertsPage alertsPage) {
		this.alertsPage = alertsPage;
	}
}
