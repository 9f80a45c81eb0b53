// Stand-in for the host shell's InstallUtil: hands the package file to the system installer.
package com.tencent.tbs.common.download.qb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class InstallUtil {
    /**
     * Starts the system package installer on the file; extras, when not null, go with the intent.
     */
    public static void startInstall(Context context, File apkFile, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
