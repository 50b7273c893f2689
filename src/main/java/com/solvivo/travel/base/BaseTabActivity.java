/*
 * Base for a tab screen whose tab strip is a RadioGroup. setView records the display size, adds
 * one tab per intent tagged "tab_" plus its index, finds radio buttons tagged "radio_button" plus
 * the same index, and selects the default tab. Checking a radio button shows the tab with the same
 * index and recolors the labels. The layout needs a RadioGroup with id radioGroup holding one
 * tagged button per intent.
 */
package com.solvivo.travel.base;

import android.app.TabActivity;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.solvivo.travel.R;
import com.solvivo.util.img.ImageDownloader;

public class BaseTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost tabHost;
	private RadioButton[] radioButtons;
	private Intent[] intents;

	protected void setView(int idOfLayout, Intent[] intentsOfTabHost, Integer indexOfDefaultTab) {
		Display display = getWindowManager().getDefaultDisplay();
		TravelApplication.setDisplay(display.getWidth(), display.getHeight());

		setContentView(idOfLayout);
		tabHost = getTabHost();
		this.intents = intentsOfTabHost;
		// The radio buttons must be found before setCurrentTab, which indexes them; the default
		// index must be below intents.length.
		initRadios(intents.length);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setupIntents();
		setCurrentTab(indexOfDefaultTab);
	}

	private void setupIntents() {
		tabHost.clearAllTabs();
		for (int i = 0; i < intents.length; i++) {
			tabHost.addTab(tabHost.newTabSpec("tab_" + i).setIndicator("tab").setContent(intents[i]));
		}
	}

	public void setCurrentTab(Integer indexOfDefaultTab) {
		tabHost.setCurrentTab(indexOfDefaultTab);
		// Checking the button also fires onCheckedChanged, which selects the tab by tag and
		// recolors. For example, index 2 shows "tab_2" and turns radio_button2 white.
		radioButtons[indexOfDefaultTab].setChecked(true);
	}

	private void initRadios(int length) {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButtons = new RadioButton[intents.length];
		for (int i = 0; i < length; i++) {
			// findViewWithTag returns null when no child has the tag, so the next line needs every
			// tagged button present.
			radioButtons[i] = (RadioButton) radioGroup.findViewWithTag("radio_button" + i);
			radioButtons[i].setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch also unchecks the old button; those events are ignored so only the newly
		// checked one acts.
		if (!isChecked || tabHost == null)
			return;
		for (int i = 0; i < radioButtons.length; i++) {
			// 如果是点击切换，则清理图片缓存
			ImageDownloader.clearTempCache();
			// Every label is reset to opaque gray, then only the checked one is set to white.
			radioButtons[i].setTextColor(0xFF959595);
			if (buttonView == radioButtons[i]) {
				radioButtons[i].setTextColor(0xFFFFFFFF);
				tabHost.setCurrentTabByTag("tab_" + i);
			}
		}
	}

	protected void setTab() {
		radioButtons[0].setChecked(true);
	}

	public Animation animationIn() {
		return AnimationUtils.loadAnimation(this, R.anim.push_left_in);
	}

	public Animation animationOut() {
		return AnimationUtils.loadAnimation(this, R.anim.push_left_out);
	}

}
