/*
 * Version-check record for one build output: names, enabled flag, file path, type, version code
 * and name, and an untyped splits list.
 */
package com.taldelor.musicroom.bean;

import java.util.List;

/**
 * 版本检查的实体类
 */
public class UpgradeBean {

    public String baseName;
    public boolean enabled;
    public String fullName;
    public String outputFile;
    public String path;
    public List<?> splits;
    public String type;
    public int versionCode;
    public String versionName;

}
