/*
 * A row with no view of its own that stands for a list of child rows: hide, required and reset
 * calls are passed to each child, and the group is valid only when every child is.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DetailRowGroup<T extends Serializable> extends AbstractDetailRow {

	/**
	 * Iterated directly by forEachRow, isValid and reset, so it must be filled before they run.
	 */
	ArrayList rows = null;

	public interface DetailRowVisitor {
		void visit(AbstractDetailRow row);
	}

	public DetailRowGroup() {
		super("", null);
	}

	@Override
	public AbstractDetailRow hideIf(final boolean hide) {
		forEachRow(new DetailRowVisitor() {
			@Override
			public final void visit(AbstractDetailRow row) {
				row.hideIf(hide);
			}
		});

		return this;
	}

	@Override
	public AbstractDetailRow isRequired() {
		forEachRow(new DetailRowVisitor() {
			@Override
			public final void visit(AbstractDetailRow row) {
				row.isRequired();
			}
		});

		return this;
	}

	@Override
	public boolean isValid() {
		// Stops at the first invalid child; an empty list counts as valid.
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			AbstractDetailRow child = (AbstractDetailRow) iterator.next();

			if (!child.isValid()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public View getRowView() {
		// DetailView adds and styles the children in the group's place.
		throw new UnsupportedOperationException();
	}

	@Override
	void setDisplayValue(Object obj) {
	}

	@Override
	protected void onRowViewCreated(Context context) {
		BehaviorAnalyticsAspect.aspectOf();
		BehaviorAnalyticsAspect.trackDetailRow(this);
	}

	private void forEachRow(DetailRowVisitor visitor) {
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			AbstractDetailRow child = (AbstractDetailRow) iterator.next();

			visitor.visit(child);
		}
	}

	@Override
	public void reset() {
		// The group's own state is reset before each child's.
		super.reset();

		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			AbstractDetailRow child = (AbstractDetailRow) iterator.next();

			child.reset();
		}
	}

}
