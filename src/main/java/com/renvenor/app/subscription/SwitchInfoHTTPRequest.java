/*
 * Fetches the switch configuration with a GET request and handles the reply in onPostExecute. A
 * reply that is not an error and not null is parsed into a SwitchDetail and saved as server info,
 * and then RegisterService is started, so registration runs after the new server data is stored.
 * The switch-update-available flag is cleared after any non-null reply, even one that fails to
 * parse. An error or a null reply is only logged and leaves the flag as it was.
 */
package com.renvenor.app.subscription;

import android.content.Context;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPGetTask;
import com.renvenor.app.webtask.JSONReader;

import org.json.JSONException;

public class SwitchInfoHTTPRequest implements HTTPGetTask.HttpGetCallback
{
    private static final String TAG = "SwitchInfoHTTPRequest";
    Context context;

    public SwitchInfoHTTPRequest(Context context)
    {
        this.context = context;
    }

    public void getSwitchInfo()
    {
        try
        {
            // Runs asynchronously, and the reply arrives later in onPostExecute on this same
            // object. An exception thrown while starting the task is only logged, so no callback
            // follows.
            HTTPGetTask.executeTask(this.context, this, null, APIConstants.API_SWITCH_CONFIG);
        }
        catch (Exception e) {
            Logger.logError(5, TAG, "Exception message:" + e.getMessage());
            e.printStackTrace();
        }
    }
    @Override
    public void onPostExecute(boolean isError,String result)
    {
        Logger.logDebug(5, TAG, "result:" + result);
        if(isError)
        {
            Logger.logDebug(5, TAG, context.getString(R.string.connection_error_message));
        }
        else if(result != null){
            try {

                SwitchDetail switchDetail = JSONReader.getSwitchInfo(result);
                AppSharedPreferences.saveServerInfo(context, switchDetail);
                RegisterService.startService(context, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppSharedPreferences.saveSwitchInfoUpadeAvailable(context,false);
        }
        else{
            Logger.logDebug(5, TAG, "There was a problem. Please try again.");
        }
    }
}
