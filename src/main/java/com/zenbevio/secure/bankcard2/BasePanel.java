/*
 * Base for the card panels: it holds the activity and acts as a ResponseHandler whose callbacks do
 * nothing until a subclass overrides them. startRequest sends a request through the activity with
 * this panel as its handler. parseResponse turns the response text into JSON.
 */
package com.zenbevio.secure.bankcard2;

import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.network.ResponseHandler;
import com.zenbevio.secure.util.JsonUtil;

import org.json.JSONObject;

public class BasePanel implements ResponseHandler {
    
    BaseActivity activity;
    
    public BasePanel(BaseActivity activity) {
        this.activity = activity;
    }

    public void clearInputs() {
    }
    
    @Override
    public void onSuccess(JSONObject jsonObject) {
    }

    @Override
    public void onFailure(JSONObject jsonObject) {
    }
    
    @Override
    public void onSpecialCode(JSONObject jsonObject) {
    }
    
    public void startRequest(JSONObject request, String message) {
        activity.sendRequest(request, message, this);
    }

    @Override
    public JSONObject parseResponse(String responseString) {
        JSONObject json = null;
        // A null response yields null without any parsing.
        if (responseString != null) {
            json = JsonUtil.parse(responseString);
        }
        return json;
    }
}
