/*
 * Plain data holder for a recognition response. A status block carries a message, a version and a
 * code, and the metadata block carries a UTC timestamp and a list of humming matches. Each match
 * holds a title, a float score, artists, an album name and image, release details and a duration.
 * Field names keep snake_case, so any name-based mapper must see the same keys.
 */
package com.taldelor.musicroom.bean;

import java.util.List;

public class RegnizerBean {

    public MetadataBean metadata;
    public StatusBean status;

    public static class MetadataBean {

        public String timestamp_utc;
        public List<HummingBean> humming;

        public static class HummingBean {

            public String title;
            public float score;
            public ExternalIdsBean external_ids;
            public ExternalMetadataBean external_metadata;
            public List<ArtistsBean> artists;
            public AlbumBean album;
            public String release_date;
            public String label;
            public String acrid;
            public int result_from;
            public String rec_times;
            public int duration_ms;

            /**
             * Both this class and the external metadata class declare no fields, so nothing under
             * them survives a mapping done by field name.
             */
            public static class ExternalIdsBean {
            }

            public static class ExternalMetadataBean {
            }

            public static class ArtistsBean {

                public String name;
            }

            public static class AlbumBean {

                public String name;
                public String image;
            }
        }
    }

    public static class StatusBean {

        public String msg;
        public String version;
        public int code;
    }
}
