// Stand-in for the host shell's TBSResources: the plug-in's resources are the app context's.
package com.tencent.tbs.common.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.ContextHolder;

public class TBSResources {
    public static Resources getResources() {
        return ContextHolder.getAppContext().getResources();
    }

    /**
     * The drawable of that name in the plug-in's resources, or null.
     */
    public static Drawable getDrawable(String name) {
        Context context = ContextHolder.getAppContext();
        int id = getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }
}
