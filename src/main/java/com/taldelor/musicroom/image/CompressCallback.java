package com.taldelor.musicroom.image;

import java.io.File;

/**
 * onSuccess receives the written output file, and onError receives the failure.
 */
public interface CompressCallback {

    /**
     * 开始压缩
     */
    void onStart();

    /**
     * 压缩成功
     * @param compressed 压缩后的图片文件
     */
    void onSuccess(File compressed);

    /**
     * 压缩失败
     * @param e 压缩失败的异常
     */
    void onError(Throwable e);
}
