/*
 * Resolves a URI to a file system path in three cases, checked in order. Document URIs are
 * resolved by authority and document-id prefix, other content URIs through their media DATA
 * column, and file URIs through their path. getDataColumn does the content-resolver query for both
 * media cases.
 */
package com.zalvovan.koongyacm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind a picked image's URI: file URIs, media content URIs and the
 * external-storage and media document URIs. Returns null when there is none.
 */
public class UriParser {
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id splits on ':' into a kind and a rest. "primary:DCIM/a.jpg" gives the
            // external storage root plus "/DCIM/a.jpg", and "image:42" queries the image whose _ID
            // is 42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && "image".equals(split[0])) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) return null;
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Null when the column is absent or the result has no rows; the finally block closes
            // the cursor on every path.
            return (column >= 0 && cursor.moveToFirst()) ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
