/*
 * Builds AlertDialogs that let the user edit a TextView's text: a date picker, a variant of it
 * that also decides whether a promotion label is shown, and single-choice lists. The date dialogs
 * read the current text as the picker's starting date and write the picked date back as
 * year-month-day. dateListener installs a guard that pulls the picker back when it moves before
 * the day the dialog was opened. The list dialogs report a changed choice to the
 * DataChangeListener set through setListener.
 */
package com.solvivo.util.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.R;
import com.solvivo.util.common.Common;
import com.solvivo.util.entity.Sift;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogView {
	private Context context;
	private DatePicker date_picker;
	private Calendar calendar;
	/**
	 * Today's date, captured each time a date dialog opens; dateListener compares picks against
	 * it, with the month zero-based.
	 */
	private int current_year, current_month, current_day;
	private int my_year, my_month, my_day;
	private DataChangeListener listener;

	public interface DataChangeListener {
		/**
		 * pos is the index of the chosen item, and id is the view id of the TextView being edited.
		 */
		void dataChange(int pos, int id);
	}

	public DialogView(Context context) {
		this.context = context;
	}

	/**
	 * Opens a date picker that starts at the date in tv_date and writes the confirmed date back to
	 * it.
	 */
	public void dialogPicker(final TextView tv_date, final String nameTitle) {
		String dateStr = tv_date.getText().toString();
		// 走日历

		Pattern p = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
		// matches() needs the whole text to fit, such as "yyyy-M-d". Any other text, such as a
		// placeholder, starts the picker at today.
		final Matcher m = p.matcher(dateStr);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dateView = inflater.inflate(R.layout.date_picker, null);

		date_picker = (DatePicker) dateView.findViewById(R.id.datePicker);

		calendar = Calendar.getInstance(Locale.CHINA);
		current_year = calendar.get(Calendar.YEAR);
		current_month = calendar.get(Calendar.MONTH);
		current_day = calendar.get(Calendar.DAY_OF_MONTH);
		if (m.matches()) {
			my_year = Integer.valueOf(dateStr.split("-")[0]);
			// Calendar months are zero-based, so a text month of 5 becomes index 4.
			my_month = Integer.valueOf(dateStr.split("-")[1]) - 1;
			my_day = Integer.valueOf(dateStr.split("-")[2]);
			dateListener(my_year, my_month, my_day);
		} else {
			dateListener(current_year, current_month, current_day);
		}

		new AlertDialog.Builder(context).setView(dateView).setTitle(nameTitle)
				.setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int month = date_picker.getMonth() + 1;
						// The date is written without zero padding, for example month 5 as "-5-".
						// The result still fits the pattern above, so reopening the dialog
						// restores it.
						tv_date.setText(new StringBuilder().append(
								date_picker.getYear()).append("-")
								.append(month).append("-")
								.append(date_picker.getDayOfMonth()).toString());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				}).show();
	}

	// 闪订日期
	public void dialogPickerShanding(final TextView tv_datein,
			final TextView tv_dateout, final String nameTitle,
			final String shandingbegintime, final String shandingendtime,
			final String type, final TextView tv_shanding) {
		// 入住时间或者离店时间picker显示当前日期
		String dateStr = "";
		// Type "1" edits the check-in field; any other value edits the check-out field.
		if (type.equals("1")) {
			dateStr = tv_datein.getText().toString();
			tv_dateout.getText().toString();
		} else {
			dateStr = tv_dateout.getText().toString();
			tv_datein.getText().toString();

		}

		// 走日历
		Pattern p = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
		final Matcher m = p.matcher(dateStr);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dateView = inflater.inflate(R.layout.date_picker, null);

		date_picker = (DatePicker) dateView.findViewById(R.id.datePicker);

		calendar = Calendar.getInstance(Locale.CHINA);
		current_year = calendar.get(Calendar.YEAR);
		current_month = calendar.get(Calendar.MONTH);
		current_day = calendar.get(Calendar.DAY_OF_MONTH);
		if (m.matches()) {
			my_year = Integer.valueOf(dateStr.split("-")[0]);
			my_month = Integer.valueOf(dateStr.split("-")[1]) - 1;
			my_day = Integer.valueOf(dateStr.split("-")[2]);
			dateListener(my_year, my_month, my_day);
		} else {
			dateListener(current_year, current_month, current_day);
		}

		new AlertDialog.Builder(context).setView(dateView).setTitle(nameTitle)
				.setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int month = date_picker.getMonth() + 1;
						if (type.equals("1")) {
							tv_datein.setText(new StringBuilder().append(
									date_picker.getYear()).append("-")
									.append(month).append("-")
									.append(date_picker.getDayOfMonth()).toString());
						} else {
							tv_dateout.setText(new StringBuilder().append(
									date_picker.getYear()).append("-")
									.append(month).append("-")
									.append(date_picker.getDayOfMonth()).toString());
						}
						String dateIn = tv_datein.getText().toString();
						String dateOut = tv_dateout.getText().toString();

						// The promotion check runs only once neither field still shows the "选择日期"
						// placeholder.
						if (dateIn != null && !dateIn.equals("选择日期")) {
							if (dateOut != null && !dateOut.equals("选择日期")) {
								Date dateTime1 = new Date(), dateTime2 = new Date(), datein = new Date(), dateout = new Date(); // 存起始和结束日期
								DateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									// A string that fails to parse leaves the variable at the
									// current moment, which was set above.
									dateTime1 = dateFormat
											.parse(shandingbegintime); // 活动起始时间
								} catch (ParseException e) {
									e.printStackTrace();
								}
								try {
									dateTime2 = dateFormat.parse(shandingendtime); // 活动结束时间
								} catch (ParseException e) {
									e.printStackTrace();
								}
								try {
									datein = dateFormat.parse(dateIn);// 入住时间
								} catch (ParseException e) {
									e.printStackTrace();
								}
								try {
									dateout = dateFormat.parse(dateOut); // 离店时间
								} catch (ParseException e) {
									e.printStackTrace();
								}

								// 离店前一天，即最后入住的一晚
								Calendar cal = Calendar.getInstance();
								cal.setTime(dateout);
								// The checkout day minus one is the last night stayed. For a
								// check-in on day 10 and checkout on day 12, the last night is day
								// 11.
								cal.add(Calendar.DATE, -1);
								dateout = cal.getTime();
								cal.clear();
								// 至少住一晚，且入住日期和最后一晚都在活动开始和结束时间内
								if (dateout.compareTo(datein) >= 0
										&& datein.compareTo(dateTime1) >= 0) {
									if (dateout.compareTo(dateTime2) <= 0) {
										tv_shanding.setVisibility(View.VISIBLE);
									} else {
										tv_shanding.setVisibility(View.GONE);
									}
								} else {
									tv_shanding.setVisibility(View.GONE);
								}

							}
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				}).show();
	}

	/**
	 * Sets the picker's date and attaches the guard. A year earlier than today resets the picker
	 * to today. An earlier month in this year resets it to today's month and day. An earlier day
	 * in this month resets it to today's day.
	 */
	public void dateListener(int year, int month, int day) {
		date_picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				if (year < current_year) {
					Toast.makeText(context, "请您选择今天之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(current_year, current_month,
							current_day);
				} else if (year == current_year && monthOfYear < current_month) {
					Toast.makeText(context, "请您选择今天之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(year, current_month, current_day);
				} else if (year == current_year && monthOfYear == current_month
						&& dayOfMonth < current_day) {
					Toast.makeText(context, "请您选择今天之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(year, monthOfYear, current_day);
				}
			}
		});
	}

	/**
	 * Preselects the item equal to the current text; with duplicates, the loop keeps the last
	 * match. -1 selects nothing.
	 */
	public void dialogRadio(final String[] items, final TextView tv_radio,
			String nameTitle) {
		int checkedItem = -1;
		String radioValue = tv_radio.getText().toString();
		for (int i = 0; i < items.length; i++) {
			if (radioValue.equals(items[i])) {
				checkedItem = i;
			}
		}
		new AlertDialog.Builder(context)
				.setTitle(nameTitle)
				.setSingleChoiceItems(items, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								// The listener fires only when the chosen text differs from the
								// current text. The text is then set and the dialog closed.
								if (listener != null
										&& !items[item].equals(tv_radio
												.getText())) {
									listener.dataChange(item, tv_radio.getId());
								}
								tv_radio.setText(items[item]);
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Preselects the first matching item and falls back to item 0 when nothing matches.
	 */
	public void dialogRadio1(final String[] items, final TextView tv_radio,
			String nameTitle) {
		int checkedItem = -1;
		String radioValue = tv_radio.getText().toString();
		boolean ok = true;
		for (int i = 0; i < items.length; i++) {
			if (radioValue.equals(items[i])) {
				checkedItem = i;
				ok = false;
				break;
			}
		}
		if (ok) {
			checkedItem = 0;
		}

		new AlertDialog.Builder(context)
				.setTitle(nameTitle)
				.setSingleChoiceItems(items, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								if (listener != null
										&& !items[item].equals(tv_radio
												.getText())) {
									listener.dataChange(item, tv_radio.getId());
								}
								tv_radio.setText(items[item]);
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * 选择排序
	 * 
	 * @param items
	 * @param tv_radio
	 * @param nameTitle
	 * @param sift
	 */
	public void dialogRadio2(final String[] items, final TextView tv_radio,
			String nameTitle, Sift sift) {
		int checkedItem;
		tv_radio.getText().toString();

		// The preselected index comes from sift.sort parsed as an integer, or 0 when sort is
		// empty.
		if (!Common.isNullOrEmpty(sift.sort)) {
			checkedItem = Integer.parseInt(sift.sort);
		} else {
			checkedItem = 0;
		}

		new AlertDialog.Builder(context)
				.setTitle(nameTitle)
				.setSingleChoiceItems(items, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								if (listener != null
										&& !items[item].equals(tv_radio
												.getText())) {
									// Unlike the other list dialogs, this one leaves the
									// TextView's text unchanged, and the listener does the
									// follow-up.
									listener.dataChange(item, tv_radio.getId());
								}
								dialog.cancel();
							}
						}).show();
	}

	public void setListener(DataChangeListener listener) {
		this.listener = listener;
	}
}
