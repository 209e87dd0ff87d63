/*
 * Groups small value classes used as room events and list items. Marker events carry no data,
 * while LikeFailedEvent carries a server message, NoOneGrabEvent a round number and
 * RoomMessageItem a room id with its message.
 */
package com.taldelor.musicroom.tools;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;

public class RoomItems {

    /**
     * 准备超时，准备房间关闭
     */
    public static class ReadyTimeoutEvent {
    }

    /**
     * 下一首歌即将开始
     */
    public static class NextSongEvent {
    }

    /**
     * 游戏结束，进入结算
     */
    public static class GameOverEvent {
    }

    /**
     * 点赞失败，text 为服务器的提示
     */
    public static class LikeFailedEvent {
        public String text;

        public LikeFailedEvent(String text) {
            this.text = text;
        }

    }

    public static class RoomMessageItem implements MultiItemEntity {
        public String roomId;
        public ZegoRoomMessage message;

        public RoomMessageItem(String roomId, ZegoRoomMessage message) {
            this.roomId = roomId;
            this.message = message;
        }

        @Override
        public int getItemType() {
            // Multi-type list adapters use this constant to choose the view type for room
            // messages.
            return 1002;
        }
    }

    /**
     * 加入游戏被拒绝：已在游戏中
     */
    public static class AlreadyInGameEvent {
    }

    /**
     * 演唱结束，开始识别
     */
    public static class BeginRecognizeEvent {
    }

    /**
     * 本回合无人抢麦，round 为回合数
     */
    public static class NoOneGrabEvent {
        /**
         * The -1 default is always overwritten by the only constructor.
         */
        public int round = -1;

        public NoOneGrabEvent(int round) {
            this.round = round;
        }
    }
}
