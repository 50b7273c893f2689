/*
 * Builds and shows a dialog listing banks, with tabs for debit and credit cards. The constructor
 * wires the list, the cancel button and the tab group to listener classes that receive this
 * object. It then selects the starting tab and marks bankCode as selected.
 */
package com.zenbevio.secure.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zenbevio.secure.R;
import com.zenbevio.secure.bankcard.BankItemAdapter;
import com.zenbevio.secure.domain.BankCardCacheManager;
import com.zenbevio.secure.domain.BankCardItem;

import java.util.List;

/**
 * 选择支付银行的弹出列表，借记卡/信用卡两页
 */
public class LLBankListDailog {

    public interface BankCardSelectListener {
        void onSelect(BankCardItem item);
    }

    BankCardSelectListener mListener;
    BankItemAdapter bankadapter;
    Dialog banklistDialog;
    List bank_list;
    ListView bankListView;

    public LLBankListDailog(Context context, String bankCode, String cardType, BankCardSelectListener listener) {
        mListener = listener;
        banklistDialog = new Dialog(context, R.style.ll_stand_accredit_popupwindow_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.ll_stand_bank_list_popview, null);
        banklistDialog.setContentView(view);
        bankListView = (ListView) view.findViewById(R.id.ll_bank_list_view);
        bankListView.setOnItemClickListener(new BankListItemClickListener(this));
        view.findViewById(R.id.ll_button_cancel).setOnClickListener(new BankConfirmClickListener(this, bankCode));
        RadioGroup tabs = (RadioGroup) view.findViewById(R.id.ll_card_tab_rg);
        tabs.setOnCheckedChangeListener(new BankTypeCheckListener(this, BankCardCacheManager.get(context), context));
        // cardType "1" opens the credit tab, and anything else, null included, opens the debit
        // tab. Checking a tab fires the tab listener set just above.
        tabs.check("1".equals(cardType) ? R.id.ll_credit_card_rbtn : R.id.ll_debit_card_rbtn);
        // Needs bankadapter to be non-null at this point; the selection is set after the initial
        // tab check.
        bankadapter.setSelectedCode(bankCode);
    }

    public void show() {
        banklistDialog.show();
    }
}
