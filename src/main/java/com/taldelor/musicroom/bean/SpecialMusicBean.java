/*
 * A named music group with rules text and a list of song classifications, each with an id, type,
 * name, image, count and parent id.
 */
package com.taldelor.musicroom.bean;

import java.util.List;

/**
 * music bean
 */
public class SpecialMusicBean {

    public int id;
    public String name;
    public String rules;
    public List<SongClassify> songClassifies;

    public static class SongClassify {

        public int id;
        public int type;
        public String name;
        public String img;
        public int count;
        public int parentId;
    }
}
