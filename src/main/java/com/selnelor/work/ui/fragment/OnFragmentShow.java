/*
 * Declares one no-argument callback, onShow, for implementing classes.
 */
package com.selnelor.work.ui.fragment;

public interface OnFragmentShow {
	void onShow();
}
