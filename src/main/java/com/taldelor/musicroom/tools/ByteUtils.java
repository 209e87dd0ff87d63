/*
 * Joins a list of byte arrays into one array in list order, sized by the sum of their lengths; for
 * example, [1,2] and [3] give [1,2,3].
 */
package com.taldelor.musicroom.tools;

import java.util.List;

/**
 * 字节操作
 */
public class ByteUtils {

    public static byte []concat(List<byte[] >buffer){
        int totalLength =0;
        for (int i = 0; i < buffer.size(); i++) {
            totalLength+=buffer.get(i).length;
        }
        byte []result =new byte[totalLength];
        int start =0;
        for (int i = 0; i < buffer.size(); i++) {
            // Only empty arrays can remain once start reaches the total.
            if(start>=totalLength){
                continue;
            }
            byte []source =buffer.get(i);
            System.arraycopy(source,0,result,start,source.length);
            start+=source.length;
        }
        return result;
    }
}
