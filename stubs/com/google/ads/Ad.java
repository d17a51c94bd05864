// Stand-in for the AdMob SDK's Ad: the type the listener callbacks name.
package com.google.ads;

public interface Ad {
}
