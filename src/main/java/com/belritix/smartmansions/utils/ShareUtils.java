package com.belritix.smartmansions.utils;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the share intents of the app.
 */
public class ShareUtils {
    private final Application mApplication;

    public ShareUtils(Application application) {
        mApplication = application;
    }

    // mail intent to the address with the subject and text filled in
    public Intent sendEmail(String mailTo, String text, String subject) {
        FileLog.d("ShareUtils", "sendEmail from " + mApplication.getPackageName() + " to " + mailTo);
        // ACTION_SENDTO with a mailto: URI lets only apps that handle the mail scheme answer the
        // intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo));
        // EXTRA_EMAIL takes an array of addresses, so the one recipient is wrapped.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
