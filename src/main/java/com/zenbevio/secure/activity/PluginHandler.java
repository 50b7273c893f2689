/*
 * Coordinates plugin start-up. Code 1 relays SMS text to the receiver, 4 starts payment init, 2 or
 * 3 mark finished, and 5 or 6 store a success or failure result. The response handler runs only
 * once both finished and a stored result are present, whichever of the two arrives second.
 */
package com.zenbevio.secure.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class PluginHandler extends Handler
{
    /**
     * Once set, this stays true; nothing here resets it.
     */
    private boolean finished = false;
    
    private JSONObject result = null;
    
    /**
     * This is cleared when the result is dispatched, so each stored result is handled once.
     */
    private boolean hasResult = false;
    
    private boolean isSuccess = false;
    
    private boolean isFailed = false;
    
    final Plugin plugin;
    
    PluginHandler(Plugin plugin)
    {
        this.plugin = plugin;
    }
    
    public void handleMessage(Message message)
    {
        
        switch (message.what)
        {
            case 1:
                String smsMsg = (String) message.obj;
                plugin.smsReceiver.handleSms(plugin, smsMsg, plugin.handler);
                break;
            
            case 2:
                finished = true;
                break;
            
            case 3:
                finished = true;
                break;
            
            case 4:
                plugin.startPayInit();
                break;
            
            case 5:
                result = (JSONObject) message.obj;
                hasResult = true;
                isSuccess = true;
                break;
            
            case 6:
                result = (JSONObject) message.obj;
                hasResult = true;
                isFailed = true;
                break;
         default:
           break;
        }
        // Both the finish signal and the init result are needed before handling
        if (finished && hasResult)
        {
            // For example, if 5 arrives first it stores the result and waits; a later 2 sets
            // finished, and the success handler then runs with that result.
            JSONObject plugin_result = result;
            hasResult = false;
            // Success is checked before failure when both flags are set.
            if (isSuccess)
            {
                plugin.handleInitResponse(plugin_result);
            }
            else if (isFailed)
            {
                plugin.handleInitFailure(plugin_result);
            }
        }
    }
}
