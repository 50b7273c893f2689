/*
 * Handles video chat messages. It supplies the view classes that render them and opens a bottom
 * menu to record or pick a video. It then checks the returned video and sends it through
 * ChatActivity.sendMessage. It also splits or rebuilds the payload when messages arrive, are sent
 * or are forwarded. beforeChatActivityGridViewOnActivityResult must run first: it stores the popup
 * in bottomPopWindow and starts an activity with TAKE_VIDEO or PICK_VIDEO, and
 * afterChatActivityGridViewOnActivityResult later switches on that same code. Video metadata
 * travels as a semicolon-separated videoInfo string beside the file path in dataname.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.solvivo.chat.comment.R;
import com.calderel.zxchat.activity.ChatActivity;
import com.solvivo.travel.activity.ChatRecordVideoActivity;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.BottomPopWindow;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemViewVideo;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewVideoLeft;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewVideoRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewVideo;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 视频
 */
public class CommandZVideo extends Command {

    /**
     * Request codes passed to startActivityForResult by the popup listener and matched again in
     * afterChatActivityGridViewOnActivityResult, so the two values must stay distinct.
     */
    public final int TAKE_VIDEO = 202; // 拍摄视频
    public final int PICK_VIDEO = 203; // 获取视频

    /**
     * 底部对话框
     */
    public BottomPopWindow bottomPopWindow;

    /**
     * Path of the picked video, kept in a field and reset to "" whenever a check rejects the file;
     * an empty value is what stops the send at the end of the PICK_VIDEO branch.
     */
    private String shipinPath;

    /**
     * Limit in megabytes; sizes are first reduced to KB and then divided by 1024 once more before
     * comparing, with integer division, so 5.9 MB counts as 5 and passes.
     */
    int MAX_VIDEO_SIZE = 5; // 最大视频大小（MB）

    /**
     * Fills the inherited view-class fields; the grid list holds one entry, so only position 0 is
     * valid for getChatActivityGridViewItem.
     */
    public CommandZVideo() {
        baseChatListItemView = BaseChatListItemViewVideo.class;
        baseChatMessageListItemView = BaseChatMessageItemViewVideo.class;
        baseChatItemViewLeft = BaseChatItemViewVideoLeft.class;
        baseChatItemViewRight = BaseChatItemViewVideoRight.class;
        baseChatGridItemViews = new ArrayList<>();
        baseChatGridItemViews.add(BaseChatGridItemViewVideo.class);
    }



    @Override
    public Class getchatMessageListActivityItem() {
        return baseChatMessageListItemView;
    }

    @Override
    public Class getListActivityItem() {
        return baseChatListItemView;
    }

    @Override
    public Class getChatActivityItem(ZxChat chat) {
        // A nonzero isComMsg selects the left layout and zero the right; getChatTransmit sets it
        // to 0, so forwarded videos use the right layout.
        return chat.isComMsg != 0 ? baseChatItemViewLeft : baseChatItemViewRight;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return baseChatGridItemViews.get(position);
    }

    @Override
    public ZxChat getChatFromService(ZxChat chat) {
        // Mutates and returns the same object it was given. The message is split at the first ';',
        // so "clip.mp4;2048;15;-1.0;-1.0;" becomes message "clip.mp4" and videoInfo
        // "2048;15;-1.0;-1.0;". Without a ';' both fields are left untouched.
        c = chat;
        if (chat.message.contains(";")) {
            int position = chat.message.indexOf(";");
            c.videoInfo = chat.message.substring(position + 1);
            c.message = chat.message.substring(0, position);
        }
        return c;
    }

    @Override
    public ZxChat getChatFromSend(ZxChat chat, HashMap<String, String> hashMap, String group_id) {
        ZxChat sent = dealChat(chat, hashMap);
        // Forces the type to "videoMessage" whatever "messagetype" the map carried, and moves the
        // file path and metadata from the map into their own fields.
        sent.messagetype = "videoMessage";
        sent.dataname = hashMap.get("dataname");
        sent.videoInfo = hashMap.get("videoInfo");
        sent.message = "";
        sent.falg = "";
        forGroupChat(sent, group_id);
        return sent;
    }


