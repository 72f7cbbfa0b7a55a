/*
 * Forwards each IronSource log message to the app Logger at warning level, using the IronSource
 * tag's enum name as the log tag and appending the integer argument.
 */
package com.renvenor.app.earnfreecredit;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.renvenor.app.Utility.Logger;

public class AppLogListener implements LogListener
{
    @Override
    public void onLog(IronSourceLogger.IronSourceTag tag, String message, int i)
    {
        Logger.logDebug(Log.WARN,tag.name(),"s:" + message + " || i:" + i);
    }
}
