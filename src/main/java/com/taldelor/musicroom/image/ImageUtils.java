package com.taldelor.musicroom.image;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ImageUtils {

    private static final String JPG_EXT = "jpg";
    private static final String JPEG_EXT = "jpeg";
    private static final String PNG_EXT = "png";
    private static final String WEBP_EXT = "webp";
    private static final String GIF_EXT = "gif";

    private static List<String> supportedExtensions = new ArrayList<>();

    static {
        supportedExtensions.add(JPG_EXT);
        supportedExtensions.add(JPEG_EXT);
        supportedExtensions.add(PNG_EXT);
        supportedExtensions.add(WEBP_EXT);
        supportedExtensions.add(GIF_EXT);
    }


    /**
     * 检测图片的扩展名
     *
     * @param imagePath 图片的完整路径
     * @return 是否为能识别的图片
     */
    static boolean isSupportedImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }

        // With no dot, lastIndexOf gives -1, so the whole path becomes the extension. The match
        // ignores case.
        String imageExtension = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
        return supportedExtensions.contains(imageExtension.toLowerCase());

    }

    static boolean isJpeg(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }

        // With no dot the whole path is checked. contains() matches anywhere in the suffix, so
        // "jpeg" passes both checks.
        String imageExtension = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
        imageExtension = imageExtension.toLowerCase();
        if (imageExtension.contains(JPG_EXT) || imageExtension.contains(JPEG_EXT)) {
            return true;
        }

        return false;
    }

    static String getExtension(String imagePath) {
        if (TextUtils.isEmpty(imagePath) || imagePath.lastIndexOf(".") < 0) {
            // A null or empty path, or one with no dot, falls back to ".jpg". Otherwise the result
            // includes the dot.
            return ".jpg";
        }

        return imagePath.substring(imagePath.lastIndexOf("."), imagePath.length());
    }

    /**
     * 检测压缩后的图片是否满足阀值
     *
     * @param threshold 图片的大小阀值
     * @param path      压缩后的图片文件地址
     * @return 是否满足阀值
     */
    static boolean isOverSizeLimit(int threshold, String path) {
        // A threshold of zero or less always returns true. A missing file returns false.
        if (threshold > 0) {
            File compressFile = new File(path);
            if (!compressFile.exists()) {
                return false;
            }

            // The threshold is in KB: shifting by 10 multiplies by 1024, so 100 gives 102400
            // bytes.
            if (compressFile.length() <= threshold << 10) {
                return false;
            }
        }

        return true;
    }
}