    @Override
    public void afterChatActivityGridViewOnActivityResult(Context context, ZxChat chat, int requestCode, Intent data) {
        switch (requestCode) {
            case TAKE_VIDEO:
                // 拍摄视频，返回
                Bundle extras = data.getExtras();
                // The recording activity returns the file path, size and duration as extras; a
                // missing file path means nothing is sent.
                String videoFile = extras.getString("videoFile");
                StringBuffer sbuffer = new StringBuffer();
                int videoSize = extras.getInt("videoSize");
                int videoTime = extras.getInt("videoTime");
                // The size;time prefix is written only when both are nonzero. With size 2048, time
                // 15, coordinates 30.5/120.1 and place "X", the result is "2048;15;30.5;120.1;X";
                // with time 0 it is just "30.5;120.1;X".
                if (videoSize != 0 && videoTime != 0) {
                    sbuffer.append(videoSize);
                    sbuffer.append(";");
                    sbuffer.append(videoTime);
                    sbuffer.append(";");
                }
                // Missing coordinates default to -1.0, and a missing positionInfo is appended by
                // StringBuffer as the text "null".
                double lan = extras.getDouble("lan", -1);
                double lng = extras.getDouble("lng", -1);
                String positionInfo = extras.getString("positionInfo");
                sbuffer.append(lan);
                sbuffer.append(";");
                sbuffer.append(lng);
                sbuffer.append(";");
                sbuffer.append(positionInfo);


                if (!ZxChatStringUtils.isNullOrEmpty(videoFile)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("command", "video");
                    map.put("messagetype", "voiceMessage");
                    map.put("videoInfo", sbuffer.toString());
                    map.put("message", "");
                    map.put("dataname", videoFile);
                    ((ChatActivity) context).sendMessage(chat, map);
                }
                break;
            case PICK_VIDEO:
                // 从相册选择视频，返回
                long videoPickSize = 0;
                long videoPickTime = 0;
                StringBuffer pickSbuffer = new StringBuffer();
                Uri videoUri = data.getData();
                Cursor videoCursor = null;
                if (videoUri.toString().indexOf("file://") > -1) {
                    shipinPath = videoUri.toString().replace("file://", "");
                    File file = new File(shipinPath);
                    // Converts bytes to KB; the next check divides again to get MB. For example,
                    // 7,340,032 bytes becomes 7168 KB, then 7 MB, which is above 5 and is
                    // rejected.
                    videoPickSize = (int) file.length() / 1024;
                    if (!shipinPath.contains(".mp4")) {
                        ZxChatUtils.showToast(context, "不支持这种视频格式，您可以去录制一段");
                        shipinPath = "";
                    } else if (videoPickSize / 1024 > MAX_VIDEO_SIZE) {
                        ZxChatUtils.showToast(context, "该视频过大，仅支持20M以内的视频，您可以去录制一段");
                        shipinPath = "";
                    }
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // The code expects the returned string to be
                            // "path;sizeInBytes;durationInMs"; a shorter or non-numeric result
                            // throws and lands in the outer catch, which sends nothing.
                            String pathSizeTime = FileUtils.getPath(context, videoUri);
                            shipinPath = pathSizeTime.split(";")[0];
                            videoPickSize = Integer.valueOf(pathSizeTime.split(";")[1]) / 1024;
                            int sourceVideoPickTime = Integer.valueOf(pathSizeTime.split(";")[2]);
                            // Duration is reduced to whole seconds with a floor of 1, so 2500 ms
                            // gives 2 and 800 ms gives 1.
                            if (sourceVideoPickTime / 1000 > 0) {
                                videoPickTime = sourceVideoPickTime / 1000;
                            } else {
                                videoPickTime = 1;
                            }
                            // Size was converted to KB above, so it is divided once. The early
                            // return skips the send entirely.
                            if (videoPickSize / 1024 > MAX_VIDEO_SIZE) {
                                ZxChatUtils.showToast(context, "该视频过大，仅支持20M以内的视频，您可以去录制一段");
                                shipinPath = "";
                                return;
                            }
                        } else {
                            // Column order matters: indexes 1, 2 and 3 below read the path, the
                            // byte size and the duration.
                            String[] projection = new String[]{
                                    "_id",
                                    "_data",
                                    "_size",
                                    "duration",
                            };
                            videoCursor = ((ChatActivity) context).getContentResolver().query(videoUri, projection, null, null, null);
                            videoCursor.moveToFirst();
                            shipinPath = videoCursor.getString(1);
                            // A non-mp4 path closes the cursor and leaves the switch, so nothing
                            // is sent.
                            if (!shipinPath.contains(".mp4")) {
                                shipinPath = "";
                                ZxChatUtils.showToast(context, "不支持这种视频格式，您可以去录制一段");
                                videoCursor.close();
                                break;
                            } else {
                                videoPickSize = Integer.valueOf(videoCursor.getString(2)) / 1024;
                                if (videoPickSize / 1024 > MAX_VIDEO_SIZE) {
                                    ZxChatUtils.showToast(context, "该视频过大，仅支持20M以内的视频，您可以去录制一段");
                                    shipinPath = "";
                                    videoCursor.close();
                                    return;
                                } else {
                                    // Marks the duration as unknown until the duration column
                                    // parses below.
                                    videoPickTime = -1;
                                }
                            }
                            try {
                                long sourceVideoPickTime = Long.valueOf(videoCursor.getString(3));
                                if (sourceVideoPickTime / 1000 > 0) {
                                    videoPickTime = sourceVideoPickTime / 1000;
                                } else {
                                    videoPickTime = 1;
                                }
                            } catch (Exception e) {
                                // If the duration cannot be parsed, size becomes -1 and time stays
                                // -1. Both are nonzero, so the payload starts with "-1;-1;".
                                videoPickSize = -1;
                            }
                            videoCursor.close();
                        }
                    } catch (Exception e) {
                        // Any failure while resolving the URI closes a cursor that may be open,
                        // shows a toast and skips the send.
                        if (videoCursor != null) {
                            videoCursor.close();
                        }
                        ZxChatUtils.showToast(mContext, "不支持这种视频，您可以去录制一段");
                        break;
                    }
                }

