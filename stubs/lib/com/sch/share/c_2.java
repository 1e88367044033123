/*
 * Stand-in for the multi-image WeChat share helper (package com.sch.share), known here only by
 * the obfuscated name the app calls, which no registry here serves. It hands the files to the
 * platform's share sheet: an ACTION_SEND_MULTIPLE intent with content URIs from the app's
 * FileProvider (authority <package>.fileProvider), readable by the receiving app.
 */
package com.sch.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class c_2 {

    public static void a(Activity activity, File[] files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("image/*");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
