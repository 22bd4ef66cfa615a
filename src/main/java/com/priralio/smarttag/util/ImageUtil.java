/*
 * Bitmap helpers. One decodes a byte array to an exact thumbnail size by subsampling, scaling and
 * centre-cropping. Others decode bytes or a file unchanged, or compress a bitmap into a file.
 * Caught failures come back as a null bitmap or a false result, with the cause logged or printed.
 */
package com.priralio.smarttag.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private static final String TAG = "ImageUtil";
    /**
     * Decode bytes.
     *  Thumbnail 이미지와 같이 원하는 사이즈로 디코딩하는 경우에 대한 메소드이다.
     * 
     * @param data the data
     * @param width the width
     * @param height the height
     * @return the bitmap
     */
    public static Bitmap decodeBytes(byte[] data, int width, int height) {
        Bitmap bitmap = null;

        try {

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, with no pixels allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bais, null, options);

            bais.close();

            // The image is returned unchanged, never enlarged, only when both requested sides
            // exceed the source; if just one side exceeds, scaling below still runs.
            if ((width > options.outWidth) && (height > options.outHeight)) {
                return decodeUnchanged(data);
            }

            // calculate scaling factor
            float scaleH = (float) options.outWidth / (float) width;
            float scaleV = (float) options.outHeight / (float) height;
            float scale;

            // The smaller ratio is used so the scaled image covers the whole target on both sides
            // before cropping.
            scale = (scaleH < scaleV) ? scaleH : scaleV;

            int N = 1;

            // N doubles until it reaches scale and is then halved, giving the largest power of two
            // below scale. For a scale of 1 or less, N ends at 0, which BitmapFactory treats as 1.
            while (N < scale) {
                N *= 2;
            }

            N /= 2;

            // decode bitmap
            bais = new ByteArrayInputStream(data);

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = N;

            Bitmap bm = BitmapFactory.decodeStream(bais, null, opt);

            if (bm == null) {

                return null;
            }

            bais.close();
            bais = null;

            // Example: a 400x300 source with a 100x100 target gives scaleH 4, scaleV 3, scale 3
            // and N 2, so the decode is 200x150. The else branch then pins h to 100 and sets w to
            // 100*200/150 = 133, keeping the aspect ratio with at least 1 pixel.
            int w = 0;
            int h = 0;

            // calculate scaled image's size
            if (scaleH < scaleV) {
                w = width;
                h = (width * opt.outHeight) / opt.outWidth;
                if (h < 1) {
                    h = 1;
                }
            }
            else {
                h = height;
                w = (height * opt.outWidth) / opt.outHeight;
                if (w < 1) {
                    w = 1;
                }
            }

            // scale image
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, w, h, true);

            if (scaledBitmap == null) {

                return null;
            }

            // createScaledBitmap hands back bm itself when the size already matches.
            if (scaledBitmap != bm) bm.recycle();
            bm = null;

            // crop image
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // The canvas draws into a new RGB_565 bitmap of exactly the requested size, which has
            // no alpha channel.
            Canvas canvas = new Canvas(bitmap);

            int startX = 0;
            int startY = 0;

            // The longer side is centred. In the example, scale equals scaleV, so startX is (133 -
            // 100) / 2 = 16 and the source rectangle spans x 16 to 116.
            if (scale < scaleV) {
                startY = (h - height) / 2;
            }
            else {
                startX = (w - width) / 2;
            }

            Rect srcRect = new Rect(startX, startY, startX + width, startY + height);
            Rect destRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(scaledBitmap, srcRect, destRect, null);

            // The scaled copy is recycled once drawn; only the cropped bitmap is returned.
            scaledBitmap.recycle();
            scaledBitmap = null;

            return bitmap;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
           
            // Running out of memory is logged and null is returned.
            Log.d(TAG, "OutOfMemoryError");
        }

        return null;
    }

    /**
     * Decode unchanged.
     * 
     * @param data the data
     * @return the bitmap
     */
    public static Bitmap decodeUnchanged(byte[] data) {
        Bitmap bm = null;

        try {

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            // BitmapFactory yields null for data it cannot decode, so null can come back without
            // any exception.
            bm = BitmapFactory.decodeStream(bais);

            bais.close();
            bais = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            bm = null;
        }
        return bm;
    }

    /**
     * Decode.
     *  원본 전체를 디코딩할때 사용하는 메소드이다.
     * @param path the path
     * @return the bitmap
     */
    public static Bitmap decode(String path) {

        Bitmap bitmap = null;
        FileInputStream fin = null;
        try {

            fin = new FileInputStream(path);
            // The whole file is decoded at full size. A missing file, another exception or running
            // out of memory leaves null, and the stream is closed in finally.
            bitmap = BitmapFactory.decodeStream(fin);
        }
        catch (FileNotFoundException e) {
        	
            Log.d(TAG, "FileNotFoundException");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
           
            Log.d(TAG, "OutOfMemoryError");
        }
        finally {
            if (fin != null) {
                try {

                    fin.close();
                }
                catch (IOException e) {
                    
                    Log.d(TAG, "IOException - " + path);
                }
            }
            fin = null;
        }

        return bitmap;
    }

    /**
     * Compress.
     *  이미지의 포멧을 변환하여 파일로 저장하는 메소드이다.
     * @param path the path
     * @param bitmap the bitmap
     * @param format the format
     * @param quality the quality
     * @return true, if successful
     */
    public static boolean compress(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {

        boolean result = false;
        FileOutputStream fout = null;

        try {

            fout = new FileOutputStream(path);
            // result carries compress's own return value; it stays false if the file cannot be
            // opened or an exception is thrown.
            result = bitmap.compress(format, quality, fout);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fout != null) {
                try {

                    fout.close();
                }
                catch (IOException e) {
                    
                    Log.d(TAG, "IOException - " + path);
                }
            }
            fout = null;
        }

        return result;
    }
}
