// Stand-in for the host shell's GUIDFactory: this device's GUID, 32 hex digits made once.
package com.tencent.tbs.common.baseinfo;

import java.util.UUID;

public class GUIDFactory {
    private static final GUIDFactory INSTANCE = new GUIDFactory();
    private final String guid = UUID.randomUUID().toString().replace("-", "");

    public static GUIDFactory getInstance() {
        return INSTANCE;
    }

    public String getStrGuid() {
        return guid;
    }
}
