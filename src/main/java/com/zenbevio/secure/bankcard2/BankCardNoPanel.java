/*
 * Collects a bank card number, checks it locally, then asks the server which bank and card type it
 * belongs to. CardNoWatcher keeps cardNo in step with the field and enables the next button. A
 * click on that button sends a card-number check through BasePanel.startRequest, and the reply
 * arrives in onSuccess or onFailure. Both outcomes that continue the flow post message code 1 to
 * the handler. That message carries a BankCardSelection holding the looked-up cache item, or null,
 * and the card number without spaces.
 */
package com.zenbevio.secure.bankcard2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCardCacheManager;
import com.zenbevio.secure.domain.BankCardItem;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.LLKeyboardInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardNoPanel extends BasePanel implements View.OnClickListener {
    final Button nextButton;
    final LLKeyboardInputEditText cardNoInput;
    private final Handler handler;
    private final Context context;
    BankCardCacheManager cardCacheManager;
    /**
     * Card number with spaces removed, rewritten by CardNoWatcher on every edit.
     */
    String cardNo;
    
    
    public BankCardNoPanel(BaseActivity activity, int viewId, Handler handler) {
        super(activity);
        View view = activity.findViewById(viewId);
        this.context = activity;
        this.handler = handler;

        cardNoInput = (LLKeyboardInputEditText) view.findViewById(R.id.ll_stand_bankcardno);
        nextButton = (Button) view.findViewById(R.id.ll_stand_btn_next);
        nextButton.setOnClickListener(this);
        cardCacheManager=BankCardCacheManager.get(context.getApplicationContext());
        
        bindInput();
    }
    
    private void bindInput() {
        cardNoInput.addTextChangedListener(new CardNoWatcher(this));
    }
    
    @Override
    public void clearInputs() {
        cardNoInput.setText("");
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        if (jsonObject != null ) {
            String bankcode = JsonUtil.getString(jsonObject, "bankcode");
            String cardType = JsonUtil.getString(jsonObject, "cardtype");

            BankCardItem cardItem = null;
            
            cardItem = cardCacheManager.queryBankCardItem(bankcode, cardType);
            
            // The card number is re-read from the field with spaces stripped rather than taken
            // from cardNo.
            handler.obtainMessage(1, new BankCardSelection( cardItem, cardNoInput.getText().toString().replaceAll(" ", "") )).sendToTarget();
        }
    }
    
    @Override
    public void onFailure(JSONObject jsonObject) {
        if ( jsonObject != null ) {
            String retCode = JsonUtil.getString(jsonObject, "ret_code");
            // This return code is not reported as an error: the flow continues as on success but
            // with a null bank item.
            if ("601502".equals(retCode)) {
                handler.obtainMessage(1, new BankCardSelection( null, cardNoInput.getText().toString().replaceAll(" ", "") )).sendToTarget();
            } else {
                // Any other failure only shows the server's message, and shows nothing when that
                // message is empty.
                String error = JsonUtil.getString(jsonObject, "ret_msg");
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Drops the first digit and tests whether the rest is one repeated digit. For example
            // "6222 2222 2222 2222" becomes "222222222222222", matches, and is rejected with no
            // request sent.
            String nextN = cardNoInput.getText().toString().substring(1).replaceAll(" ", "");
            boolean flag = nextN.matches("(\\d)(\\1)+");
            if (flag) {
                cardNoInput.setError("请输入有效的银行卡号!");
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("transcode", TransCode.TRANS_CARDNO_CHECK.code);
                    json.put("cardno", cardNoInput.getText().toString().replaceAll(" ", ""));
                } catch (JSONException e) {
                    // If the request cannot be built, the click is ignored with no message.
                    return;
                }
                
                startRequest(json, "获取银行卡信息");
            }
        }
    }
    
}
