package com.taldelor.musicroom;

/**
 * View ids used by the screens, mirroring {@link R.id}.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Id {
        private Id() {
        }

        public static final int bot_region_list1 = R.id.bot_region_list1;
        public static final int contacts_back = R.id.contacts_back;
        public static final int contacts_tab = R.id.contacts_tab;
        public static final int contacts_title = R.id.contacts_title;
        public static final int contacts_vp = R.id.contacts_vp;
        public static final int container_back = R.id.container_back;
        public static final int edit_input = R.id.edit_input;
        public static final int home_bot = R.id.home_bot;
        public static final int home_good_voice = R.id.home_good_voice;
        public static final int home_vp = R.id.home_vp;
        public static final int ins_login_progress = R.id.ins_login_progress;
        public static final int ins_login_web = R.id.ins_login_web;
        public static final int item_rank_today_icon = R.id.item_rank_today_icon;
        public static final int item_rank_today_name = R.id.item_rank_today_name;
        public static final int item_rank_today_score = R.id.item_rank_today_score;
        public static final int lead_rank_list = R.id.lead_rank_list;
        public static final int lead_search_cancel = R.id.lead_search_cancel;
        public static final int lead_search_edit = R.id.lead_search_edit;
        public static final int lead_search_list = R.id.lead_search_list;
        public static final int login_ph_back = R.id.login_ph_back;
        public static final int login_ph_btn = R.id.login_ph_btn;
        public static final int login_ph_country = R.id.login_ph_country;
        public static final int login_ph_country_fl = R.id.login_ph_country_fl;
        public static final int login_ph_edit = R.id.login_ph_edit;
        public static final int login_ph_pre = R.id.login_ph_pre;
        public static final int me_avatar = R.id.me_avatar;
        public static final int me_edit_profile = R.id.me_edit_profile;
        public static final int me_my_lead = R.id.me_my_lead;
        public static final int me_name = R.id.me_name;
        public static final int me_siv_credit = R.id.me_siv_credit;
        public static final int me_siv_setting = R.id.me_siv_setting;
        public static final int message_contacts = R.id.message_contacts;
        public static final int message_recycler = R.id.message_recycler;
        public static final int message_refresh = R.id.message_refresh;
        public static final int my_credit_back = R.id.my_credit_back;
        public static final int my_credit_tv1 = R.id.my_credit_tv1;
        public static final int my_credit_tv2 = R.id.my_credit_tv2;
        public static final int single_song_back = R.id.single_song_back;
        public static final int single_song_tab = R.id.single_song_tab;
        public static final int single_song_vp = R.id.single_song_vp;
        public static final int today_rank_list = R.id.today_rank_list;
        public static final int upload_lyric_btn = R.id.upload_lyric_btn;
        public static final int upload_lyric_edt_lyric1 = R.id.upload_lyric_edt_lyric1;
        public static final int upload_lyric_edt_lyric2 = R.id.upload_lyric_edt_lyric2;
        public static final int upload_lyric_edt_singer_name = R.id.upload_lyric_edt_singer_name;
        public static final int upload_lyric_edt_song_name = R.id.upload_lyric_edt_song_name;
    }
}
