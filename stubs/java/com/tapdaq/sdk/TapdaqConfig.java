// Stand-in for Tapdaq's TapdaqConfig (com.tapdaq.sdk): the SDK's settings; the app sets none.
package com.tapdaq.sdk;

public class TapdaqConfig {
}
