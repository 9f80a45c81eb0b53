// Stand-in for the host shell's FileUtils.
package com.tencent.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static File getSDcardDir(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    public static void forceMkdir(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
