/*
 * Stand-in for the JD Kepler SDK, which no registry here serves: extra parameters of a page
 * opening, none of which the app sets.
 */
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
