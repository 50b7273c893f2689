/*
 * A vertical picker that holds one integer between mStart and mEnd and shows it in an EditText,
 * taken from mDisplayedValues, passed through a Formatter, or written as plain digits. The step
 * buttons share click and long-click listeners, and this view's onTouch clears the mIncrement and
 * mDecrement flags. changeCurrent wraps past either end and notifies the listener, while
 * setCurrent and setRange set values silently. validateInput turns typed text back into a value
 * and restores the current text when it can't use the input.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbevio.secure.R;

/**
 * 数字选择器：加减按钮（长按连续变化）和可输入的数值，超出范围时循环
 */
public class LLNumberPicker extends LinearLayout implements View.OnTouchListener {

    public interface OnChangedListener {
        void onChanged(LLNumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String toString(int value);
    }

    final Handler mHandler = new Handler(Looper.getMainLooper());
    final Runnable mRunnable = new AutoRepeatRunnable(this);
    final EditText mText;
    /**
     * Accepts digits only, with neither a sign nor a decimal point.
     */
    final InputFilter mNumberInputFilter = DigitsKeyListener.getInstance(false, false);
    String[] mDisplayedValues;
    int mCurrent;
    long mSpeed = 300;
    boolean mIncrement;
    boolean mDecrement;
    private int mStart;
    private int mEnd;
    private OnChangedListener mListener;
    private Formatter mFormatter;

    public LLNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ll_stand_number_picker, this, true);
        View increment = findViewById(R.id.ll_stand_increment);
        View decrement = findViewById(R.id.ll_stand_decrement);
        StepButtonClickListener click = new StepButtonClickListener(this);
        StepButtonLongClickListener longClick = new StepButtonLongClickListener(this);
        increment.setOnClickListener(click);
        increment.setOnLongClickListener(longClick);
        increment.setOnTouchListener(this);
        decrement.setOnClickListener(click);
        decrement.setOnLongClickListener(longClick);
        decrement.setOnTouchListener(this);
        mText = (EditText) findViewById(R.id.ll_stand_timepicker_input);
        mText.setOnFocusChangeListener(new FocusValidateListener(this));
        mText.setFilters(new InputFilter[] { new DisplayedValuesFilter(this) });
        mText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * 松开加减按钮时停止连续变化
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIncrement = false;
            mDecrement = false;
        }
        // Returning false lets the buttons' click and long-click handling still run.
        return false;
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
    }

    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
        // An out-of-range current value resets to start without notifying the listener.
        if (mCurrent < start || mCurrent > end) {
            mCurrent = start;
        }
        updateView();
    }

    /**
     * Makes no range check and calls no listener, so the caller must pass a value inside the
     * range.
     */
    public void setCurrent(int current) {
        mCurrent = current;
        updateView();
    }

    public int getCurrent() {
        return mCurrent;
    }

    void changeCurrent(int current) {
        // Wraps around: with a range of 1 to 12, 13 becomes 1 and 0 becomes 12.
        if (current > mEnd) {
            current = mStart;
        } else if (current < mStart) {
            current = mEnd;
        }
        int previous = mCurrent;
        mCurrent = current;
        // The listener fires only when the value actually changes.
        if (mListener != null && previous != current) {
            mListener.onChanged(this, previous, current);
        }
        updateView();
    }

    private String formatNumber(int value) {
        if (mDisplayedValues != null) {
            // Displayed values are indexed from mStart, so with a start of 1 the value 1 shows
            // element 0.
            return mDisplayedValues[value - mStart];
        }
        return mFormatter != null ? mFormatter.toString(value) : String.valueOf(value);
    }

    private void updateView() {
        mText.setText(formatNumber(mCurrent));
        // Keeps the cursor after the last character.
        mText.setSelection(mText.getText().length());
    }

    /**
     * 输入框失去焦点或按下加减时，按输入的内容取值
     */
    void validateInput(View view) {
        String str = String.valueOf(((EditText) view).getText());
        // Empty input puts the current value's text back.
        if (str.length() == 0) {
            updateView();
            return;
        }
        int value = -1;
        if (mDisplayedValues != null) {
            for (int i = 0; i < mDisplayedValues.length; i++) {
                // Takes the first displayed value that starts with the typed text, ignoring case.
                if (mDisplayedValues[i].toLowerCase().startsWith(str.toLowerCase())) {
                    value = mStart + i;
                    break;
                }
            }
        } else {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                value = -1;
            }
        }
        // Values outside the range, and unparsable text, restore the shown value instead of
        // changing it.
        if (value >= mStart && value <= mEnd) {
            changeCurrent(value);
        } else {
            updateView();
        }
    }
}
