/*
 * Builds modal AlertDialogs that fill TextViews: date pickers that write year-month-day text, and
 * single-choice lists that write the chosen item. Each date dialog inflates R.layout.date_picker
 * and stores its DatePicker in the shared date_picker field. It seeds the picker from the TextView
 * when the text matches the date pattern, otherwise from today, and installs a change listener
 * that snaps earlier dates back to current_year/current_month/current_day. The check-in variants
 * chain: confirming check-in opens a second check-out dialog through the same method. List dialogs
 * report a changed choice to DataChangeListener before rewriting the text.
 */
package com.solvivo.travel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.R;
import com.solvivo.travel.db.DBCountry;
import com.solvivo.travel.entity.Sift;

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

    /**
     * 日历组件
     */
    private Calendar calendar;
    /**
     * Lower bound that the change listeners enforce, as year, zero-based month and day. It is
     * today, except in dialogPicker1's check-out mode, where it becomes the day after check-in.
     */
    private int current_year;
    private int current_month;
    private int current_day;
    /**
     * Date first shown in the picker. The month is zero-based, as DatePicker.init expects.
     */
    private int my_year;
    private int my_month;
    private int my_day;
    /**
     * typeid values for dialogPicker1 and dateListener1. They are also used as switch case labels,
     * which is possible because they are final int constants.
     */
    final int CHECKIN_DATE = 1;
    final int CHECKOUT_DATE = 2;
    /**
     * Day-after string built by the check-in paths with pattern yyyy-MM-dd. If a later parse
     * fails, it keeps its previous value.
     */
    private String outDate;

    //下单日历日期控件
    private DatePicker date_picker;

    /**
     * Callback for the list dialogs: position is the chosen index and viewId is the id of the
     * TextView that the dialog fills.
     */
    public interface DataChangeListener {
        public void dataChange(int position, int viewId);
    }

    private DataChangeListener listener;

    public void setListener(DataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Records today in the Locale.CHINA calendar; every date dialog refreshes these values again
     * before use.
     */
    public DialogView(Context context) {
        this.context = context;
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        current_year = calendar.get(Calendar.YEAR);
        current_month = calendar.get(Calendar.MONTH);
        current_day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Shows one date dialog for tv_date. On confirm it overwrites the text with the picked date;
     * cancel leaves the text unchanged.
     */
    public void dialogPicker(final TextView tv_date, String nameTitle) {
        String dateStr = tv_date.getText().toString();
        // matches() needs the whole text to fit: four year digits, then one or two digits each for
        // month and day. Other text, such as a placeholder, makes the picker start at today.
        Pattern p = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
        Matcher m = p.matcher(dateStr);
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dateView = li.inflate(R.layout.date_picker, null);
        // 获取日历控件对象
        date_picker = (DatePicker) dateView.findViewById(R.id.datePicker);
        // 获取实例
        calendar = Calendar.getInstance(Locale.CHINA);
        current_year = calendar.get(Calendar.YEAR);
        current_month = calendar.get(Calendar.MONTH);
        current_day = calendar.get(Calendar.DAY_OF_MONTH);
        if (m.matches()) {
            my_year = Integer.valueOf(dateStr.split("-")[0]);
            // Subtracting 1 turns the written month into DatePicker's zero-based index, so a month
            // field of 3 becomes index 2.
            my_month = Integer.valueOf(dateStr.split("-")[1]) - 1;
            my_day = Integer.valueOf(dateStr.split("-")[2]);
            // 初始化日历组件
            dateListener(my_year, my_month, my_day);
        } else {
            // 初始化日历组件
            dateListener(current_year, current_month, current_day);
        }
        new AlertDialog.Builder(context).setView(dateView).setTitle(nameTitle).setCancelable(true)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // The +1 undoes the zero-based month. Values are concatenated without
                        // padding, so index 2 and day 5 are written as …-3-5.
                        int month = date_picker.getMonth() + 1;
                        tv_date.setText(date_picker.getYear() + "-" + month + "-"
                                + date_picker.getDayOfMonth());

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * 日历控件事件
     */
    public void dateListener(int year, int month, int day) {

        // 初始化日历控件事件
        date_picker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            // The branches check year, then month, then day. An earlier year resets to today. The
            // same year with an earlier month resets to the current month and day. The same month
            // with an earlier day resets only the day. updateDate fires this listener again, but
            // the new date no longer meets any branch, so the reset stops there.
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 如果选择的日期在当前日期之前
                if (year < current_year) {
                    Toast.makeText(context, "请您选择今天之后的日期", Toast.LENGTH_LONG).show();
                    date_picker.updateDate(current_year, current_month, current_day);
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
     * Toast text chosen by dateListener1 for the typeid it was given; it is shared by whichever
     * picker listener runs.
     */
    String Tips = "";

    /**
     * type "1" picks the check-in date into tv_datein; any other value picks the check-out date
     * into tv_dateout. After either confirm, tv_shanding is shown or hidden depending on whether
     * the stay lies within the range shandingbegintime to shandingendtime. Both ends are parsed as
     * yyyy-MM-dd.
     */
    public void dialogPickerShanding(final TextView tv_datein, final TextView tv_dateout,
            String nameTitle, final String shandingbegintime, final String shandingendtime,
            final String type, final TextView tv_shanding) {
        String dateStr = "";
        // The picker is seeded from whichever TextView this call will write.
        if (type.equals("1")) {
            dateStr = tv_datein.getText().toString();
            tv_dateout.getText().toString();
        } else {
            dateStr = tv_dateout.getText().toString();
            tv_datein.getText().toString();
        }

        Pattern p = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
        Matcher m = p.matcher(dateStr);
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dateView = li.inflate(R.layout.date_picker, null);
        // 获取日历控件对象
        date_picker = (DatePicker) dateView.findViewById(R.id.datePicker);
        // 获取实例
        calendar = Calendar.getInstance(Locale.CHINA);
        current_year = calendar.get(Calendar.YEAR);
        current_month = calendar.get(Calendar.MONTH);
        current_day = calendar.get(Calendar.DAY_OF_MONTH);
        if (m.matches()) {
            my_year = Integer.valueOf(dateStr.split("-")[0]);
            my_month = Integer.valueOf(dateStr.split("-")[1]) - 1;
            my_day = Integer.valueOf(dateStr.split("-")[2]);
            // 初始化日历组件
            dateListener(my_year, my_month, my_day);
        } else {
            // 初始化日历组件
            dateListener(current_year, current_month, current_day);
        }
        new AlertDialog.Builder(context).setView(dateView).setTitle(nameTitle).setCancelable(true)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        int month = date_picker.getMonth() + 1;
                        if (type.equals("1")) {
                            tv_datein.setText(date_picker.getYear() + "-" + month + "-"
                                    + date_picker.getDayOfMonth());
                            try {

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                // Adds 86,400,000 ms, one day, to the check-in date; formatting
                                // the result handles the roll-over into the next month or year.
                                // The int product does not overflow.
                                long time = sdf.parse(
                                        date_picker.getYear() + "-" + month + "-"
                                                + date_picker.getDayOfMonth()).getTime()
                                        + 1000 * 60 * 60 * 24;// 如果想减一天，把加号变成减号。
                                outDate = sdf.format(new Date(time));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            tv_dateout.setText(outDate);
                            // Opens the check-out dialog straight away. That call replaces
                            // date_picker, and the rest of this handler reads only TextView text.
                            dialogPickerShanding(tv_datein, tv_dateout, "退房时间",
                                    shandingbegintime, shandingendtime, "2", tv_shanding);
                        } else {
                            tv_dateout.setText(date_picker.getYear() + "-" + month + "-"
                                    + date_picker.getDayOfMonth());
                        }

                        // Runs after both branches, so the range check sees the newly written date
                        // together with the other field's current text.
                        String dateIn = tv_datein.getText().toString();
                        String dateOut = tv_dateout.getText().toString();
                        // The range check runs only after neither field still shows the
                        // placeholder text.
                        if (dateIn != null && !dateIn.equals("选择日期") && dateOut != null
                                && !dateOut.equals("选择日期")) {
                            Date dateTime1 = new Date();
                            Date dateTime2 = new Date();
                            Date datein = new Date();
                            Date dateout = new Date();
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // Each value starts as the current time. Any value that fails to parse
                            // keeps it, and the parse after the failure is skipped.
                            try {
                                dateTime1 = dateFormat.parse(shandingbegintime);
                                dateTime2 = dateFormat.parse(shandingendtime);
                                datein = dateFormat.parse(dateIn);
                                dateout = dateFormat.parse(dateOut);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Moves check-out back one day to get the last night of the stay. That
                            // night must fall inside the range, while the check-out day itself may
                            // lie past it.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(dateout);
                            cal.add(Calendar.DATE, -1);
                            dateout = cal.getTime();
                            cal.clear();

                            // Example: check-in on day d and check-out on day d+1 give a last
                            // night of d. That passes the first test, and the label shows if d
                            // lies within the range. Check-out on the same day as check-in gives
                            // d-1, which is before check-in, so the label is hidden.
                            if (dateout.compareTo(datein) >= 0 && datein.compareTo(dateTime1) >= 0
                                    && dateout.compareTo(dateTime2) <= 0) {
                                tv_shanding.setVisibility(View.VISIBLE);
                            } else {
                                tv_shanding.setVisibility(View.GONE);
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
     * 绘制日见选择列表
     */
    public void dialogRadio(final String[] items, final TextView tv_radio, String nameTitle) {
        // With no match the index stays -1, so the list opens with nothing checked. There is no
        // break, so if an item appears twice, the later position wins.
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
                            public void onClick(DialogInterface dialog, int item) {
                                // The listener fires only when the picked text differs from what
                                // the TextView shows, so re-picking the current item does not
                                // notify it.
                                if (listener != null && !items[item].equals(tv_radio.getText())) {
                                    listener.dataChange(item, tv_radio.getId());
                                }
                                tv_radio.setText(items[item]);
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Country list: the last item is always preselected. Picking an item writes the name to
     * tv_radio1 and "+" plus the code that DBCountry returns to tv_radio2.
     */
    public void dialogRadio(final String[] items, final TextView tv_radio1,
            final TextView tv_radio2, String nameTitle) {

        tv_radio1.getText().toString();
        int checkedItem = items.length - 1;
        new AlertDialog.Builder(context)
                .setTitle(nameTitle)
                .setSingleChoiceItems(items, checkedItem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (listener != null && !items[item].equals(tv_radio1.getText())) {
                                    listener.dataChange(item, tv_radio1.getId());
                                }

                                // Opens and closes a DBCountry on every click, so no database
                                // handle outlives the dialog.
                                DBCountry dBCountry=new DBCountry(context);
                                tv_radio1.setText(items[item]);
                                tv_radio2.setText("+"+dBCountry.getMobileIdFromCountry(items[item]));
                                dBCountry.dbClose();
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * 绘制日见选择列表,默认选中
     */
    public void dialogRadio1(final String[] items, final TextView tv_radio, String nameTitle) {
        // Same as dialogRadio, except that text matching no item preselects index 0 instead of
        // nothing. The break keeps the first match.
        int checkedItem = -1;
        boolean isAllElements = true;
        String radioValue = tv_radio.getText().toString();
        for (int i = 0; i < items.length; i++) {
            if (radioValue.equals(items[i])) {
                checkedItem = i;
                isAllElements = false;
                break;
            }
        }
        if (isAllElements) {
            checkedItem = 0;
        }

        new AlertDialog.Builder(context)
                .setTitle(nameTitle)
                .setSingleChoiceItems(items, checkedItem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (listener != null && !items[item].equals(tv_radio.getText())) {
                                    listener.dataChange(item, tv_radio.getId());
                                }
                                tv_radio.setText(items[item]);
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * 绘制日见选择列表,按排序选中,不改写文本
     */
    public void dialogRadio2(final String[] items, final TextView tv_radio, String nameTitle,
            Sift sift) {
        tv_radio.getText().toString();
        // The preselection comes from sift.sort, read as a list index. Integer.parseInt throws
        // NumberFormatException for non-numeric text, and an out-of-range index is passed as is to
        // the dialog.
        int checkedItem = 0;

        if (!Common.isNullOrEmpty(sift.sort)) {
            checkedItem = Integer.parseInt(sift.sort);
        }

        new AlertDialog.Builder(context)
                .setTitle(nameTitle)
                .setSingleChoiceItems(items, checkedItem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (listener != null && !items[item].equals(tv_radio.getText())) {
                                    listener.dataChange(item, tv_radio.getId());
                                }
                                // The text is never rewritten here, so the listener is the only
                                // effect of a pick.
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * 绘制日见选择列表,默认选中
     */
    public void dialogRadioNew(final String[] items, final TextView tv_radio, String nameTitle,
            final String first) {
        // Like dialogRadio1, but picking item 0 writes first instead of items[0]. Afterwards the
        // text may match no item, and the dialog then preselects index 0 anyway.
        int checkedItem = -1;
        boolean isAllElements = true;
        String radioValue = tv_radio.getText().toString();
        for (int i = 0; i < items.length; i++) {
            if (radioValue.equals(items[i])) {
                checkedItem = i;
                isAllElements = false;
                break;
            }
        }
        if (isAllElements) {
            checkedItem = 0;
        }

        new AlertDialog.Builder(context)
                .setTitle(nameTitle)
                .setSingleChoiceItems(items, checkedItem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (listener != null && !items[item].equals(tv_radio.getText())) {
                                    listener.dataChange(item, tv_radio.getId());
                                }
                                tv_radio.setText(items[item]);
                                // Overrides the text just set, so index 0 displays the caller's
                                // label.
                                if (item == 0) {
                                    tv_radio.setText(first);
                                }
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * 有关联的时间选择
     */
    public void dialogPicker1(final TextView tv_date1, final TextView tv_date2, String nameTitle,
            final int typeid) {
        // typeid CHECKIN_DATE picks into tv_date1, starting from its text or today, and then
        // chains a CHECKOUT_DATE call. CHECKOUT_DATE always reads tv_date1 and starts at the
        // following day, which is also the earliest day allowed.
        String dateStr = tv_date1.getText().toString();
        Pattern p = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
        Matcher m = p.matcher(dateStr);
        // In check-out mode the lower bound becomes check-in plus one day. For text that does not
        // parse, the printed ParseException leaves outDate as it was.
        if (typeid == CHECKOUT_DATE) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                long time = sdf.parse(dateStr).getTime() + 1000 * 60 * 60 * 24;// 如果想减一天，把加号变成减号。
                outDate = sdf.format(new Date(time));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            if (outDate != null) {
                // outDate splits into padded parts; Integer.valueOf drops the leading zero, and
                // the month gets -1 to fit DatePicker.
                current_year = Integer.valueOf(outDate.split("-")[0]);
                current_month = Integer.valueOf(outDate.split("-")[1]) - 1;
                current_day = Integer.valueOf(outDate.split("-")[2]);
            }
        } else {
            calendar = Calendar.getInstance(Locale.CHINA);
            current_year = calendar.get(Calendar.YEAR);
            current_month = calendar.get(Calendar.MONTH);
            current_day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // Only check-in reuses the existing text. Check-out always opens at the lower bound
        // computed above.
        if (m.matches() && typeid == CHECKIN_DATE) {
            my_year = Integer.valueOf(dateStr.split("-")[0]);
            my_month = Integer.valueOf(dateStr.split("-")[1]) - 1;
            my_day = Integer.valueOf(dateStr.split("-")[2]);
        } else {
            my_year = current_year;
            my_month = current_month;
            my_day = current_day;
        }

        // 通过 dateListener1(year, month, day, typeid); 方法设置传入参数设置起始时间控件当前时间
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dateView = li.inflate(R.layout.date_picker, null);
        // 获取日历控件对象
        date_picker = (DatePicker) dateView.findViewById(R.id.datePicker);
        // 初始化日历组件
        dateListener1(my_year, my_month, my_day, typeid);

        new AlertDialog.Builder(context).setView(dateView).setTitle(nameTitle).setCancelable(true)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        String selectedDate = date_picker.getYear() + "-"
                                + String.valueOf(date_picker.getMonth() + 1) + "-"
                                + date_picker.getDayOfMonth();
                        // Check-in writes tv_date1 and then opens the check-out dialog, which
                        // reads the date just written. Check-out writes only tv_date2.
                        switch (typeid) {
                            case CHECKIN_DATE:
                                tv_date1.setText(selectedDate);
                                dialogPicker1(tv_date1, tv_date2, "退房时间", CHECKOUT_DATE);
                                break;
                            case CHECKOUT_DATE:
                                tv_date2.setText(selectedDate);
                                break;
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
     * 日历控件事件
     */
    public void dateListener1(int year, int month, int day, final int typeid) {

        // Chooses the toast text before init so the listener shows the message that fits this
        // typeid.
        switch (typeid) {
            case CHECKIN_DATE:
                Tips = "请选择今天之后的日期";
                break;
            case CHECKOUT_DATE:
                Tips = "请选择入住时间之后的日期";
                break;
        }

        // 初始化日历控件事件
        date_picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            // One combined test against the current lower bound: any earlier date snaps back to
            // that bound itself, unlike dateListener, which keeps the chosen year or month.
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 如果选择的日期在当前日期之前
                if (year < current_year
                        || (year == current_year && monthOfYear < current_month)
                        || (year == current_year && monthOfYear == current_month && dayOfMonth < current_day)) {
                    Toast.makeText(context, Tips, Toast.LENGTH_LONG).show();
                    date_picker.updateDate(current_year, current_month, current_day);
                }
            }
        });
    }
}
