package com.elreza.motherrussia.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Keeps downloaded sound files on external storage, each under the last path segment of its URL.
 */
public class FileUtils {

    /**
     * E.g. "http://example.org/sounds/privet.ogg" gives "privet.ogg".
     */
    public static String getFileNameFromUrl(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Downloads the URL into external storage and returns the saved file's canonical path.
     */
    public static String saveFileFromUrl(Context context, String url) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), getFileNameFromUrl(url));
        org.apache.commons.io.FileUtils.copyURLToFile(new URL(url), file);
        return file.getCanonicalPath();
    }
}
