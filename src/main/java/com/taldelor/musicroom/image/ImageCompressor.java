/*
 * Shrinks an image file into a JPEG on disk. compress runs the work on a new thread. There the
 * constructor reads only the bounds, plus EXIF for jpg/jpeg paths. compressToFile then picks a
 * sample size from those bounds, decodes, rotates by the EXIF orientation, encodes at quality 60
 * and writes outputFile. Success and failure reach the callback through the main handler, after
 * onStart has already run on the calling thread.
 */
package com.taldelor.musicroom.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.taldelor.util.ThreadUtils;

/**
 * 图片压缩处理类
 */

public class ImageCompressor {
    /**
     * 需要处理和压缩的图片的地址
     */
    private String sourcePath;

    /**
     * 压缩后的图片地址
     */
    private File outputFile;

    /**
     * 图片的实际宽度, 这里的实际宽度是去除 exif 中 Orientation 标识对图片宽高的影响。
     */
    private int width;

    /**
     * 图片的实际高度, 这里的实际高度是去除 exif 中 Orientation 标识对图片宽高的影响。
     */
    private int height;

    /**
     * 图片的exif信息
     */
    private ExifInterface exif;

    ImageCompressor(String sourcePath, File outputFile) throws IOException {
        if (ImageUtils.isJpeg(sourcePath)) {
            exif = new ExifInterface(sourcePath);
        }

        this.outputFile = outputFile;
        this.sourcePath = sourcePath;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels and fills just outWidth and outHeight.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(sourcePath, options);
        width = options.outWidth;
        height = options.outHeight;
    }


    /**
     * 计算图片的采样率
     *
     * @return 图片的采样率
     */
    private int calculateSampleSize() {
        // Rounds odd dimensions up to even and stores them back in the fields, so a second call
        // gives the same result.
        width = (width % 2) == 1 ? width + 1 : width;
        height = (height % 2) == 1 ? height + 1 : height;

        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);

        // Example: 3000x4000 gives a rate of 0.75 and a longSide of 4000, so the sample size is 2.
        float rate = (float) shortSide / (float) longSide;
        if (rate <= 1 && rate > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide >= 1664 && longSide < 4990) {
                return 2;
            } else if (longSide > 4990 && longSide < 10240) {
                return 4;
            } else {
                // Reached for long sides of 10240 and up, and for exactly 4990, which gives 4990 /
                // 1280 = 3.
                int sample = longSide / 1280;
                return sample == 0 ? 1 : sample;
            }
        } else if (rate <= 0.5625 && rate > 0.5) {
            // Example: 1000x1800 has a rate of about 0.556, so the sample size is 1800 / 1280 = 1.
            int sample = longSide / 1280;
            return sample == 0 ? 1 : sample;
        } else {
            // For narrow images. Example: 500x4000 has a rate of 0.125, so the sample size is
            // ceil(4000 / 10240) = 1.
            return (int) Math.ceil(longSide / (1280.0 / rate));
        }
    }

    /**
     * 根据 EXIF 信息来纠正压缩图片的方向
     *
     * @return 返回经 EXIF 信息纠正后的 Bitmap
     */
    private Bitmap rotateByExif(Bitmap bitmap) {
        if (exif == null) {
            return bitmap;
        }

        // Orientation values other than 90, 180 and 270 leave rotate at 0, and a bitmap is still
        // produced through createBitmap.
        Matrix matrix = new Matrix();
        int rotate = 0;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Compresses sourcePath into outputFile on a worker thread; the callback hears of it on the
     * main thread.
     */
    public static void compress(final String sourcePath, final File outputFile, final CompressCallback callback) {
        callback.onStart();
        new Thread(() -> {
            try {
                final File compressed = new ImageCompressor(sourcePath, outputFile).compressToFile();
                ThreadUtils.getMainHandler().post(() -> callback.onSuccess(compressed));
            } catch (final Throwable e) {
                ThreadUtils.getMainHandler().post(() -> callback.onError(e));
            }
        }).start();
    }

    File compressToFile() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize();

        Bitmap tagBitmap = BitmapFactory.decodeFile(sourcePath, options);
        // decodeFile returns null for unreadable or non-image files; this turns that into an
        // IOException for the callback.
        if (tagBitmap == null) {
            throw new IOException("Cannot decode " + sourcePath);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        tagBitmap = rotateByExif(tagBitmap);
        // Always encodes JPEG at quality 60, whatever the source format or the extension of
        // outputFile.
        tagBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        tagBitmap.recycle();

        // The whole encoded image is buffered in memory first and then written in one go, creating
        // or truncating the file.
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            fos.write(stream.toByteArray());
            fos.flush();
        }
        stream.close();

        return outputFile;
    }
}
