// Stand-in for the Kepler (JD) SDK: the answer to openAppWebViewPage; status 3 means the JD app is not there.
package com.kepler.jd.Listener;

public interface OpenAppAction {

    void onStatus(int status, String url);
}
