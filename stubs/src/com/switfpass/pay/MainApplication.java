// Stand-in for the SwiftPass pay SDK's MainApplication: its trade-type constants (the SDK's own values are not
// known here; this one only has to be distinct).
package com.switfpass.pay;

public final class MainApplication {

    public static final String PAY_NEW_ZFB_WAP = "PAY_NEW_ZFB_WAP";

    private MainApplication() {
    }
}
