/*
 * Shows a styled dialog holding an LLDatePicker set to the given date, with the month counted from
 * 0. The first button passes the picker and listener to DateSetClickListener, the second dismisses
 * the dialog, and the shown dialog is returned to the caller.
 */
package com.zenbevio.secure.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbevio.secure.R;

/**
 * 日期选择对话框（确定/取消）
 */
public class LLDatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(LLDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public static Dialog show(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        Dialog dialog = new Dialog(context, R.style.ll_stand_date_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.ll_stand_date_picker_dialog, null);
        dialog.setContentView(view);
        LLDatePicker picker = (LLDatePicker) view.findViewById(R.id.ll_stand_datePicker);
        picker.init(year, monthOfYear, dayOfMonth, null);
        view.findViewById(R.id.ll_stand_button1).setOnClickListener(new DateSetClickListener(picker, listener));
        view.findViewById(R.id.ll_stand_button2).setOnClickListener(new DialogDismissListener(dialog));
        dialog.show();
        return dialog;
    }
}