                // Same rule as the recording branch: the prefix needs both values nonzero. A
                // picked 2048 KB, 15 s clip gives "2048;15;-1;-1;".
                if (videoPickSize != 0 && videoPickTime != 0) {
                    pickSbuffer.append(videoPickSize);
                    pickSbuffer.append(";");
                    pickSbuffer.append(videoPickTime);
                    pickSbuffer.append(";");
                }
                // 选择的视频没有位置信息，填默认值
                pickSbuffer.append(-1);
                pickSbuffer.append(";");
                pickSbuffer.append(-1);
                pickSbuffer.append(";");
                pickSbuffer.append("");

                // Sends only when a path survived every check above; each rejection cleared
                // shipinPath or already left the method.
                if (!ZxChatStringUtils.isNullOrEmpty(shipinPath)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("command", "video");
                    map.put("messagetype", "voiceMessage");
                    map.put("videoInfo", pickSbuffer.toString());
                    map.put("message", "");
                    map.put("dataname", shipinPath);
                    ((ChatActivity) context).sendMessage(chat, map);
                }
                break;
        }
    }


    @Override
    public void beforeChatActivityGridViewOnActivityResult(final Context context, ZxChat chat, int position) {
        // Dismisses the popup before acting on the clicked button. Any view other than the two
        // video buttons only closes it. Both actions also hide the grid panel of ChatActivity.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPopWindow.dismiss();

                if (v.getId() == R.id.btn_take_video) {
                    Intent videoIntent = new Intent(context, ChatRecordVideoActivity.class);
                    ((ChatActivity) context).startActivityForResult(videoIntent, TAKE_VIDEO);
                    ((ChatActivity) context).gv_message_type_more.setVisibility(View.GONE);
                } else if (v.getId() == R.id.btn_pick_video) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    Intent wrapperIntent = Intent.createChooser(intent, null);
                    ((ChatActivity) context).startActivityForResult(wrapperIntent, PICK_VIDEO);
                    ((ChatActivity) context).gv_message_type_more.setVisibility(View.GONE);
                }
            }
        };

        // The menu opens only when Tools.hasSdcard() is true; the window is stored in the field
        // before showing so the listener can dismiss it.
        if (Tools.hasSdcard()) {
            bottomPopWindow = new BottomPopWindow((ChatActivity) context, itemsOnClick, "录取视频", "从相册选择", "取消");
            bottomPopWindow.showAtLocation(((ChatActivity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            ZxChatUtils.showToast(context, "手机无SD卡,该功能无法使用");
        }

    }

    @Override
    public void jumpChatListActivityItem(Context context, ZxChat chat) {
        // Opens the chat screen with the message passed as the "chat" extra.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat", chat);
        context.startActivity(intent);
    }


    @Override
    public void createChat(HashMap<String, String> map) {
    }

    @Override
    public Command isCommand(ZxChat chat) {
        // Claims both the direct and the group video commands; any other command yields null.
        if ("video".equals(chat.command) || "group_video".equals(chat.command)) {
            return this;
        } else {
            return null;
        }
    }

    @Override
    public boolean isInsert() {
        return true;
    }

    @Override
    public String getUserkey(ZxChat chat) {
        // For "video" the key is built from sender and receiver: username "a" and tousername "b"
        // give "a_bchat_". Group videos use the current IM user and houseid. Other commands return
        // null.
        String user_key = null;
        if ("video".equals(chat.command)) {
            user_key = chat.username + "_" + chat.tousername + "chat_";
        } else if ("group_video".equals(chat.command)) {
            user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
        }
        return user_key;
    }

    @Override
    public boolean isSendByView() {
        return true;
    }

    @Override
    public boolean isGroupCommand(String command) {
        if ("group_video".equals(command)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Intent getNotificationIntent(ZxChat chat) {
        Intent openintent = new Intent();
        openintent.setAction("com.solvivo.intent.chat.refreshs.youtx");
        openintent.putExtra("chat", chat);
        openintent.putExtra("flag", "message");
        openintent.putExtra("fromwhere", "notify");
        return openintent;
    }

    @Override
    public String getNotificationContent(ZxChat chat) {
        // Prefixes the text with the name held by notificationUtils.
        return notificationUtils.getName() + "发来一条视频";
    }

    @Override
    public ZxChat getChatTransmit(ZxChat chat, String isGroup) {

        // Only "0" means a direct chat; any other value makes it a group video, and isGroup must
        // not be null.
        if (isGroup.equals("0")) {
            chat.command = "video";
        } else {
            chat.command = "group_video";
        }

        // Rewrites the message as a new outgoing one from the current user, with fresh timestamps,
        // a new random messagekey and cleared metadata, so the copy is stored and sent apart from
        // the source.
        chat.form = ChatInit.getImusername();
        chat.username = ChatInit.getImusername();
        chat.message = "";
        chat.type = ChatManager.getInstance().getChatInterFacesBySocketAndHttp().imUserType();
        chat.clienttype = "phone";
        chat.sendtime = Tools.getDate();
        chat.messagetime = Tools.getDate();
        chat.datetime = Tools.getDateTime(Tools.getDate());
        chat.state = "0";
        chat.newcount = 0;
        chat.videoInfo = "";
        chat.isComMsg = 0;
        chat.agentname = ChatInit.getNickname();
        chat.agentId = ChatInit.getUserInfo().soufunid;
        chat.agentcity = ChatInit.getUserInfo().cityname;
        chat.messagekey = UUID.randomUUID().toString();
        chat.falg = "0";

        // These final assignments take precedence over the ones above, leaving falg empty.
        chat.messagetype = "videoMessage";
        chat.falg = "";
        chat.isdraft = 0;
        return chat;
    }

}
