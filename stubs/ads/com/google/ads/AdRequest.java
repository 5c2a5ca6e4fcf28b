// Stand-in for the ad SDK's request: an empty value that AdView.loadAd takes.
package com.google.ads;

public class AdRequest {
}
