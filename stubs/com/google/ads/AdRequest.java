// Stand-in for the old Google AdMob SDK's ad request, which no registry serves; it holds nothing.
package com.google.ads;

public class AdRequest {
}
