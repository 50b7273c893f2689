/*
 * Lets a host edit a house's amenities and save them to the server. onCreate takes a
 * HouseDetailInfo from the intent, keeps it as the original, clones it into a working copy and
 * fills the views from the original through data(). Free on-site amenities are pairs of TextViews
 * whose visibility holds the selected state; paid amenities are a CheckBox with a price box.
 * On-site taps write "1" or "0" into the working copy at once, while Change() copies checkbox and
 * price state into it only when the user tries to leave, then compares it with the original to
 * decide between leaving directly and asking first. The save view runs Check(), which starts
 * SaveTask to post every value read back from the views.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.Common;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 配套设施页面2
 * 
 */
public class TwoHouseSupportActivity extends BaseActivity {
	/**
	 * Values as received in the intent. Nothing here writes to it after onCreate, so Change() can
	 * compare against it, and SaveTask takes the houseid from it. Without the intent extra it
	 * stays an empty instance.
	 */
	private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();

	/**
	 * Twenty pairs of TextViews, one pair per on-site amenity. When the plain view is showing the
	 * amenity is not selected; when the twin ending in 1 is showing it is. data() and onClick
	 * always swap the two together, and onClick, Check and SaveTask read the state back from
	 * visibility only.
	 */
	private TextView tv_ckbCanShower, tv_ckbCanShower1, tv_ckbBathSupplies,
			tv_ckbBathSupplies1, tv_ckbAllDayHotWater, tv_ckbAllDayHotWater1,
			tv_ckbSlipper, tv_ckbSlipper1, tv_ckbHotTub, tv_ckbHotTub1,
			tv_ckbWaterDispenser, tv_ckbWaterDispenser1, tv_ckbTv, tv_ckbTv1,
			tv_ckbIndoorFireplace, tv_ckbIndoorFireplace1,
			tv_ckbComputer, tv_ckbComputer1,
			tv_ckbHeating, tv_ckbHeating1, tv_ckbElevatorinBuilding,
			tv_ckbElevatorinBuilding1, tv_ckbHandicapAccessible,
			tv_ckbHandicapAccessible1, tv_ckbDoorman, tv_ckbDoorman1,
			tv_ckbBuzzer, tv_ckbBuzzer1, tv_ckbGym, tv_ckbGym1, tv_ckbPool,
			tv_ckbPool1, tv_ckbBreakfast, tv_ckbBreakfast1,
			tv_ckbCanSmoking, tv_ckbCanSmoking1, tv_ckbpet, tv_ckbpet1,
			tv_ckbReceptionChild, tv_ckbReceptionChild1;

	/**
	 * Checkboxes for the twelve paid amenities, each matched with the price box of the same
	 * suffix, plus the two ddlSuitableForEventsType boxes, which onClick keeps as one exclusive
	 * choice standing for the values "1" and "0".
	 */
	private CheckBox cb_ckbAirCondtioning, cb_ckbWasher, cb_ckbInternet,
			cb_ckbWirelessInternet, cb_ckbParkingIncluded, cb_ckbMahjongDesk,
			cb_ckbCanPickUp, cb_ckbKitchen, cb_ckbTicketAgent,
			cb_ckbLuggageDeposit, cb_ckbAddBed, cb_ckbSuitableForEvents,
			cb_ddlSuitableForEventsType, cb_ddlSuitableForEventsType1;

	/**
	 * Price boxes. A watcher added in registListener clears any text that starts with 0 and checks
	 * the matching box once the text is non-empty.
	 */
	private EditText et_txtAirCondtioningPrice, et_txtWasherPrice,
			et_txtInternetPrice, et_txtWirelessInternetPrice,
			et_txtParkingIncludedPrice, et_txtMahjongDesk,
			et_txtCanpickUpPrice, et_txtKitchenPrice, et_txtTicketAgentPrice,
			et_txtLuggageDepositPrice, et_txtAddBedPrice,
			et_txtSuitableForEventsPrice;

