// Stand-in for Facebook Audience Network's Ad (com.facebook.ads): the type every ad answers as.
package com.facebook.ads;

public interface Ad {
}
