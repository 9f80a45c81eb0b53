// Stand-in for the host shell's client of the config server: it keeps each requested list type
// so that the request can be seen; nothing is fetched.
package com.tencent.tbs.common.baseinfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonConfigListMangager {
    private static final CommonConfigListMangager INSTANCE = new CommonConfigListMangager();
    private final List<Integer> requestedTypes = new CopyOnWriteArrayList<>();

    public static CommonConfigListMangager getInstance() {
        return INSTANCE;
    }

    public void requestCommonConfigList(boolean force, int listType, String extra) {
        requestedTypes.add(listType);
    }

    public List<Integer> getRequestedTypes() {
        return requestedTypes;
    }
}
