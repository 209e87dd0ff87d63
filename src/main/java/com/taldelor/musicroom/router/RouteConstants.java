package com.taldelor.musicroom.router;

/**
 * 该类定义了路由跳转规则, 方便重用
 *
 */
public interface RouteConstants {
    //scheme
    String SCHEME = "meetmusic";
    //package name
    String PACKAGE_NAME = "com.taldelor.meetmusic";
    //应用的基准URI
    String BASE_URI = SCHEME + "://" + PACKAGE_NAME;
    /**
     * The trailing slash matters: page names are appended directly after it, so without it HOME
     * would end in "/pagehome".
     */
    String PAGE_BASE_URI = BASE_URI + "/page/";

    // page urls
    interface PageUrls {
        /**
         * 主Activity
         */
        String HOME = PAGE_BASE_URI + "home";
        /**
         * web
         */
        String WEB = PAGE_BASE_URI + "web";
        /**
         * 容器
         */
        String CONTAINER = PAGE_BASE_URI + "container";
        /**
         * 登录界面
         */
        String LOGIN_STREAM = PAGE_BASE_URI + "login_stream";
        /**
         * 闪屏页
         */
        String SPLASH = PAGE_BASE_URI + "splash";
        /**
         * 用户详情
         */
        String USER_DETAIL = PAGE_BASE_URI + "user_detail";
        /**
         * 领唱歌曲创建界面
         */
        String LEAD_SING_CREATE = PAGE_BASE_URI + "lead_sing_create";
        /**
         * 领唱推荐界面
         */
        String LEAD_SING_RECOMMEND = PAGE_BASE_URI + "lead_sing_recommend";
        /**
         * 领唱歌曲搜索界面
         */
        String LEAD_SING_SEARCH = PAGE_BASE_URI + "lead_sing_search";
        /**
         * 领唱歌词片段
         */
        String LEAD_SING_LYRICS_PART = PAGE_BASE_URI + "lead_sing_lyrics_part";
        /**
         * 歌曲排行
         */
        String SING_SONG_RANK = PAGE_BASE_URI + "sing_song_rank";
        /**
         * 设置
         */
        String SETTING = PAGE_BASE_URI + "setting";
        /**
         * 编辑个人资料
         */
        String EDIT_PROFILE = PAGE_BASE_URI + "edit_profile";
        /**
         * 编辑Input
         */
        String EDIT_INPUT = PAGE_BASE_URI + "edit_input";
        /**
         * 通讯录
         */
        String CONTACTS = PAGE_BASE_URI + "contacts";
        /**
         * 举报
         */
        String REPORT = PAGE_BASE_URI + "report";
        /**
         * 排行榜
         */
        String RANK_LIST = PAGE_BASE_URI + "rank_list";
        /**
         * 我的信誉分
         */
        String MY_CREDIT = PAGE_BASE_URI + "my_credit";
        /**
         * 匹配房间
         */
        String ROOM_MATCH = PAGE_BASE_URI + "room_match";
        /**
         * 游戏房间准备阶段
         */
        String ROOM_PREPARE = PAGE_BASE_URI + "room_prepare";
        /**
         * 游戏房间
         */
        String ROOM_GAME = PAGE_BASE_URI + "room_game";
        /**
         * 游戏结算
         */
        String ROOM_SETTLEMENT = PAGE_BASE_URI + "room_settlement";
        /**
         * 房间结算分享
         */
        String ROOM_SETTLEMENT_SHARE = PAGE_BASE_URI + "room_settlement_share";
        /**
         * 引导页
         */
        String GUIDE = PAGE_BASE_URI + "guide";
    }

    /**
     * Holds a bare action name, not a uri; its value equals its constant name.
     */
    interface UploadActions {
        /**
         * 待上传的歌词
         */
        String UPLOAD_LYRICS = "UPLOAD_LYRICS";
    }

    /**
     * Extra key strings; most start with "_key_" followed by the lowercase purpose, but GO_TO and
     * EDIT_ALREADY_TEXT follow other forms, so a reader of an extra must use the exact string.
     */
    interface ExtraKeys {
        String LYRICS_SONG_NAME = "_key_lyrics_song_name";
        String LYRICS_SONG_ARTIST = "_key_lyrics_song_artist";
        String LEAD_CREATE_SONG = "_key_lead_create_song";
        String SINGLE_SONG_SONG = "_key_single_song_song";
        String SINGLE_SONG_COUNT = "_key_single_song_count";
        String SINGLE_SONG_INDEX = "_key_single_song_index";
        String USER_ID = "_key_user_id";
        String GO_TO = "_go_to";
        String REPORT_USER_LIST = "_key_report_user_list";
        String REPORT_USER_ID = "_key_report_user_id";
        String WEB_URL = "_key_web_url";
        String WEB_TITLE = "_key_web_title";
        String CONTACTS_INDEX = "_key_contacts_index";

        /**
         * This key is uppercase, unlike the others, and a different case would not match.
         */
        String EDIT_ALREADY_TEXT = "_EDIT_ALREADY_TEXT";
    }
}