	/**
	 * Working copy that Change() compares field by field with houseDetailInfo. On-site flags are
	 * written into it on each tap in onClick; checkbox flags and prices only when Change() runs.
	 * It starts as a clone of the original, so fields the user never touches already match.
	 */
	private HouseDetailInfo houseDetailInfo1 = new HouseDetailInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_two_house_support, LAYOUT_TYPE_HEADER);
		setHeaderBar("配套设施", "保存");
		// Views must be bound before listeners are attached and before data() fills them, because
		// both go through the fields set in initView.
		initView();
		// Listeners are attached before data() runs, so when data() puts a stored price into a box
		// the watcher fires too and checks that box, whatever the stored flag said.
		registListener();
		// Without the extra both HouseDetailInfo fields keep their field-initializer instances and
		// no view is filled from data.
		if (getIntent() != null
				&& getIntent().getSerializableExtra("houseDetailInfo") != null) {
			houseDetailInfo = (HouseDetailInfo) getIntent()
					.getSerializableExtra("houseDetailInfo");
			try {
				// The clone gives the working copy the original's starting values. If cloning
				// throws, the copy keeps the empty instance from its field initializer and the
				// exception is only printed.
				houseDetailInfo1 = (HouseDetailInfo) houseDetailInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			// The views are filled from the original; the copy is read only later, by Change().
			data(houseDetailInfo);
		}
	}

	/**
	 * Moves the stored values into the views. A flag counts as set only when it equals "1"; any
	 * other value, empty or null leaves the view alone, so an on-site pair keeps the visibility
	 * the layout gave it and a checkbox keeps its current state. A price is shown only when it is
	 * non-empty and not "0", so a stored "0" leaves its box empty.
	 */
	private void data(HouseDetailInfo houseInfo) {
		// Hiding the plain view and showing its twin is how a selected on-site amenity is
		// represented; onClick, Check and SaveTask all read that same visibility back.
		if (!TextUtils.isEmpty(houseInfo.ckbCanShower)
				&& houseInfo.ckbCanShower.equals("1")) {
			tv_ckbCanShower1.setVisibility(View.VISIBLE);
			tv_ckbCanShower.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbBathSupplies)
				&& houseInfo.ckbBathSupplies.equals("1")) {
			tv_ckbBathSupplies1.setVisibility(View.VISIBLE);
			tv_ckbBathSupplies.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbAllDayHotWater)
				&& houseInfo.ckbAllDayHotWater.equals("1")) {
			tv_ckbAllDayHotWater1.setVisibility(View.VISIBLE);
			tv_ckbAllDayHotWater.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbSlipper)
				&& houseInfo.ckbSlipper.equals("1")) {
			tv_ckbSlipper1.setVisibility(View.VISIBLE);
			tv_ckbSlipper.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbHotTub)
				&& houseInfo.ckbHotTub.equals("1")) {
			tv_ckbHotTub1.setVisibility(View.VISIBLE);
			tv_ckbHotTub.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbWaterDispenser)
				&& houseInfo.ckbWaterDispenser.equals("1")) {
			tv_ckbWaterDispenser1.setVisibility(View.VISIBLE);
			tv_ckbWaterDispenser.setVisibility(View.GONE);
		}

		// Same pattern as the others: for example ckbTv "1" shows tv_ckbTv1, while ckbTv "0" or ""
		// leaves tv_ckbTv as it is.
		if (!TextUtils.isEmpty(houseInfo.ckbTv) && houseInfo.ckbTv.equals("1")) {
			tv_ckbTv1.setVisibility(View.VISIBLE);
			tv_ckbTv.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbIndoorFireplace)
				&& houseInfo.ckbIndoorFireplace.equals("1")) {
			tv_ckbIndoorFireplace1.setVisibility(View.VISIBLE);
			tv_ckbIndoorFireplace.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbComputer)
				&& houseInfo.ckbComputer.equals("1")) {
			tv_ckbComputer1.setVisibility(View.VISIBLE);
			tv_ckbComputer.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbHeating)
				&& houseInfo.ckbHeating.equals("1")) {
			tv_ckbHeating1.setVisibility(View.VISIBLE);
			tv_ckbHeating.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbElevatorinBuilding)
				&& houseInfo.ckbElevatorinBuilding.equals("1")) {
			tv_ckbElevatorinBuilding1.setVisibility(View.VISIBLE);
			tv_ckbElevatorinBuilding.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbHandicapAccessible)
				&& houseInfo.ckbHandicapAccessible.equals("1")) {
			tv_ckbHandicapAccessible1.setVisibility(View.VISIBLE);
			tv_ckbHandicapAccessible.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbDoorman)
				&& houseInfo.ckbDoorman.equals("1")) {
			tv_ckbDoorman1.setVisibility(View.VISIBLE);
			tv_ckbDoorman.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbBuzzer)
				&& houseInfo.ckbBuzzer.equals("1")) {
			tv_ckbBuzzer1.setVisibility(View.VISIBLE);
			tv_ckbBuzzer.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbGym)
				&& houseInfo.ckbGym.equals("1")) {
			tv_ckbGym1.setVisibility(View.VISIBLE);
			tv_ckbGym.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbPool)
				&& houseInfo.ckbPool.equals("1")) {
			tv_ckbPool1.setVisibility(View.VISIBLE);
			tv_ckbPool.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbBreakfast)
				&& houseInfo.ckbBreakfast.equals("1")) {
			tv_ckbBreakfast1.setVisibility(View.VISIBLE);
			tv_ckbBreakfast.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbCanSmoking)
				&& houseInfo.ckbCanSmoking.equals("1")) {
			tv_ckbCanSmoking1.setVisibility(View.VISIBLE);
			tv_ckbCanSmoking.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbpet)
				&& houseInfo.ckbpet.equals("1")) {
			tv_ckbpet1.setVisibility(View.VISIBLE);
			tv_ckbpet.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbReceptionChild)
				&& houseInfo.ckbReceptionChild.equals("1")) {
			tv_ckbReceptionChild1.setVisibility(View.VISIBLE);
			tv_ckbReceptionChild.setVisibility(View.GONE);
		}

		// Paid amenities: a "1" flag checks the box; nothing here unchecks a box.
		if (!TextUtils.isEmpty(houseInfo.ckbAirCondtioning)
				&& houseInfo.ckbAirCondtioning.equals("1")) {
			cb_ckbAirCondtioning.setChecked(true);
		}

		// A "0" price is kept out of the box; the watcher would clear text starting with 0 anyway.
		// Setting a non-zero price such as "80" also runs the watcher, which checks
		// cb_ckbAirCondtioning.
		if (!TextUtils.isEmpty(houseInfo.txtAirCondtioningPrice)
				&& !houseInfo.txtAirCondtioningPrice.equals("0")) {
			et_txtAirCondtioningPrice.setText(houseInfo.txtAirCondtioningPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbWasher)
				&& houseInfo.ckbWasher.equals("1")) {
			cb_ckbWasher.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtWasherPrice)
				&& !houseInfo.txtWasherPrice.equals("0")) {
			et_txtWasherPrice.setText(houseInfo.txtWasherPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbInternet)
				&& houseInfo.ckbInternet.equals("1")) {
			cb_ckbInternet.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtInternetPrice)
				&& !houseInfo.txtInternetPrice.equals("0")) {
			et_txtInternetPrice.setText(houseInfo.txtInternetPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbWirelessInternet)
				&& houseInfo.ckbWirelessInternet.equals("1")) {
			cb_ckbWirelessInternet.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtWirelessInternetPrice)
				&& !houseInfo.txtWirelessInternetPrice.equals("0")) {
			et_txtWirelessInternetPrice
					.setText(houseInfo.txtWirelessInternetPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbParkingIncluded)
				&& houseInfo.ckbParkingIncluded.equals("1")) {
			cb_ckbParkingIncluded.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtParkingIncludedPrice)
				&& !houseInfo.txtParkingIncludedPrice.equals("0")) {
			et_txtParkingIncludedPrice.setText(houseInfo.txtParkingIncludedPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbMahjongDesk)
				&& houseInfo.ckbMahjongDesk.equals("1")) {
			cb_ckbMahjongDesk.setChecked(true);
		}

		// This box and its flag share the txtMahjongDesk and ckbMahjongDesk names; it follows the
		// same show-if-not-"0" rule as the price boxes.
		if (!TextUtils.isEmpty(houseInfo.txtMahjongDesk)
				&& !houseInfo.txtMahjongDesk.equals("0")) {
			et_txtMahjongDesk.setText(houseInfo.txtMahjongDesk);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbCanPickUp)
				&& houseInfo.ckbCanPickUp.equals("1")) {
			cb_ckbCanPickUp.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtCanpickUpPrice)
				&& !houseInfo.txtCanpickUpPrice.equals("0")) {
			et_txtCanpickUpPrice.setText(houseInfo.txtCanpickUpPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbKitchen)
				&& houseInfo.ckbKitchen.equals("1")) {
			cb_ckbKitchen.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtKitchenPrice)
				&& !houseInfo.txtKitchenPrice.equals("0")) {
			et_txtKitchenPrice.setText(houseInfo.txtKitchenPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbTicketAgent)
				&& houseInfo.ckbTicketAgent.equals("1")) {
			cb_ckbTicketAgent.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtTicketAgentPrice)
				&& !houseInfo.txtTicketAgentPrice.equals("0")) {
			et_txtTicketAgentPrice.setText(houseInfo.txtTicketAgentPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbLuggageDeposit)
				&& houseInfo.ckbLuggageDeposit.equals("1")) {
			cb_ckbLuggageDeposit.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtLuggageDepositPrice)
				&& !houseInfo.txtLuggageDepositPrice.equals("0")) {
			et_txtLuggageDepositPrice.setText(houseInfo.txtLuggageDepositPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbAddBed)
				&& houseInfo.ckbAddBed.equals("1")) {
			cb_ckbAddBed.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtAddBedPrice)
				&& !houseInfo.txtAddBedPrice.equals("0")) {
			et_txtAddBedPrice.setText(houseInfo.txtAddBedPrice);
		}

		if (!TextUtils.isEmpty(houseInfo.ckbSuitableForEvents)
				&& houseInfo.ckbSuitableForEvents.equals("1")) {
			cb_ckbSuitableForEvents.setChecked(true);
		}

		if (!TextUtils.isEmpty(houseInfo.txtSuitableForEventsPrice)
				&& !houseInfo.txtSuitableForEventsPrice.equals("0")) {
			et_txtSuitableForEventsPrice
					.setText(houseInfo.txtSuitableForEventsPrice);
		}

		// The two event-type boxes act as one choice: "1" checks the first and clears the second.
		// The next block does the opposite for "0".
		if (!TextUtils.isEmpty(houseInfo.ddlSuitableForEventsType)
				&& houseInfo.ddlSuitableForEventsType.equals("1")) {
			cb_ddlSuitableForEventsType.setChecked(true);
			cb_ddlSuitableForEventsType1.setChecked(false);
		}

		// Any value other than "1" or "0", including empty, skips both blocks and leaves both
		// event-type boxes as they are.
		if (!TextUtils.isEmpty(houseInfo.ddlSuitableForEventsType)
				&& houseInfo.ddlSuitableForEventsType.equals("0")) {
			cb_ddlSuitableForEventsType.setChecked(false);
			cb_ddlSuitableForEventsType1.setChecked(true);
		}

	}

	/**
	 * Binds every field to its view in the layout set by setView in onCreate. findViewById returns
	 * null for an id the layout does not contain, and the listener calls in registListener
	 * dereference every field bound here.
	 */
	private void initView() {
		// On-site amenity pairs: the plain id and the id ending in 1 belong to the same amenity.
		tv_ckbCanShower = (TextView) findViewById(R.id.tv_ckbCanShower);
		tv_ckbCanShower1 = (TextView) findViewById(R.id.tv_ckbCanShower1);
		tv_ckbBathSupplies = (TextView) findViewById(R.id.tv_ckbBathSupplies);
		tv_ckbBathSupplies1 = (TextView) findViewById(R.id.tv_ckbBathSupplies1);
		tv_ckbAllDayHotWater = (TextView) findViewById(R.id.tv_ckbAllDayHotWater);
		tv_ckbAllDayHotWater1 = (TextView) findViewById(R.id.tv_ckbAllDayHotWater1);
		tv_ckbSlipper = (TextView) findViewById(R.id.tv_ckbSlipper);
		tv_ckbSlipper1 = (TextView) findViewById(R.id.tv_ckbSlipper1);
		tv_ckbHotTub = (TextView) findViewById(R.id.tv_ckbHotTub);
		tv_ckbHotTub1 = (TextView) findViewById(R.id.tv_ckbHotTub1);
		tv_ckbWaterDispenser = (TextView) findViewById(R.id.tv_ckbWaterDispenser);
		tv_ckbWaterDispenser1 = (TextView) findViewById(R.id.tv_ckbWaterDispenser1);
		tv_ckbTv = (TextView) findViewById(R.id.tv_ckbTv);
		tv_ckbTv1 = (TextView) findViewById(R.id.tv_ckbTv1);
		tv_ckbIndoorFireplace = (TextView) findViewById(R.id.tv_ckbIndoorFireplace);
		tv_ckbIndoorFireplace1 = (TextView) findViewById(R.id.tv_ckbIndoorFireplace1);
		tv_ckbComputer = (TextView) findViewById(R.id.tv_ckbComputer);
		tv_ckbComputer1 = (TextView) findViewById(R.id.tv_ckbComputer1);
		tv_ckbHeating = (TextView) findViewById(R.id.tv_ckbHeating);
		tv_ckbHeating1 = (TextView) findViewById(R.id.tv_ckbHeating1);
		tv_ckbElevatorinBuilding = (TextView) findViewById(R.id.tv_ckbElevatorinBuilding);
		tv_ckbElevatorinBuilding1 = (TextView) findViewById(R.id.tv_ckbElevatorinBuilding1);
		tv_ckbHandicapAccessible = (TextView) findViewById(R.id.tv_ckbHandicapAccessible);
		tv_ckbHandicapAccessible1 = (TextView) findViewById(R.id.tv_ckbHandicapAccessible1);
		tv_ckbDoorman = (TextView) findViewById(R.id.tv_ckbDoorman);
		tv_ckbDoorman1 = (TextView) findViewById(R.id.tv_ckbDoorman1);
		tv_ckbBuzzer = (TextView) findViewById(R.id.tv_ckbBuzzer);
		tv_ckbBuzzer1 = (TextView) findViewById(R.id.tv_ckbBuzzer1);
		tv_ckbGym = (TextView) findViewById(R.id.tv_ckbGym);
		tv_ckbGym1 = (TextView) findViewById(R.id.tv_ckbGym1);
		tv_ckbPool = (TextView) findViewById(R.id.tv_ckbPool);
		tv_ckbPool1 = (TextView) findViewById(R.id.tv_ckbPool1);
		tv_ckbBreakfast = (TextView) findViewById(R.id.tv_ckbBreakfast);
		tv_ckbBreakfast1 = (TextView) findViewById(R.id.tv_ckbBreakfast1);
		tv_ckbCanSmoking = (TextView) findViewById(R.id.tv_ckbCanSmoking);
		tv_ckbCanSmoking1 = (TextView) findViewById(R.id.tv_ckbCanSmoking1);
		tv_ckbpet = (TextView) findViewById(R.id.tv_ckbpet);
		tv_ckbpet1 = (TextView) findViewById(R.id.tv_ckbpet1);
		tv_ckbReceptionChild = (TextView) findViewById(R.id.tv_ckbReceptionChild);
		tv_ckbReceptionChild1 = (TextView) findViewById(R.id.tv_ckbReceptionChild1);

		// Paid-amenity checkboxes and the two event-type boxes.
		cb_ckbAirCondtioning = (CheckBox) findViewById(R.id.cb_ckbAirCondtioning);
		cb_ckbWasher = (CheckBox) findViewById(R.id.cb_ckbWasher);
		cb_ckbInternet = (CheckBox) findViewById(R.id.cb_ckbInternet);
		cb_ckbWirelessInternet = (CheckBox) findViewById(R.id.cb_ckbWirelessInternet);
		cb_ckbParkingIncluded = (CheckBox) findViewById(R.id.cb_ckbParkingIncluded);
		cb_ckbMahjongDesk = (CheckBox) findViewById(R.id.cb_ckbMahjongDesk);
		cb_ckbCanPickUp = (CheckBox) findViewById(R.id.cb_ckbCanPickUp);
		cb_ckbKitchen = (CheckBox) findViewById(R.id.cb_ckbKitchen);
		cb_ckbTicketAgent = (CheckBox) findViewById(R.id.cb_ckbTicketAgent);
		cb_ckbLuggageDeposit = (CheckBox) findViewById(R.id.cb_ckbLuggageDeposit);
		cb_ckbAddBed = (CheckBox) findViewById(R.id.cb_ckbAddBed);
		cb_ckbSuitableForEvents = (CheckBox) findViewById(R.id.cb_ckbSuitableForEvents);
		cb_ddlSuitableForEventsType = (CheckBox) findViewById(R.id.cb_ddlSuitableForEventsType);
		cb_ddlSuitableForEventsType1 = (CheckBox) findViewById(R.id.cb_ddlSuitableForEventsType1);

		// Price boxes, in the same order as their checkboxes above.
		et_txtAirCondtioningPrice = (EditText) findViewById(R.id.et_txtAirCondtioningPrice);
		et_txtWasherPrice = (EditText) findViewById(R.id.et_txtWasherPrice);
		et_txtInternetPrice = (EditText) findViewById(R.id.et_txtInternetPrice);
		et_txtWirelessInternetPrice = (EditText) findViewById(R.id.et_txtWirelessInternetPrice);
		et_txtParkingIncludedPrice = (EditText) findViewById(R.id.et_txtParkingIncludedPrice);
		et_txtMahjongDesk = (EditText) findViewById(R.id.et_txtMahjongDesk);
		et_txtCanpickUpPrice = (EditText) findViewById(R.id.et_txtCanpickUpPrice);
		et_txtKitchenPrice = (EditText) findViewById(R.id.et_txtKitchenPrice);
		et_txtTicketAgentPrice = (EditText) findViewById(R.id.et_txtTicketAgentPrice);
		et_txtLuggageDepositPrice = (EditText) findViewById(R.id.et_txtLuggageDepositPrice);
		et_txtAddBedPrice = (EditText) findViewById(R.id.et_txtAddBedPrice);
		et_txtSuitableForEventsPrice = (EditText) findViewById(R.id.et_txtSuitableForEventsPrice);

	}

	/**
	 * Sends clicks on every on-site TextView and every checkbox to this activity's onClick and
	 * attaches one watcher per price box. Every watcher follows one rule: text starting with "0"
	 * is cleared, and any other non-empty text checks the matching box. Clearing text never
	 * unchecks a box; only onClick links unchecking to clearing.
	 */
	private void registListener() {
		// Both views of each pair get the listener, because whichever one is visible is the one
		// the user can tap.
		tv_ckbCanShower.setOnClickListener(this);
		tv_ckbCanShower1.setOnClickListener(this);
		tv_ckbBathSupplies.setOnClickListener(this);
		tv_ckbBathSupplies1.setOnClickListener(this);
		tv_ckbAllDayHotWater.setOnClickListener(this);
		tv_ckbAllDayHotWater1.setOnClickListener(this);
		tv_ckbSlipper.setOnClickListener(this);
		tv_ckbSlipper1.setOnClickListener(this);
		tv_ckbHotTub.setOnClickListener(this);
		tv_ckbHotTub1.setOnClickListener(this);
		tv_ckbWaterDispenser.setOnClickListener(this);
		tv_ckbWaterDispenser1.setOnClickListener(this);
		tv_ckbTv.setOnClickListener(this);
		tv_ckbTv1.setOnClickListener(this);
		tv_ckbIndoorFireplace.setOnClickListener(this);
		tv_ckbIndoorFireplace1.setOnClickListener(this);
		tv_ckbComputer.setOnClickListener(this);
		tv_ckbComputer1.setOnClickListener(this);
		tv_ckbHeating.setOnClickListener(this);
		tv_ckbHeating1.setOnClickListener(this);
		tv_ckbElevatorinBuilding.setOnClickListener(this);
		tv_ckbElevatorinBuilding1.setOnClickListener(this);
		tv_ckbHandicapAccessible.setOnClickListener(this);
		tv_ckbHandicapAccessible1.setOnClickListener(this);
		tv_ckbDoorman.setOnClickListener(this);
		tv_ckbDoorman1.setOnClickListener(this);
		tv_ckbBuzzer.setOnClickListener(this);
		tv_ckbBuzzer1.setOnClickListener(this);
		tv_ckbGym.setOnClickListener(this);
		tv_ckbGym1.setOnClickListener(this);
		tv_ckbPool.setOnClickListener(this);
		tv_ckbPool1.setOnClickListener(this);
		tv_ckbBreakfast.setOnClickListener(this);
		tv_ckbBreakfast1.setOnClickListener(this);
		tv_ckbCanSmoking.setOnClickListener(this);
		tv_ckbCanSmoking1.setOnClickListener(this);
		tv_ckbpet.setOnClickListener(this);
		tv_ckbpet1.setOnClickListener(this);
		tv_ckbReceptionChild.setOnClickListener(this);
		tv_ckbReceptionChild1.setOnClickListener(this);

		// CheckBox toggles its own state before this listener is called, so onClick sees the new
		// state.
		cb_ckbAirCondtioning.setOnClickListener(this);
		cb_ckbWasher.setOnClickListener(this);
		cb_ckbInternet.setOnClickListener(this);
		cb_ckbWirelessInternet.setOnClickListener(this);
		cb_ckbParkingIncluded.setOnClickListener(this);
		cb_ckbMahjongDesk.setOnClickListener(this);
		cb_ckbCanPickUp.setOnClickListener(this);
		cb_ckbKitchen.setOnClickListener(this);
		cb_ckbTicketAgent.setOnClickListener(this);
		cb_ckbLuggageDeposit.setOnClickListener(this);
		cb_ckbAddBed.setOnClickListener(this);
		cb_ckbSuitableForEvents.setOnClickListener(this);
		cb_ddlSuitableForEventsType.setOnClickListener(this);
		cb_ddlSuitableForEventsType1.setOnClickListener(this);

		// Only afterTextChanged does work; the other two callbacks are empty.
		et_txtAirCondtioningPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing 0 as the first character, e.g. "0" or a pasted "05", empties the box.
				// setText(null) fires this watcher again with empty text, which matches neither
				// branch, so the recursion stops after one round.
				if (et_txtAirCondtioningPrice.getText().toString()
						.startsWith("0")) {
					et_txtAirCondtioningPrice.setText(null);
				} else {
					// Any other entry, e.g. "150", checks the air-conditioning box, so entering a
					// price also selects the amenity.
					if (!TextUtils.isEmpty(et_txtAirCondtioningPrice.getText()
							.toString())) {
						cb_ckbAirCondtioning.setChecked(true);
					}
				}
			}
		});

		et_txtWasherPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule for the washer price: "08" is cleared, "80" stays.
				if (et_txtWasherPrice.getText().toString().startsWith("0")) {
					et_txtWasherPrice.setText(null);
				} else {
					// A non-empty price such as "80" checks cb_ckbWasher.
					if (!TextUtils.isEmpty(et_txtWasherPrice.getText()
							.toString())) {
						cb_ckbWasher.setChecked(true);
					}
				}
			}
		});

		et_txtInternetPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the internet price, which also keeps values like "007" out
				// of the POST body.
				if (et_txtInternetPrice.getText().toString().startsWith("0")) {
					et_txtInternetPrice.setText(null);
				} else {
					if (!TextUtils.isEmpty(et_txtInternetPrice.getText()
							.toString())) {
						// Entering an internet price selects the internet checkbox.
						cb_ckbInternet.setChecked(true);
					}
				}
			}
		});

		et_txtWirelessInternetPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the wireless price; the nested call sees empty text and does
				// nothing.
				if (et_txtWirelessInternetPrice.getText().toString()
						.startsWith("0")) {
					et_txtWirelessInternetPrice.setText(null);
				} else {
					if (!TextUtils.isEmpty(et_txtWirelessInternetPrice
							.getText().toString())) {
						// A wireless price such as "20" checks cb_ckbWirelessInternet.
						cb_ckbWirelessInternet.setChecked(true);
					}
				}
			}
		});

		et_txtParkingIncludedPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the parking price.
				if (et_txtParkingIncludedPrice.getText().toString()
						.startsWith("0")) {
					et_txtParkingIncludedPrice.setText(null);
				} else {
					if (!TextUtils.isEmpty(et_txtParkingIncludedPrice.getText()
							.toString())) {
						// A parking price checks cb_ckbParkingIncluded; emptying the box later
						// leaves it checked.
						cb_ckbParkingIncluded.setChecked(true);
					}
				}
			}
		});

		et_txtMahjongDesk.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the mahjong box in the same way as the price boxes.
				if (et_txtMahjongDesk.getText().toString().startsWith("0")) {
					et_txtMahjongDesk.setText(null);
				} else {
					if (!TextUtils
							.isEmpty(et_txtMahjongDesk.getText().toString())) {
						// Text in this box checks cb_ckbMahjongDesk.
						cb_ckbMahjongDesk.setChecked(true);
					}
				}
			}
		});

		et_txtCanpickUpPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the pick-up price.
				if (et_txtCanpickUpPrice.getText().toString().startsWith("0")) {
					et_txtCanpickUpPrice.setText(null);
				} else {
					if (!TextUtils.isEmpty(et_txtCanpickUpPrice.getText()
							.toString())) {
						// A pick-up price such as "100" checks cb_ckbCanPickUp.
						cb_ckbCanPickUp.setChecked(true);
					}
				}
			}
		});

		et_txtKitchenPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the kitchen price.
				if (et_txtKitchenPrice.getText().toString().startsWith("0")) {
					et_txtKitchenPrice.setText(null);
				} else {
					if (!TextUtils.isEmpty(et_txtKitchenPrice.getText()
							.toString())) {
						// A kitchen price checks cb_ckbKitchen.
						cb_ckbKitchen.setChecked(true);
					}
				}
			}
		});

		et_txtTicketAgentPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the ticket-agent price.
				if (et_txtTicketAgentPrice.getText().toString().startsWith("0")) {
					et_txtTicketAgentPrice.setText(null);
				} else {
					if (!TextUtils.isEmpty(et_txtTicketAgentPrice.getText()
							.toString())) {
						// A ticket-agent price checks cb_ckbTicketAgent.
						cb_ckbTicketAgent.setChecked(true);
					}
				}
			}
		});

		et_txtLuggageDepositPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the luggage-deposit price.
				if (et_txtLuggageDepositPrice.getText().toString()
						.startsWith("0")) {
					et_txtLuggageDepositPrice.setText(null);
				} else {
					if (!TextUtils.isEmpty(et_txtLuggageDepositPrice.getText()
							.toString())) {
						// A luggage-deposit price checks cb_ckbLuggageDeposit.
						cb_ckbLuggageDeposit.setChecked(true);
					}
				}
			}
		});

		et_txtAddBedPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the extra-bed price.
				if (et_txtAddBedPrice.getText().toString().startsWith("0")) {
					et_txtAddBedPrice.setText(null);
				} else {
					if (!TextUtils
							.isEmpty(et_txtAddBedPrice.getText().toString())) {
						// An extra-bed price such as "50" checks cb_ckbAddBed.
						cb_ckbAddBed.setChecked(true);
					}
				}
			}
		});

		et_txtSuitableForEventsPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zero clears the events price.
				if (et_txtSuitableForEventsPrice.getText().toString()
						.startsWith("0")) {
					et_txtSuitableForEventsPrice.setText(null);
				} else {
					if (!TextUtils.isEmpty(et_txtSuitableForEventsPrice
							.getText().toString())) {
						// An events price checks cb_ckbSuitableForEvents; the two event-type boxes
						// are not touched.
						cb_ckbSuitableForEvents.setChecked(true);
					}
				}
			}
		});
	}

	/**
	 * Handles the header's back and save views plus every control wired in registListener. The ids
	 * tv_back and btn_right1 belong to views this class does not bind.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Change() returns true when nothing differs, so back leaves at once with the slide
		// animation; otherwise the confirm dialog decides.
		case R.id.tv_back:
			if (Change()) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				Dialog();
			}
			break;
		// Saving always goes through Check(), which refuses an empty selection before any request
		// is made.
		case R.id.btn_right1:
			Check();
			break;
		// A tap on the visible plain view swaps it for its twin and records "1" in the working
		// copy. The visibility test means only a showing view changes anything.
		case R.id.tv_ckbCanShower:
			if (tv_ckbCanShower.getVisibility() == View.VISIBLE) {
				tv_ckbCanShower.setVisibility(View.GONE);
				tv_ckbCanShower1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbCanShower = "1";
			}
			break;
		// The reverse tap records "0". Example: original "0", tap gives "1", tap again gives "0",
		// and Change() then sees no difference. If the original held "", the copy's "0" still
		// counts as a change.
		case R.id.tv_ckbCanShower1:
			if (tv_ckbCanShower1.getVisibility() == View.VISIBLE) {
				tv_ckbCanShower1.setVisibility(View.GONE);
				tv_ckbCanShower.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbCanShower = "0";
			}
			break;
		case R.id.tv_ckbBathSupplies:
			if (tv_ckbBathSupplies.getVisibility() == View.VISIBLE) {
				tv_ckbBathSupplies.setVisibility(View.GONE);
				tv_ckbBathSupplies1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbBathSupplies = "1";
			}
			break;
		case R.id.tv_ckbBathSupplies1:
			if (tv_ckbBathSupplies1.getVisibility() == View.VISIBLE) {
				tv_ckbBathSupplies1.setVisibility(View.GONE);
				tv_ckbBathSupplies.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbBathSupplies = "0";
			}
			break;
		case R.id.tv_ckbAllDayHotWater:
			if (tv_ckbAllDayHotWater.getVisibility() == View.VISIBLE) {
				tv_ckbAllDayHotWater.setVisibility(View.GONE);
				tv_ckbAllDayHotWater1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbAllDayHotWater = "1";
			}
			break;
		case R.id.tv_ckbAllDayHotWater1:
			if (tv_ckbAllDayHotWater1.getVisibility() == View.VISIBLE) {
				tv_ckbAllDayHotWater1.setVisibility(View.GONE);
				tv_ckbAllDayHotWater.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbAllDayHotWater = "0";
			}
			break;
		case R.id.tv_ckbSlipper:
			if (tv_ckbSlipper.getVisibility() == View.VISIBLE) {
				tv_ckbSlipper.setVisibility(View.GONE);
				tv_ckbSlipper1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbSlipper = "1";
			}
			break;
		case R.id.tv_ckbSlipper1:
			if (tv_ckbSlipper1.getVisibility() == View.VISIBLE) {
				tv_ckbSlipper1.setVisibility(View.GONE);
				tv_ckbSlipper.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbSlipper = "0";
			}
			break;
		case R.id.tv_ckbHotTub:
			if (tv_ckbHotTub.getVisibility() == View.VISIBLE) {
				tv_ckbHotTub.setVisibility(View.GONE);
				tv_ckbHotTub1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbHotTub = "1";
			}
			break;
		case R.id.tv_ckbHotTub1:
			if (tv_ckbHotTub1.getVisibility() == View.VISIBLE) {
				tv_ckbHotTub1.setVisibility(View.GONE);
				tv_ckbHotTub.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbHotTub = "0";
			}
			break;
		case R.id.tv_ckbWaterDispenser:
			if (tv_ckbWaterDispenser.getVisibility() == View.VISIBLE) {
				tv_ckbWaterDispenser.setVisibility(View.GONE);
				tv_ckbWaterDispenser1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbWaterDispenser = "1";
			}
			break;
		case R.id.tv_ckbWaterDispenser1:
			if (tv_ckbWaterDispenser1.getVisibility() == View.VISIBLE) {
				tv_ckbWaterDispenser1.setVisibility(View.GONE);
				tv_ckbWaterDispenser.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbWaterDispenser = "0";
			}
			break;
		// Same swap for the TV pair; the flag written here is what Change() compares, while
		// SaveTask reads the visibility instead.
		case R.id.tv_ckbTv:
			if (tv_ckbTv.getVisibility() == View.VISIBLE) {
				tv_ckbTv.setVisibility(View.GONE);
				tv_ckbTv1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbTv = "1";
			}
			break;
		case R.id.tv_ckbTv1:
			if (tv_ckbTv1.getVisibility() == View.VISIBLE) {
				tv_ckbTv1.setVisibility(View.GONE);
				tv_ckbTv.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbTv = "0";
			}
			break;
		case R.id.tv_ckbIndoorFireplace:
			if (tv_ckbIndoorFireplace.getVisibility() == View.VISIBLE) {
				tv_ckbIndoorFireplace.setVisibility(View.GONE);
				tv_ckbIndoorFireplace1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbIndoorFireplace = "1";
			}
			break;
		case R.id.tv_ckbIndoorFireplace1:
			if (tv_ckbIndoorFireplace1.getVisibility() == View.VISIBLE) {
				tv_ckbIndoorFireplace1.setVisibility(View.GONE);
				tv_ckbIndoorFireplace.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbIndoorFireplace = "0";
			}
			break;
		case R.id.tv_ckbComputer:
			if (tv_ckbComputer.getVisibility() == View.VISIBLE) {
				tv_ckbComputer.setVisibility(View.GONE);
				tv_ckbComputer1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbComputer = "1";
			}
			break;
		case R.id.tv_ckbComputer1:
			if (tv_ckbComputer1.getVisibility() == View.VISIBLE) {
				tv_ckbComputer1.setVisibility(View.GONE);
				tv_ckbComputer.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbComputer = "0";
			}
			break;
		case R.id.tv_ckbHeating:
			if (tv_ckbHeating.getVisibility() == View.VISIBLE) {
				tv_ckbHeating.setVisibility(View.GONE);
				tv_ckbHeating1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbHeating = "1";
			}
			break;
		case R.id.tv_ckbHeating1:
			if (tv_ckbHeating1.getVisibility() == View.VISIBLE) {
				tv_ckbHeating1.setVisibility(View.GONE);
				tv_ckbHeating.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbHeating = "0";
			}
			break;
		case R.id.tv_ckbElevatorinBuilding:
			if (tv_ckbElevatorinBuilding.getVisibility() == View.VISIBLE) {
				tv_ckbElevatorinBuilding.setVisibility(View.GONE);
				tv_ckbElevatorinBuilding1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbElevatorinBuilding = "1";
			}
			break;
		case R.id.tv_ckbElevatorinBuilding1:
			if (tv_ckbElevatorinBuilding1.getVisibility() == View.VISIBLE) {
				tv_ckbElevatorinBuilding1.setVisibility(View.GONE);
				tv_ckbElevatorinBuilding.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbElevatorinBuilding = "0";
			}
			break;
		case R.id.tv_ckbHandicapAccessible:
			if (tv_ckbHandicapAccessible.getVisibility() == View.VISIBLE) {
				tv_ckbHandicapAccessible.setVisibility(View.GONE);
				tv_ckbHandicapAccessible1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbHandicapAccessible = "1";
			}
			break;
		case R.id.tv_ckbHandicapAccessible1:
			if (tv_ckbHandicapAccessible1.getVisibility() == View.VISIBLE) {
				tv_ckbHandicapAccessible1.setVisibility(View.GONE);
				tv_ckbHandicapAccessible.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbHandicapAccessible = "0";
			}
			break;
		case R.id.tv_ckbDoorman:
			if (tv_ckbDoorman.getVisibility() == View.VISIBLE) {
				tv_ckbDoorman.setVisibility(View.GONE);
				tv_ckbDoorman1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbDoorman = "1";
			}
			break;
		case R.id.tv_ckbDoorman1:
			if (tv_ckbDoorman1.getVisibility() == View.VISIBLE) {
				tv_ckbDoorman1.setVisibility(View.GONE);
				tv_ckbDoorman.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbDoorman = "0";
			}
			break;
		case R.id.tv_ckbBuzzer:
			if (tv_ckbBuzzer.getVisibility() == View.VISIBLE) {
				tv_ckbBuzzer.setVisibility(View.GONE);
				tv_ckbBuzzer1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbBuzzer = "1";
			}
			break;
		case R.id.tv_ckbBuzzer1:
			if (tv_ckbBuzzer1.getVisibility() == View.VISIBLE) {
				tv_ckbBuzzer1.setVisibility(View.GONE);
				tv_ckbBuzzer.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbBuzzer = "0";
			}
			break;
		case R.id.tv_ckbGym:
			if (tv_ckbGym.getVisibility() == View.VISIBLE) {
				tv_ckbGym.setVisibility(View.GONE);
				tv_ckbGym1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbGym = "1";
			}
			break;
		case R.id.tv_ckbGym1:
			if (tv_ckbGym1.getVisibility() == View.VISIBLE) {
				tv_ckbGym1.setVisibility(View.GONE);
				tv_ckbGym.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbGym = "0";
			}
			break;
		case R.id.tv_ckbPool:
			if (tv_ckbPool.getVisibility() == View.VISIBLE) {
				tv_ckbPool.setVisibility(View.GONE);
				tv_ckbPool1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbPool = "1";
			}
			break;
		case R.id.tv_ckbPool1:
			if (tv_ckbPool1.getVisibility() == View.VISIBLE) {
				tv_ckbPool1.setVisibility(View.GONE);
				tv_ckbPool.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbPool = "0";
			}
			break;
		case R.id.tv_ckbBreakfast:
			if (tv_ckbBreakfast.getVisibility() == View.VISIBLE) {
				tv_ckbBreakfast.setVisibility(View.GONE);
				tv_ckbBreakfast1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbBreakfast = "1";
			}
			break;
		case R.id.tv_ckbBreakfast1:
			if (tv_ckbBreakfast1.getVisibility() == View.VISIBLE) {
				tv_ckbBreakfast1.setVisibility(View.GONE);
				tv_ckbBreakfast.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbBreakfast = "0";
			}
			break;
		case R.id.tv_ckbCanSmoking:
			if (tv_ckbCanSmoking.getVisibility() == View.VISIBLE) {
				tv_ckbCanSmoking.setVisibility(View.GONE);
				tv_ckbCanSmoking1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbCanSmoking = "1";
			}
			break;
		case R.id.tv_ckbCanSmoking1:
			if (tv_ckbCanSmoking1.getVisibility() == View.VISIBLE) {
				tv_ckbCanSmoking1.setVisibility(View.GONE);
				tv_ckbCanSmoking.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbCanSmoking = "0";
			}
			break;
		case R.id.tv_ckbpet:
			if (tv_ckbpet.getVisibility() == View.VISIBLE) {
				tv_ckbpet.setVisibility(View.GONE);
				tv_ckbpet1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbpet = "1";
			}
			break;
		case R.id.tv_ckbpet1:
			if (tv_ckbpet1.getVisibility() == View.VISIBLE) {
				tv_ckbpet1.setVisibility(View.GONE);
				tv_ckbpet.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbpet = "0";
			}
			break;
		case R.id.tv_ckbReceptionChild:
			if (tv_ckbReceptionChild.getVisibility() == View.VISIBLE) {
				tv_ckbReceptionChild.setVisibility(View.GONE);
				tv_ckbReceptionChild1.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbReceptionChild = "1";
			}
			break;
		case R.id.tv_ckbReceptionChild1:
			if (tv_ckbReceptionChild1.getVisibility() == View.VISIBLE) {
				tv_ckbReceptionChild1.setVisibility(View.GONE);
				tv_ckbReceptionChild.setVisibility(View.VISIBLE);
				houseDetailInfo1.ckbReceptionChild = "0";
			}
			break;
		// isChecked() already holds the new state here. Unchecking empties the price, and the
		// empty text does not re-check the box because the watcher only acts on non-empty text.
		// Checking the box leaves the price box as it is.
		case R.id.cb_ckbAirCondtioning:
			if (!cb_ckbAirCondtioning.isChecked()) {
				et_txtAirCondtioningPrice.setText(null);
			}
			break;
		case R.id.cb_ckbWasher:
			if (!cb_ckbWasher.isChecked()) {
				et_txtWasherPrice.setText(null);
			}
			break;
		case R.id.cb_ckbInternet:
			if (!cb_ckbInternet.isChecked()) {
				et_txtInternetPrice.setText(null);
			}
			break;
		case R.id.cb_ckbWirelessInternet:
			if (!cb_ckbWirelessInternet.isChecked()) {
				et_txtWirelessInternetPrice.setText(null);
			}
			break;
		case R.id.cb_ckbParkingIncluded:
			if (!cb_ckbParkingIncluded.isChecked()) {
				et_txtParkingIncludedPrice.setText(null);
			}
			break;
		case R.id.cb_ckbMahjongDesk:
			if (!cb_ckbMahjongDesk.isChecked()) {
				et_txtMahjongDesk.setText(null);
			}
			break;
		case R.id.cb_ckbCanPickUp:
			if (!cb_ckbCanPickUp.isChecked()) {
				et_txtCanpickUpPrice.setText(null);
			}
			break;
		case R.id.cb_ckbKitchen:
			if (!cb_ckbKitchen.isChecked()) {
				et_txtKitchenPrice.setText(null);
			}
			break;
		case R.id.cb_ckbTicketAgent:
			if (!cb_ckbTicketAgent.isChecked()) {
				et_txtTicketAgentPrice.setText(null);
			}
			break;
		case R.id.cb_ckbLuggageDeposit:
			if (!cb_ckbLuggageDeposit.isChecked()) {
				et_txtLuggageDepositPrice.setText(null);
			}
			break;
		case R.id.cb_ckbAddBed:
			if (!cb_ckbAddBed.isChecked()) {
				et_txtAddBedPrice.setText(null);
			}
			break;
		case R.id.cb_ckbSuitableForEvents:
			if (!cb_ckbSuitableForEvents.isChecked()) {
				et_txtSuitableForEventsPrice.setText(null);
			}
			break;
		// Clicking either event-type box forces it checked and the other unchecked, so tapping an
		// already checked box cannot leave both clear.
		case R.id.cb_ddlSuitableForEventsType:
			cb_ddlSuitableForEventsType1.setChecked(false);
			cb_ddlSuitableForEventsType.setChecked(true);
			break;
		case R.id.cb_ddlSuitableForEventsType1:
			cb_ddlSuitableForEventsType.setChecked(false);
			cb_ddlSuitableForEventsType1.setChecked(true);
			break;
		}
	}

	/**
	 * 检查所做修改是否已保存
	 */
	private boolean Change() {

		// Despite the name, this returns true when nothing has changed. It first writes each paid
		// checkbox into the working copy as "1" or "0", then each price, then compares every field
		// with the original. On-site flags are not reread here; they already hold what onClick
		// wrote.
		if (cb_ckbAirCondtioning.isChecked()) {
			houseDetailInfo1.ckbAirCondtioning = "1";
		} else {
			houseDetailInfo1.ckbAirCondtioning = "0";
		}

		if (cb_ckbWasher.isChecked()) {
			houseDetailInfo1.ckbWasher = "1";
		} else {
			houseDetailInfo1.ckbWasher = "0";
		}

		if (cb_ckbInternet.isChecked()) {
			houseDetailInfo1.ckbInternet = "1";
		} else {
			houseDetailInfo1.ckbInternet = "0";
		}

		if (cb_ckbWirelessInternet.isChecked()) {
			houseDetailInfo1.ckbWirelessInternet = "1";
		} else {
			houseDetailInfo1.ckbWirelessInternet = "0";
		}

		if (cb_ckbParkingIncluded.isChecked()) {
			houseDetailInfo1.ckbParkingIncluded = "1";
		} else {
			houseDetailInfo1.ckbParkingIncluded = "0";
		}

		if (cb_ckbMahjongDesk.isChecked()) {
			houseDetailInfo1.ckbMahjongDesk = "1";
		} else {
			houseDetailInfo1.ckbMahjongDesk = "0";
		}

		if (cb_ckbCanPickUp.isChecked()) {
			houseDetailInfo1.ckbCanPickUp = "1";
		} else {
			houseDetailInfo1.ckbCanPickUp = "0";
		}

		if (cb_ckbKitchen.isChecked()) {
			houseDetailInfo1.ckbKitchen = "1";
		} else {
			houseDetailInfo1.ckbKitchen = "0";
		}

		if (cb_ckbTicketAgent.isChecked()) {
			houseDetailInfo1.ckbTicketAgent = "1";
		} else {
			houseDetailInfo1.ckbTicketAgent = "0";
		}

		if (cb_ckbLuggageDeposit.isChecked()) {
			houseDetailInfo1.ckbLuggageDeposit = "1";
		} else {
			houseDetailInfo1.ckbLuggageDeposit = "0";
		}

		if (cb_ckbAddBed.isChecked()) {
			houseDetailInfo1.ckbAddBed = "1";
		} else {
			houseDetailInfo1.ckbAddBed = "0";
		}

		if (cb_ckbSuitableForEvents.isChecked()) {
			houseDetailInfo1.ckbSuitableForEvents = "1";
		} else {
			houseDetailInfo1.ckbSuitableForEvents = "0";
		}

		// Only the first event-type box is read: checked gives "1"; unchecked gives "0", even when
		// the second box is also unchecked.
		if (cb_ddlSuitableForEventsType.isChecked()) {
			houseDetailInfo1.ddlSuitableForEventsType = "1";
		} else {
			houseDetailInfo1.ddlSuitableForEventsType = "0";
		}

		// A price is copied into the working copy when its box holds text. An empty box stores
		// "0" when the original price was "0", and an empty string otherwise, so emptying a
		// loaded price box counts as a change.
		if (!TextUtils.isEmpty(et_txtAirCondtioningPrice.getText().toString())) {
			houseDetailInfo1.txtAirCondtioningPrice = et_txtAirCondtioningPrice
					.getText().toString();
		} else {
			houseDetailInfo1.txtAirCondtioningPrice = "0".equals(houseDetailInfo.txtAirCondtioningPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtWasherPrice.getText().toString())) {
			houseDetailInfo1.txtWasherPrice = et_txtWasherPrice.getText()
					.toString();
		} else {
			houseDetailInfo1.txtWasherPrice = "0".equals(houseDetailInfo.txtWasherPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtInternetPrice.getText().toString())) {
			houseDetailInfo1.txtInternetPrice = et_txtInternetPrice.getText()
					.toString();
		} else {
			houseDetailInfo1.txtInternetPrice = "0".equals(houseDetailInfo.txtInternetPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtWirelessInternetPrice.getText().toString())) {
			houseDetailInfo1.txtWirelessInternetPrice = et_txtWirelessInternetPrice
					.getText().toString();
		} else {
			houseDetailInfo1.txtWirelessInternetPrice = "0".equals(houseDetailInfo.txtWirelessInternetPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtParkingIncludedPrice.getText().toString())) {
			houseDetailInfo1.txtParkingIncludedPrice = et_txtParkingIncludedPrice
					.getText().toString();
		} else {
			houseDetailInfo1.txtParkingIncludedPrice = "0".equals(houseDetailInfo.txtParkingIncludedPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtMahjongDesk.getText().toString())) {
			houseDetailInfo1.txtMahjongDesk = et_txtMahjongDesk.getText()
					.toString();
		} else {
			houseDetailInfo1.txtMahjongDesk = "0".equals(houseDetailInfo.txtMahjongDesk) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtCanpickUpPrice.getText().toString())) {
			houseDetailInfo1.txtCanpickUpPrice = et_txtCanpickUpPrice.getText()
					.toString();
		} else {
			houseDetailInfo1.txtCanpickUpPrice = "0".equals(houseDetailInfo.txtCanpickUpPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtKitchenPrice.getText().toString())) {
			houseDetailInfo1.txtKitchenPrice = et_txtKitchenPrice.getText()
					.toString();
		} else {
			houseDetailInfo1.txtKitchenPrice = "0".equals(houseDetailInfo.txtKitchenPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtTicketAgentPrice.getText().toString())) {
			houseDetailInfo1.txtTicketAgentPrice = et_txtTicketAgentPrice
					.getText().toString();
		} else {
			houseDetailInfo1.txtTicketAgentPrice = "0".equals(houseDetailInfo.txtTicketAgentPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtLuggageDepositPrice.getText().toString())) {
			houseDetailInfo1.txtLuggageDepositPrice = et_txtLuggageDepositPrice
					.getText().toString();
		} else {
			houseDetailInfo1.txtLuggageDepositPrice = "0".equals(houseDetailInfo.txtLuggageDepositPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtAddBedPrice.getText().toString())) {
			houseDetailInfo1.txtAddBedPrice = et_txtAddBedPrice.getText()
					.toString();
		} else {
			houseDetailInfo1.txtAddBedPrice = "0".equals(houseDetailInfo.txtAddBedPrice) ? "0" : "";
		}

		if (!TextUtils.isEmpty(et_txtSuitableForEventsPrice.getText()
				.toString())) {
			houseDetailInfo1.txtSuitableForEventsPrice = et_txtSuitableForEventsPrice
					.getText().toString();
		} else {
			houseDetailInfo1.txtSuitableForEventsPrice = "0".equals(houseDetailInfo.txtSuitableForEventsPrice) ? "0" : "";
		}

		// Fields are compared in order and && stops at the first mismatch; String.equals makes "1"
		// against "0", or "80" against "", count as a change. Example: original ckbWasher "1", box
		// unchecked, copy becomes "0", result false, so back opens the dialog. The original's
		// fields are the receivers of equals, so each must be non-null for this to return.
		return houseDetailInfo.ckbCanShower.equals(houseDetailInfo1.ckbCanShower)
				&& houseDetailInfo.ckbBathSupplies
						.equals(houseDetailInfo1.ckbBathSupplies)
				&& houseDetailInfo.ckbAllDayHotWater
						.equals(houseDetailInfo1.ckbAllDayHotWater)
				&& houseDetailInfo.ckbSlipper
						.equals(houseDetailInfo1.ckbSlipper)
				&& houseDetailInfo.ckbHotTub
						.equals(houseDetailInfo1.ckbHotTub)
				&& houseDetailInfo.ckbWaterDispenser
						.equals(houseDetailInfo1.ckbWaterDispenser)
				&& houseDetailInfo.ckbTv.equals(houseDetailInfo1.ckbTv)
				&& houseDetailInfo.ckbIndoorFireplace
						.equals(houseDetailInfo1.ckbIndoorFireplace)
				&& houseDetailInfo.ckbComputer
						.equals(houseDetailInfo1.ckbComputer)
				&& houseDetailInfo.ckbHeating
						.equals(houseDetailInfo1.ckbHeating)
				&& houseDetailInfo.ckbElevatorinBuilding
						.equals(houseDetailInfo1.ckbElevatorinBuilding)
				&& houseDetailInfo.ckbHandicapAccessible
						.equals(houseDetailInfo1.ckbHandicapAccessible)
				&& houseDetailInfo.ckbDoorman
						.equals(houseDetailInfo1.ckbDoorman)
				&& houseDetailInfo.ckbBuzzer
						.equals(houseDetailInfo1.ckbBuzzer)
				&& houseDetailInfo.ckbGym.equals(houseDetailInfo1.ckbGym)
				&& houseDetailInfo.ckbPool.equals(houseDetailInfo1.ckbPool)
				&& houseDetailInfo.ckbBreakfast
						.equals(houseDetailInfo1.ckbBreakfast)
				&& houseDetailInfo.ckbCanSmoking
						.equals(houseDetailInfo1.ckbCanSmoking)
				&& houseDetailInfo.ckbpet.equals(houseDetailInfo1.ckbpet)
				&& houseDetailInfo.ckbReceptionChild
						.equals(houseDetailInfo1.ckbReceptionChild)

				&& houseDetailInfo.ckbAirCondtioning
						.equals(houseDetailInfo1.ckbAirCondtioning)
				&& houseDetailInfo.txtAirCondtioningPrice
						.equals(houseDetailInfo1.txtAirCondtioningPrice)
				&& houseDetailInfo.ckbWasher
						.equals(houseDetailInfo1.ckbWasher)
				&& houseDetailInfo.txtWasherPrice
						.equals(houseDetailInfo1.txtWasherPrice)
				&& houseDetailInfo.ckbInternet
						.equals(houseDetailInfo1.ckbInternet)
				&& houseDetailInfo.txtInternetPrice
						.equals(houseDetailInfo1.txtInternetPrice)
				&& houseDetailInfo.ckbWirelessInternet
						.equals(houseDetailInfo1.ckbWirelessInternet)
				&& houseDetailInfo.txtWirelessInternetPrice
						.equals(houseDetailInfo1.txtWirelessInternetPrice)
				&& houseDetailInfo.ckbParkingIncluded
						.equals(houseDetailInfo1.ckbParkingIncluded)
				&& houseDetailInfo.txtParkingIncludedPrice
						.equals(houseDetailInfo1.txtParkingIncludedPrice)
				&& houseDetailInfo.ckbMahjongDesk
						.equals(houseDetailInfo1.ckbMahjongDesk)
				&& houseDetailInfo.txtMahjongDesk
						.equals(houseDetailInfo1.txtMahjongDesk)
				&& houseDetailInfo.ckbCanPickUp
						.equals(houseDetailInfo1.ckbCanPickUp)
				&& houseDetailInfo.txtCanpickUpPrice
						.equals(houseDetailInfo1.txtCanpickUpPrice)
				&& houseDetailInfo.ckbKitchen
						.equals(houseDetailInfo1.ckbKitchen)
				&& houseDetailInfo.txtKitchenPrice
						.equals(houseDetailInfo1.txtKitchenPrice)
				&& houseDetailInfo.ckbTicketAgent
						.equals(houseDetailInfo1.ckbTicketAgent)
				&& houseDetailInfo.txtTicketAgentPrice
						.equals(houseDetailInfo1.txtTicketAgentPrice)
				&& houseDetailInfo.ckbLuggageDeposit
						.equals(houseDetailInfo1.ckbLuggageDeposit)
				&& houseDetailInfo.txtLuggageDepositPrice
						.equals(houseDetailInfo1.txtLuggageDepositPrice)
				&& houseDetailInfo.ckbAddBed
						.equals(houseDetailInfo1.ckbAddBed)
				&& houseDetailInfo.txtAddBedPrice
						.equals(houseDetailInfo1.txtAddBedPrice)
				&& houseDetailInfo.ckbSuitableForEvents
						.equals(houseDetailInfo1.ckbSuitableForEvents)
				&& houseDetailInfo.txtSuitableForEventsPrice
						.equals(houseDetailInfo1.txtSuitableForEventsPrice)
				&& houseDetailInfo.ddlSuitableForEventsType
						.equals(houseDetailInfo1.ddlSuitableForEventsType);

	}

	/**
	 * 按下返回键
	 */
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent Event) {
		// Only the first event of a back press is handled, so holding the key does not stack
		// dialogs or finish twice. Back events are consumed here; every other key goes on to the
		// default handling.
		if (Event.getRepeatCount() == 0
				&& Event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Same exit rule as the header back view: leave directly when unchanged, otherwise
			// ask.
			if (Change()) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				Dialog();
			}
		}
		return Event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| super.onKeyDown(KeyCode, Event);
	}

	/**
	 * 检查是否都未现实
	 */
	private void Check() {
		// Only the plain views are tested: all twenty showing and all twelve paid boxes unchecked
		// means nothing is selected. The event-type pair is not part of the test, so choosing an
		// event type alone does not allow a save, and a filled price always has its box checked
		// through its watcher.
		if (tv_ckbCanShower.getVisibility() == View.VISIBLE
				&& tv_ckbBathSupplies.getVisibility() == View.VISIBLE
				&& tv_ckbAllDayHotWater.getVisibility() == View.VISIBLE
				&& tv_ckbSlipper.getVisibility() == View.VISIBLE
				&& tv_ckbHotTub.getVisibility() == View.VISIBLE
				&& tv_ckbWaterDispenser.getVisibility() == View.VISIBLE
				&& tv_ckbTv.getVisibility() == View.VISIBLE
				&& tv_ckbIndoorFireplace.getVisibility() == View.VISIBLE
				&& tv_ckbComputer.getVisibility() == View.VISIBLE
				&& tv_ckbHeating.getVisibility() == View.VISIBLE
				&& tv_ckbElevatorinBuilding.getVisibility() == View.VISIBLE
				&& tv_ckbHandicapAccessible.getVisibility() == View.VISIBLE
				&& tv_ckbDoorman.getVisibility() == View.VISIBLE
				&& tv_ckbBuzzer.getVisibility() == View.VISIBLE
				&& tv_ckbGym.getVisibility() == View.VISIBLE
				&& tv_ckbPool.getVisibility() == View.VISIBLE
				&& tv_ckbBreakfast.getVisibility() == View.VISIBLE
				&& tv_ckbCanSmoking.getVisibility() == View.VISIBLE
				&& tv_ckbpet.getVisibility() == View.VISIBLE
				&& tv_ckbReceptionChild.getVisibility() == View.VISIBLE
				&& !cb_ckbAirCondtioning.isChecked() && !cb_ckbWasher.isChecked()
				&& !cb_ckbInternet.isChecked()
				&& !cb_ckbWirelessInternet.isChecked()
				&& !cb_ckbParkingIncluded.isChecked()
				&& !cb_ckbMahjongDesk.isChecked()
				&& !cb_ckbCanPickUp.isChecked() && !cb_ckbKitchen.isChecked()
				&& !cb_ckbTicketAgent.isChecked() && !cb_ckbLuggageDeposit.isChecked() && !cb_ckbAddBed.isChecked()
				&& !cb_ckbSuitableForEvents.isChecked()) {
			// Nothing selected: a short toast asks for at least one amenity, and no request is
			// sent.
			Toast.makeText(getApplicationContext(), "请至少选择1个配套设施", Toast.LENGTH_SHORT).show();
		} else {
			// A new task object is created on every save, because an AsyncTask instance can be
			// executed only once.
			new SaveTask().execute();
		}

	}

	/**
	 * 弹出Dialog
	 */
	private void Dialog() {
		// Width math uses the display metrics. Example: 1080 px wide at density 3.0 gives 1080 -
		// 30 * 3.0 = 990 px, leaving 15 dp on each side.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final float scale = dm.density;
		int screenWidth = dm.widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(mApp).inflate(
				R.layout.delete_house_dialog, null);
		TextView tv_delete_text = (TextView) view
				.findViewById(R.id.tv_delete_text);
		TextView tv_delete_yes = (TextView) view
				.findViewById(R.id.tv_delete_yes);
		TextView tv_delete_no = (TextView) view.findViewById(R.id.tv_delete_no);
		// The FILL_PARENT width is replaced by the computed pixel width just below; the height
		// wraps the content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int dialogWidth = (int) (screenWidth - (30 * scale));
		params.width = dialogWidth;
		dialog.setContentView(view, params);
		// Centring and the width are set on the dialog's own window before show().
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

		// The prompt text is set after show(); the dialog is already showing this view, so the
		// change appears in place.
		tv_delete_text.setText("您填写的信息还未保存，确定要返回吗？");

		// Confirming leaves without saving: finish with the same slide animation as the direct
		// exit, then dismiss so the dialog window does not outlive the activity.
		tv_delete_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				dialog.dismiss();
			}
		});

		// Cancelling only closes the dialog; the edits stay on screen and the working copy is
		// kept.
		tv_delete_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts the current state of the views and reports the outcome. onPreExecute shows a
	 * cancellable loading dialog on the UI thread, doInBackground builds and sends the request,
	 * and onPostExecute shows the result and on success closes the activity with result code 100.
	 */
	private class SaveTask extends AsyncTask<Void, Void, ResultMessage> {
		/**
		 * Set by onCancelled. Checked at the start of doInBackground, so a cancel before the
		 * background step begins skips the request, and in onPostExecute, so a late result is
		 * dropped.
		 */
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog closes it and calls onCancelled directly, which
			// cancels this task with interruption and sets isCancel.
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
						}
					});
		}

		@Override
		protected ResultMessage doInBackground(Void... arg0) {
			ResultMessage result = null;

			if (isCancel) {
				return null;
			}

			// Only messagename goes into the URL; every field value goes into the POST body.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("messagename", "housenew");

			String url = NetConstant.URL_HEAD + new NetManager().buildUrl(params);
			
			HashMap<String, String> paramsPost = new HashMap<String, String>();

			// The house id comes from the original info; with no intent extra it is whatever an
			// empty HouseDetailInfo holds.
			paramsPost.put("houseid", houseDetailInfo.houseid);
			// The user id is taken from the result field of the app's user info.
			paramsPost.put("userid", mApp.getUserInfo().result);

			// On-site flags are taken from visibility, not from houseDetailInfo1: the plain view
			// being GONE means selected ("1"); visible or invisible means "0".
			if (tv_ckbCanShower.getVisibility() == View.GONE) {
				paramsPost.put("ckbCanShower", "1");
			} else {
				paramsPost.put("ckbCanShower", "0");
			}
			if (tv_ckbBathSupplies.getVisibility() == View.GONE) {
				paramsPost.put("ckbBathSupplies", "1");
			} else {
				paramsPost.put("ckbBathSupplies", "0");
			}
			if (tv_ckbAllDayHotWater.getVisibility() == View.GONE) {
				paramsPost.put("ckbAllDayHotWater", "1");
			} else {
				paramsPost.put("ckbAllDayHotWater", "0");
			}
			if (tv_ckbSlipper.getVisibility() == View.GONE) {
				paramsPost.put("ckbSlipper", "1");
			} else {
				paramsPost.put("ckbSlipper", "0");
			}
			if (tv_ckbHotTub.getVisibility() == View.GONE) {
				paramsPost.put("ckbHotTub", "1");
			} else {
				paramsPost.put("ckbHotTub", "0");
			}
			if (tv_ckbWaterDispenser.getVisibility() == View.GONE) {
				paramsPost.put("ckbWaterDispenser", "1");
			} else {
				paramsPost.put("ckbWaterDispenser", "0");
			}
			if (tv_ckbTv.getVisibility() == View.GONE) {
				paramsPost.put("ckbTv", "1");
			} else {
				paramsPost.put("ckbTv", "0");
			}
			if (tv_ckbIndoorFireplace.getVisibility() == View.GONE) {
				paramsPost.put("ckbIndoorFireplace", "1");
			} else {
				paramsPost.put("ckbIndoorFireplace", "0");
			}
			if (tv_ckbComputer.getVisibility() == View.GONE) {
				paramsPost.put("ckbComputer", "1");
			} else {
				paramsPost.put("ckbComputer", "0");
			}
			if (tv_ckbHeating.getVisibility() == View.GONE) {
				paramsPost.put("ckbHeating", "1");
			} else {
				paramsPost.put("ckbHeating", "0");
			}
			if (tv_ckbElevatorinBuilding.getVisibility() == View.GONE) {
				paramsPost.put("ckbElevatorinBuilding", "1");
			} else {
				paramsPost.put("ckbElevatorinBuilding", "0");
			}
			if (tv_ckbHandicapAccessible.getVisibility() == View.GONE) {
				paramsPost.put("ckbHandicapAccessible", "1");
			} else {
				paramsPost.put("ckbHandicapAccessible", "0");
			}
			if (tv_ckbDoorman.getVisibility() == View.GONE) {
				paramsPost.put("ckbDoorman", "1");
			} else {
				paramsPost.put("ckbDoorman", "0");
			}
			if (tv_ckbBuzzer.getVisibility() == View.GONE) {
				paramsPost.put("ckbBuzzer", "1");
			} else {
				paramsPost.put("ckbBuzzer", "0");
			}
			if (tv_ckbGym.getVisibility() == View.GONE) {
				paramsPost.put("ckbGym", "1");
			} else {
				paramsPost.put("ckbGym", "0");
			}
			if (tv_ckbPool.getVisibility() == View.GONE) {
				paramsPost.put("ckbPool", "1");
			} else {
				paramsPost.put("ckbPool", "0");
			}
			if (tv_ckbBreakfast.getVisibility() == View.GONE) {
				paramsPost.put("ckbBreakfast", "1");
			} else {
				paramsPost.put("ckbBreakfast", "0");
			}
			if (tv_ckbCanSmoking.getVisibility() == View.GONE) {
				paramsPost.put("ckbCanSmoking", "1");
			} else {
				paramsPost.put("ckbCanSmoking", "0");
			}
			if (tv_ckbpet.getVisibility() == View.GONE) {
				paramsPost.put("ckbpet", "1");
			} else {
				paramsPost.put("ckbpet", "0");
			}
			if (tv_ckbReceptionChild.getVisibility() == View.GONE) {
				paramsPost.put("ckbReceptionChild", "1");
			} else {
				paramsPost.put("ckbReceptionChild", "0");
			}
			// Paid amenities send the flag from the checkbox and the price right after it.
			if (cb_ckbAirCondtioning.isChecked()) {
				paramsPost.put("ckbAirCondtioning", "1");
			} else {
				paramsPost.put("ckbAirCondtioning", "0");
			}
			// Prices are sent as typed, or as an empty string when the box is empty; the watcher
			// ensures a sent price never starts with 0.
			paramsPost.put("txtAirCondtioningPrice", et_txtAirCondtioningPrice
					.getText().toString());
			if (cb_ckbWasher.isChecked()) {
				paramsPost.put("ckbWasher", "1");
			} else {
				paramsPost.put("ckbWasher", "0");
			}
			paramsPost.put("txtWasherPrice", et_txtWasherPrice.getText()
					.toString());
			if (cb_ckbInternet.isChecked()) {
				paramsPost.put("ckbInternet", "1");
			} else {
				paramsPost.put("ckbInternet", "0");
			}
			paramsPost.put("txtInternetPrice", et_txtInternetPrice.getText()
					.toString());
			if (cb_ckbWirelessInternet.isChecked()) {
				paramsPost.put("ckbWirelessInternet", "1");
			} else {
				paramsPost.put("ckbWirelessInternet", "0");
			}
			paramsPost.put("txtWirelessInternetPrice",
					et_txtWirelessInternetPrice.getText().toString());
			if (cb_ckbParkingIncluded.isChecked()) {
				paramsPost.put("ckbParkingIncluded", "1");
			} else {
				paramsPost.put("ckbParkingIncluded", "0");
			}
			paramsPost.put("txtParkingIncludedPrice",
					et_txtParkingIncludedPrice.getText().toString());
			if (cb_ckbMahjongDesk.isChecked()) {
				paramsPost.put("ckbMahjongDesk", "1");
			} else {
				paramsPost.put("ckbMahjongDesk", "0");
			}
			paramsPost
					.put("txtMahjongDesk", et_txtMahjongDesk.getText().toString());
			if (cb_ckbCanPickUp.isChecked()) {
				paramsPost.put("ckbCanPickUp", "1");
			} else {
				paramsPost.put("ckbCanPickUp", "0");
			}
			paramsPost.put("txtCanpickUpPrice", et_txtCanpickUpPrice.getText()
					.toString());
			if (cb_ckbKitchen.isChecked()) {
				paramsPost.put("ckbKitchen", "1");
			} else {
				paramsPost.put("ckbKitchen", "0");
			}
			paramsPost.put("txtKitchenPrice", et_txtKitchenPrice.getText()
					.toString());
			if (cb_ckbTicketAgent.isChecked()) {
				paramsPost.put("ckbTicketAgent", "1");
			} else {
				paramsPost.put("ckbTicketAgent", "0");
			}
			paramsPost.put("txtTicketAgentPrice", et_txtTicketAgentPrice
					.getText().toString());
			if (cb_ckbLuggageDeposit.isChecked()) {
				paramsPost.put("ckbLuggageDeposit", "1");
			} else {
				paramsPost.put("ckbLuggageDeposit", "0");
			}
			paramsPost.put("txtLuggageDepositPrice", et_txtLuggageDepositPrice
					.getText().toString());
			if (cb_ckbAddBed.isChecked()) {
				paramsPost.put("ckbAddBed", "1");
			} else {
				paramsPost.put("ckbAddBed", "0");
			}
			paramsPost.put("txtAddBedPrice", et_txtAddBedPrice.getText()
					.toString());
			if (cb_ckbSuitableForEvents.isChecked()) {
				paramsPost.put("ckbSuitableForEvents", "1");
			} else {
				paramsPost.put("ckbSuitableForEvents", "0");
			}
			paramsPost.put("txtSuitableForEventsPrice",
					et_txtSuitableForEventsPrice.getText().toString());
			// Only the first event-type box decides, as in Change(): checked sends "1", anything
			// else "0".
			if (cb_ddlSuitableForEventsType.isChecked()) {
				paramsPost.put("ddlSuitableForEventsType", "1");
			} else {
				paramsPost.put("ddlSuitableForEventsType", "0");
			}
			paramsPost.put("iphone", "phone");

			// Any failure in the request or the XML parse is printed and leaves result null, which
			// onPostExecute reports as a network failure.
			try {
				InputStream is = new NetManager().createPostRequest(url, paramsPost);
				result = XmlParserManager.getBean(is, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// After a cancel or once the activity is finishing, nothing is shown. In the cancel
			// case the loading dialog was already closed by its cancel listener.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// Only a result field equal to "1" counts as success; calling equals on the
				// literal sends a null field to the else branch.
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "保存成功");
					// Result code 100 is set only on success. This finish has no slide animation,
					// unlike the back paths.
					setResult(100);
					finish();
				} else {
					// Any other result shows the server's message text.
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				// A null result means the request or its parse failed, so a generic
				// network-failure toast is shown.
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			// This runs both from the loading dialog's cancel listener and from the framework
			// after a cancel.
			super.onCancelled();
			// cancel(true) asks AsyncTask to interrupt doInBackground if it is running and makes
			// it skip onPostExecute.
			this.cancel(true);
			// Set last, but before doInBackground next checks it when the cancel comes early;
			// onPostExecute also checks it.
			isCancel = true;
		}
	}
}
