/* Stand-in for the Apero ad library's ApAdValue (com.ads.control, not served): an ad's paid revenue, never reported here. */
package com.ads.control.ads.wrapper;

public class ApAdValue {
}
