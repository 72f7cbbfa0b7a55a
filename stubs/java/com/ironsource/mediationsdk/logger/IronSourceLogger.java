// Stand-in for ironSource's IronSourceLogger (com.ironsource.mediationsdk.logger): the tag of a log
// line.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {

    public enum IronSourceTag {
        API
    }
}
