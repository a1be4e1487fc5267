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

    /**
     * Finds the entry's local header through the central directory (local headers may leave the
     * sizes to a data descriptor), and skips that header, as the zip format lays it out.
     */
    private long dataOffset(ZipEntry entry) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "r")) {
            byte[] tail = new byte[(int) Math.min(raf.length(), 22 + 0xffff)];
            raf.seek(raf.length() - tail.length);
            raf.readFully(tail);
            int end = tail.length - 22;
            while (end >= 0 && le32(tail, end) != 0x06054b50) {
                end--;
            }
            if (end < 0) {
                throw new IOException("no central directory: " + mFile);
            }
            long pos = le32(tail, end + 16) & 0xffffffffL;
            byte[] header = new byte[46];
            for (int n = le16(tail, end + 10); n > 0; n--) {
                raf.seek(pos);
                raf.readFully(header);
                byte[] name = new byte[le16(header, 28)];
                raf.readFully(name);
                if (new String(name, "UTF-8").equals(entry.getName())) {
                    long local = le32(header, 42) & 0xffffffffL;
                    raf.seek(local);
                    raf.readFully(header, 0, 30);
                    return local + 30 + le16(header, 26) + le16(header, 28);
                }
                pos += 46 + name.length + le16(header, 30) + le16(header, 32);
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
