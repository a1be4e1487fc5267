// Stand-in for the APK expansion zip library (not served by any registry): opens an entry that
// is stored uncompressed in a zip as a descriptor over the zip itself.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final File mFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        new ZipFile(mFile).close();
    }

    /** Null when the entry is missing or compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        try (ZipFile zip = new ZipFile(mFile)) {
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry == null || entry.getMethod() != ZipEntry.STORED) {
                return null;
            }
            long offset = dataOffset(entry);
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, offset, entry.getSize());
        } catch (IOException e) {
            return null;
        }
    }

    /** Finds the entry's local header and skips it, as the zip format lays it out. */
    private long dataOffset(ZipEntry entry) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "r")) {
            long pos = 0;
            byte[] header = new byte[30];
            while (pos + 30 <= raf.length()) {
                raf.seek(pos);
                raf.readFully(header);
                if (le32(header, 0) != 0x04034b50) {
                    break;
                }
                int nameLen = le16(header, 26);
                int extraLen = le16(header, 28);
                long compressed = le32(header, 18) & 0xffffffffL;
                byte[] name = new byte[nameLen];
                raf.readFully(name);
                long data = pos + 30 + nameLen + extraLen;
                if (new String(name, "UTF-8").equals(entry.getName())) {
                    return data;
                }
                pos = data + compressed;
            }
        }
        throw new IOException("entry not found: " + entry.getName());
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int i) {
        return le16(b, i) | le16(b, i + 2) << 16;
    }
}
