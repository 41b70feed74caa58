/*
 * Holds the six check boxes and the uT button given at construction and, on each click, sets every
 * one of them checked; it writes nothing to the activity itself.
 */
package com.ralvalor.magneticfieldcounter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

/**
 * The settings dialog's first button: puts the six check boxes back to the app's defaults (all
 * checked) and the unit to uT. Done then applies them as usual.
 */
public class SettingsClickListener implements View.OnClickListener {
	private final CheckBox[] checkBoxes;
	private final RadioButton uT;

	public SettingsClickListener(MainActivity activity, CheckBox beepOnCount, CheckBox showAccValues,
			CheckBox smooth, CheckBox stayAwake, CheckBox soundOn, CheckBox autoscale, RadioButton uT) {
		// The order in this array does not matter, since every box gets the same state.
		this.checkBoxes = new CheckBox[] {beepOnCount, showAccValues, smooth, stayAwake, soundOn, autoscale};
		this.uT = uT;
	}

	@Override
	public void onClick(View v) {
		// A box that is already checked stays checked, so repeated clicks change nothing.
		for (CheckBox checkBox : checkBoxes) {
			checkBox.setChecked(true);
		}
		uT.setChecked(true);
	}
}
