/*
 * Byte helpers. One reads an input stream to its end in 64 KiB chunks into a growing buffer and
 * returns all the bytes. The other writes a byte array to a file and reports whether it succeeded.
 */
package com.priralio.smarttag.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * ByteUtil
 */
public class BytesUtil {

    private static final String TAG = "Utility";

    // download buffer size : 1024 * 64
    private static final int DOWNLOAD_BUFFER_SIZE = 65536;

    /**
     * Download input stream.
     * 
     * @param in the in
     * @return the byte[]
     */
    public static byte[] downloadStream(InputStream in) {
        try {
            ByteArrayBuffer baf = new ByteArrayBuffer(DOWNLOAD_BUFFER_SIZE);
            byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
            int current = 0;
            do {
                // read returns -1 at end of stream, which ends the loop; each chunk, of any size,
                // is appended as read.
                current = in.read(buffer);
                if (current < 0) {
                    break;
                }

                baf.append(buffer, 0, current);

                try {
                    // A 10 ms pause follows every chunk; an interrupt is printed and reading goes
                    // on.
                    Thread.sleep(10);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (current >= 0);

            return baf.toByteArray();
        }
        catch (IOException e) {

            Log.d(TAG, "cached file not created!!");
        }

        // Null is returned when a read fails, and any bytes read so far are dropped.
        return null;
    }

    /**
     * Write bytes.
     * 
     * @param data the data
     * @param file the file
     * @return true, if successful
     */
    public static boolean writeBytes(byte[] data, File file) {

        boolean result = false;

        // The stream is closed even when write throws.
        try (FileOutputStream fout = new FileOutputStream(file)) {
            fout.write(data);
            fout.close();
            result = true;
        }
        catch (FileNotFoundException e) {

            Log.d(TAG, "FileNotFoundException!!" + e.getLocalizedMessage());
        }
        catch (IOException e) {

            Log.d(TAG, "IOException!!" + e.getLocalizedMessage());
        }
        catch (Exception e) {

            Log.d(TAG, "Exception!!" + e.getLocalizedMessage());
        }

        return result;
    }
}
