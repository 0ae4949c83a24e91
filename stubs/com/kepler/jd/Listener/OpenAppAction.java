/*
 * Stand-in for the JD Kepler SDK, which no registry here serves: the answer of openAppWebViewPage.
 */
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status, String url);
}
