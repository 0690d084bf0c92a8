/*
 * Keeps the open drawer position and the key of the selected child drawer together in a
 * serializable holder, so the pair can be stored and restored as one value.
 */
package com.braletec.sig.android.domain.ui;

import java.io.Serializable;

public class TabletDrawerState implements Serializable {
	private int positionOfOpenDrawer;
	private String keyOfSelectedChildDrawer;
	
	public TabletDrawerState() {
		
	}
	
	/**
	 * Goes through the setters so both constructors fill the same fields; the no-argument one
	 * leaves position 0 and key null.
	 */
	public TabletDrawerState(int positionOfDrawerOpen, String keyOfSelectedChildDrawer) {
		setPositionOfOpenDrawer(positionOfDrawerOpen);
		setKeyOfSelectedChildDrawer(keyOfSelectedChildDrawer);
	}
	
	public int getPositionOfOpenDrawer() {
		return positionOfOpenDrawer;
	}

	public void setPositionOfOpenDrawer(int positionOfOpenDrawer) {
		this.positionOfOpenDrawer = positionOfOpenDrawer;
	}

	public String getKeyOfSelectedChildDrawer() {
		return keyOfSelectedChildDrawer;
	}

	public void setKeyOfSelectedChildDrawer(String keyOfSelectedChildDrawer) {
		this.keyOfSelectedChildDrawer = keyOfSelectedChildDrawer;
	}
}
