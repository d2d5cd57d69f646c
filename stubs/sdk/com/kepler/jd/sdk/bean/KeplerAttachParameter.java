// Stand-in for the Kepler (JD) SDK: extra parameters of a page; none are used here.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
