/*
 * A year, month and day picker built from three LLNumberPicker views, which keeps the chosen date
 * in mYear, mMonth and mDay. Months run 0 to 11 in the fields and in the API but are shown as 1 to
 * 12. init sets all three, clamps the day to the month's length and rebuilds the day picker's
 * range. The date survives recreation through SavedState.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zenbevio.secure.R;

import java.util.Calendar;

/**
 * 年、月、日选择器（月份从 0 开始计）
 */
public class LLDatePicker extends FrameLayout {

    public interface OnDateChangedListener {
        void onDateChanged(LLDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    int mYear;
    int mMonth;
    int mDay;
    OnDateChangedListener mOnDateChangedListener;
    private final LLNumberPicker mYearPicker;
    private final LLNumberPicker mMonthPicker;
    private final LLNumberPicker mDayPicker;

    public LLDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ll_stand_date_picker, this, true);
        mYearPicker = (LLNumberPicker) findViewById(R.id.ll_stand_year);
        mMonthPicker = (LLNumberPicker) findViewById(R.id.ll_stand_month);
        mDayPicker = (LLNumberPicker) findViewById(R.id.ll_stand_day);
        TwoDigitFormatter formatter = new TwoDigitFormatter();
        // Years are limited to 1900 to 2100.
        mYearPicker.setRange(1900, 2100);
        mYearPicker.setOnChangeListener(new YearChangedListener(this));
        mMonthPicker.setFormatter(formatter);
        mMonthPicker.setRange(1, 12);
        mMonthPicker.setOnChangeListener(new MonthChangedListener(this));
        mDayPicker.setFormatter(formatter);
        mDayPicker.setOnChangeListener(new DayChangedListener(this));
        Calendar now = Calendar.getInstance();
        // Starts on today's date with no listener; callers replace both through init.
        init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        // A null listener is replaced by an empty one, so mOnDateChangedListener is never null
        // after init.
        mOnDateChangedListener = listener == null ? new EmptyDateChangedListener() : listener;
        // Clamping comes before the pickers are set, so a day of 31 in a 30-day month shows as 30.
        adjustMaxDay();
        mYearPicker.setCurrent(mYear);
        // The month picker counts 1 to 12, so the 0-based month is shifted up by one.
        mMonthPicker.setCurrent(mMonth + 1);
        updateDaySpinner();
    }

    private int maxDay() {
        Calendar cal = Calendar.getInstance();
        // Clearing drops the current time fields, so only the set year and month count; February
        // gives 29 in a leap year and 28 otherwise.
        cal.clear();
        cal.set(mYear, mMonth, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 换了年或月后，日期不超过该月的天数
     */
    void adjustMaxDay() {
        int max = maxDay();
        if (mDay > max) {
            mDay = max;
        }
    }

    void updateDaySpinner() {
        // The range is set before the value, because setRange resets an out-of-range current value
        // to 1.
        mDayPicker.setRange(1, maxDay());
        mDayPicker.setCurrent(mDay);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDayOfMonth() {
        return mDay;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), mYear, mMonth, mDay);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Reapplies the saved date through init and keeps whatever listener was already set.
        init(ss.year, ss.month, ss.day, mOnDateChangedListener);
    }

    static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        final int year;
        final int month;
        final int day;

        SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            this.year = year;
            this.month = month;
            this.day = day;
        }

        SavedState(Parcel in) {
            super(in);
            year = in.readInt();
            month = in.readInt();
            day = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The write order must match the read order in the Parcel constructor.
            out.writeInt(year);
            out.writeInt(month);
            out.writeInt(day);
        }
    }
}
