package com.weldera.libaudio

import com.taldelor.util.Logger
import com.taldelor.util.MD5
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request

class AudioFileEngine {

    private var okHttpClient = OkHttpClient()
    private var mExecutor : ExecutorService

    init {
        // Ten core threads allow up to ten downloads at once.
        mExecutor= Executors.newScheduledThreadPool(10)
    }

    /**
     * 缓存音源，url是音源的链接地址
     */
    fun saveToCache(url : String){
        // Runs on the pool, so this returns before the file is written, and the blocking execute
        // stays off the caller's thread.
        mExecutor.submit(Runnable {
            Logger.log("CAudioEngine", "开始缓存，url = $url  线程 = ${Thread.currentThread().name}")
            val request = Request.Builder().url(url).get().build()
            // Closing the response also closes its body stream.
            okHttpClient.newCall(request).execute().use { response ->
                val body = response.body()
                // A non-success status or missing body writes nothing.
                if (response.isSuccessful && null != body) {
                    //获取文件流，将音源存入本地中
                    val inputStream = body.byteStream()
                    // Name is the MD5 of url plus ".aac"; has and getFilePath must build the same name
                    // to find this file.
                    val filePath = File(CAudioEngine.getCachePath(), "${getMD5(url)}.aac")
                    // Written under another name and renamed once complete, so has() never finds a
                    // partial file, whether still downloading or broken off.
                    val partPath = File(filePath.path + ".part")
                    if (!partPath.exists()) {
                        partPath.createNewFile()
                    }
                    // Opening without append truncates, and the rename replaces the earlier file,
                    // so a repeat download replaces it.
                    FileOutputStream(partPath).use { fos ->
                        var buffer = ByteArray(1024)
                        var read : Int
                        do {
                            read = inputStream.read(buffer)
                            if (read != -1) {
                                fos.write(buffer, 0 , read)
                            }
                        } while (read != -1)
                    }
                    partPath.renameTo(filePath)
                }
            }
        })
    }

    /**
     * 检查改音源是否已经缓存
     */
    fun has(url : String):Boolean{
        return File(CAudioEngine.getCachePath(), "${MD5.encrypt(url)}.aac").exists()
    }

    /**
     * 获取链接的md5值
     */
    private fun getMD5(url : String) : String{
        return MD5.encrypt(url)
    }

    /**
     * 根据URL，获取本地缓存的音频文件的路径
     */
    fun getFilePath(url: String) : String{
        return "${File(CAudioEngine.getCachePath(), "${MD5.encrypt(url)}.aac").absolutePath}"
    }
}
