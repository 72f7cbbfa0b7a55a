// Stand-in for ironSource's LogListener (com.ironsource.mediationsdk.logger).
package com.ironsource.mediationsdk.logger;

public interface LogListener {

    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
