// Stand-in for the host shell's device-id service: each id is made once and kept.
package com.tencent.tbs.common.baseinfo;

import java.util.UUID;

public class TuringDID {
    private static final TuringDID INSTANCE = new TuringDID();
    private final String oaid = UUID.randomUUID().toString();
    private final String taid = UUID.randomUUID().toString();

    public static TuringDID getInstance() {
        return INSTANCE;
    }

    public String getOAID() {
        return oaid;
    }

    public String getTAID() {
        return taid;
    }
}
