package com.taldelor.musicroom.tools;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;

public class RoomItems {

    /**
     * 空状态占位项
     */
    public static class EmptyStateItem {
    }

    /**
     * 顶部占位项
     */
    public static class PlaceholderItem {
    }

    /**
     * 分割线
     */
    public static class DividerItem {
    }

    /**
     * 文本
     */
    public static class TextItem {
        public String text;

        public TextItem(String text) {
            this.text = text;
        }

    }

    public static class RoomMessageItem implements MultiItemEntity {
        public String text;
        public ZegoRoomMessage message;

        public RoomMessageItem(String text, ZegoRoomMessage message) {
            this.text = text;
            this.message = message;
        }

        @Override
        public int getItemType() {
            return 1002;
        }
    }

    /**
     * footer
     */
    public static class FooterItem {
    }

    /**
     * header
     */
    public static class HeaderItem {
    }

    /**
     * 标记位置
     */
    public static class IndexedItem {
        public int position = -1;

        public IndexedItem(int position) {
            this.position = position;
        }
    }
}
