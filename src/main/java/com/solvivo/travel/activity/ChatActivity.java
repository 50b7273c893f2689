/*
 * Runs one conversation screen between the signed-in user and a listing's host. Stored messages
 * load from the local chat database a page at a time into a pull-to-refresh list, and new text,
 * voice, image, video and recommended-listing messages are composed, stored and shown. Each
 * outgoing message is built as a Chat with falg "0". MessageSendAsyncTask posts text and listing
 * messages at once, while handle() posts voice rows after their file upload, and the server's
 * answer moves falg to "1", "2" or "3". Hold-to-talk recording runs through the voice button's
 * touch listener, a one-second countdown thread posting to handler, and the shared state field;
 * voice playback is animated by switchPicture's timer and mHandler.
 */
package com.solvivo.travel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.adapter.BaseListAdapter;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.chatManager.tools.Chat;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.travel.chatManager.tools.Tools;
import com.solvivo.travel.entity.HouseInfo;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.IntentUtils;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.util.Utils;
import com.solvivo.travel.view.CustomDialog;
import com.solvivo.travel.view.PopWin;
import com.solvivo.travel.view.PopWin_10s;
import com.solvivo.travel.view.PullToRefreshListView;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mApp, mContext, setView, setHeaderBar and the animated start helpers used below are inherited
 * from BaseActivity. All conversation state lives in instance fields, apart from the static paging
 * counters PAGE_INDEX and PAGE_SIZE.
 */
public class ChatActivity extends BaseActivity {
    /**
     * 列表部分
     */
    private PullToRefreshListView lv;
    private EditText et_word;
    /**
     * Replaced by a fresh adapter on every refresh(), and created lazily elsewhere if a send or
     * page load finds it null.
     */
    private ChatMsgViewAdapter adapter;
    private Button btn_sub;

    /* Chats */
    private ArrayList<Chat> list = new ArrayList<Chat>();
    /**
     * Taken from the application object, so it is still usable from the background thread started
     * in onDestroy.
     */
    private ChatDbManager chatDbManager; // 数据库管理类

    /**
     * Besides supplying userid and username, its icon is the avatar drawn on the user's own rows.
     */
    private Member member; // 当前用户信息

    public static final String TAGS = "ChatActivity";
    /** 请求码--拍摄 */
    private final int CAPTURE = 200;

    /** 请求码--选择相册图片 */
    private final int PICTURE = 201;
    
    /**录制视频*/
    private final int TAKE_VIDEO = 202;
    
    /**选择视频*/
    private final int PICK_VIDEO = 203;
    
    /**推荐房源*/
    private final int RECOMMEND = 204;
    
    /**
     * One timer per voice playback, created in switchPicture and cancelled and nulled when the
     * countdown reaches 0.
     */
    private Timer mTimer;
    
    /**
     * The more-panel; the back key, a list touch, the input's focus and every panel action close
     * it and reset iv_chat_more's image.
     */
    private View ll_more;
    /** 文字/语音输入切换的标志 */
    private boolean StateWordVoice = false;

    private ImageView iv_chat_voice, iv_chat_more;
    private TextView iv_chat_pic,iv_chat_video,iv_chat_house;
    private View ll_chat_word;
    private Button btn_chat_voice;

    /** 当前用户编号 */
    private String userid;

    /** 发送的人员名称 */
    private String username = "";

    /** 房东的名称 */
    private String agentname = "";

    /** 房东的头像 */
    private String toficon;

    /** 用户的key */
    private String user_key = "";

    /** 房源编号 */
    private String houseid = "";

    /**
     * The other party's user id: it is used as sendto and touid, and it forms part of user_key.
     */
    private String agentId = "";
    
    /**
     * Copied into every outgoing Chat, with no other use here.
     */
    private String agentcity = "";

    /**
     * Paging cursor passed to getChatList. It is reset to 10000000 for a fresh load, and after
     * each non-empty page it becomes that page's first row id.
     */
    long _id = 10000000;

    /** 按下和移动时的纵坐标 */
    private float Y1;
    private float Y2;

    /** 录音弹窗状态 */
    private int state;

    /**
     * A new encoder is built for each recording. It is stopped on release, on cancel or at the
     * 60-second limit, and the field is left pointing at the last one.
     */
    private VoiceEncoder voiceEncoder;
    /**
     * Size of the recorded file in whole KB, placed first in the voice info string.
     */
    private int viiceSize = 0;
    /**
     * Whole seconds: measured from press to release, or fixed at 60 when the time limit sends the
     * recording.
     */
    private int voiceTime = 0;
    /**
     * Set on each press. The delayed 600 ms callback starts recording only while it is still true;
     * a release inside those 600 ms clears it.
     */
    private boolean longTouch = true;

    /** 语音播放动画的当前帧、剩余秒数、是否为收到的消息 */
    private int voiceAnimStep = 0;
    /**
     * voiceCountdown and voiceIsComMsg are overwritten from each mHandler message's arg1 and arg2.
     * voiceAnimStep is read by the timer task as the next message's what.
     */
    private int voiceCountdown = 0;
    private int voiceIsComMsg = 0;

    /**
     * Setup order matters. Views are bound before listeners are registered and before refresh()
     * attaches the adapter. initData must run before refresh() because it builds user_key, which
     * both the page load and updateState read.
     */
    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.chat, LAYOUT_TYPE_HEADER);
        rootView = this.getWindow().getDecorView();
        chatDbManager = mApp.getChatDbManager();
        // userid starts null and username empty, so on first creation the signed-in member is
        // always read. username stays empty unless both names are present; first name A and last
        // name B give AB.
        if (Common.isNullOrEmpty(userid) || Common.isNullOrEmpty(username)) {
            member = mApp.getUserInfo();
            userid = member.result;
            if (!Common.isNullOrEmpty(member.firstname)
                    && !Common.isNullOrEmpty(member.lastname)) {
                username = member.firstname + member.lastname;
            }
        }
        initViews();
        initData(getIntent());
        registerListener();
        // The listing request runs alongside the page load started by refresh(); neither waits for
        // the other.
        new HouseInfoTask().execute();
        setHeaderBar(agentname);
        Analytics.showPageView("示例旅行-2.0.1-a-信息详情页");
        refresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only an intent with the chat refresh action re-reads the extras and the listing. Any
        // other new intent still reloads through refresh(), keeping the old houseid, agentId and
        // user_key.
        if ("com.solvivo.intent.chat.refresh".equals(intent.getAction())) {
            if (Common.isNullOrEmpty(userid) || Common.isNullOrEmpty(username)) {
                member = TravelApplication.getSelf().getUserInfo();
                userid = member.result;
                if (!Common.isNullOrEmpty(member.firstname)
                        && !Common.isNullOrEmpty(member.lastname)) {
                    username = member.firstname + member.lastname;
                }
            }
            initData(intent);
            setHeaderBar(agentname);

            new HouseInfoTask().execute();
            Analytics.showPageView("示例旅行-2.0.1-a-信息详情页");
        }
        refresh();
    }

    /**
     *  刷新
     */
    private void refresh() {
        // Discards the in-memory rows and the adapter. The handler only assigns a page to list
        // when PAGE_INDEX is 0, so both must be reset together.
        list = new ArrayList<Chat>();
        adapter = new ChatMsgViewAdapter(mContext, list);
        lv.setAdapter(adapter);
        lv.setonRefreshListener(onRefreshListener);
        // Resets the cursor and the static page counter so that chatTask reads the newest page
        // again.
        _id = 10000000;
        PAGE_INDEX = 0;
        chatTask();
        // 刷新界面
        chatDbManager.updateState(user_key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so data is only read here, where a picker or
        // recorder actually returned something.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAPTURE:
                    onCaptureResult(data);
                    break;
                case PICTURE:
                    onGetPictureResult(data);
                    break;
                case TAKE_VIDEO:
                    onTakeVideoResult(data);
                    break;
                case PICK_VIDEO:
                	onPickVideoResult(data);
                	break;
                case RECOMMEND:
                	// The keys written here are the ones the adapter reads back from msgContent to
                	// draw a houseinfo card. Renaming one here breaks that card's detail panel.
                	HouseList house=(HouseList) data.getSerializableExtra("houseinfo");
                	HashMap<String, String> map=new HashMap<String, String>();
                	map.put("HouseID", house.houseid);
                	map.put("HouseTitle", house.housetitle);
                	map.put("HousePic", house.pics);
                	map.put("price", house.price);
                	map.put("roomTypes", house.roomtype);
                	map.put("houseType", house.housetype);
                	map.put("bedRoomNum", house.bedroomnum);
                	map.put("LivepeoNum", house.livemannum);
                	// getJsonForMap turns the map into the text that sendMessage stores as
                	// msgContent, then URL-decodes and parses as JSON to build the short
                	// HouseID^^^HouseTitle body.
                	sendMessage(Tools.getJsonForMap(map), "houseinfo", "");
                	break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /** 拍摄结果处理 */
    private void onCaptureResult(Intent data) {
        // 获取图片并保存到本地文件
        Bitmap cbitmap = (Bitmap) data.getExtras().get("data");
        // Without EXTRA_OUTPUT the camera returns only a small bitmap in the data extra. It is
        // scaled 2x in each direction, so a 160x120 bitmap becomes 320x240 before it is saved.
        Matrix cMatrix = new Matrix();
        cMatrix.setScale(2f, 2f);
        cbitmap = Bitmap.createBitmap(cbitmap, 0, 0, cbitmap.getWidth(),
                cbitmap.getHeight(), cMatrix, true);

        // An empty name from createImgFile counts as a failed file creation. Nothing is written
        // and only a log line records it.
        String cImgName = ChatFileCacheManager.getInstance().createImgFile();// 获取文件名
        String cImgFilePath = ChatFileCacheManager.getInstance()
                .getSmallImgPath() + File.separator + cImgName;

        if (!Common.isNullOrEmpty(cImgName)) {// 文件创建成功
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(cImgFilePath);
                if (cbitmap != null) {
                    cbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos); // 写入SD卡中
                    // The row is added right after compression, before the stream is flushed and
                    // closed. For img rows sendMessage only stores and lists the Chat; it does not
                    // read the file.
                    sendMessage("", "img", cImgFilePath);
                }
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 文件创建失败
            UtilLog.d(TAGS, "创建图片文件出现问题");
        }
    }

    /** 从相册选择图片结果处理 */
    private void onGetPictureResult(Intent data) {
        // 获取图片并保存到本地文件
        Uri uri = data.getData();
        // The picked item is resolved through the content resolver, and column index 1 of its
        // first row is read as the image's file path.
        Cursor cursor = getContentResolver()
                .query(uri, null, null, null, null);
        cursor.moveToFirst();

        String imgPath;
        Matrix matrix = null;
        try {
            imgPath = cursor.getString(1); // 文件路径图片
            File f = new File(imgPath);

            // Missing files and files under 10 bytes are dropped and nothing is sent. The cursor
            // is closed before each early return.
            if (!f.exists() || f.length() < 10) {
                f.delete();
                cursor.close();
                return;
            }
            UtilLog.e(TAGS, "选择的图片路径为" + imgPath);
        } catch (Exception e) {
            cursor.close();
            UtilLog.e(TAGS, "相册图片选择异常退出");
            return;
        }
        try {
            // 解决拍摄的照片可能出现角度问题
            String imgOrientation = new ExifInterface(imgPath)
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            // EXIF orientation 6 marks a photo stored rotated by 90 degrees, so only that value
            // gets a 90-degree matrix. Any other value, or a failed EXIF read, leaves matrix null
            // and the bitmap as decoded.
            if ("6".equals(imgOrientation)) {
                matrix = new Matrix();
                matrix.setRotate(90);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Get the dimensions of the bitmap
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass decodes only the dimensions into opts. The second decodes pixels at the
        // sample size computed from those bounds with 640*480 = 307200 as the size figure, so a
        // large photo is downsampled while it is decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        opts.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(
                opts, -1, 640 * 480);
        opts.inJustDecodeBounds = false;

        Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath, opts);
        if (matrix != null && bitmap1 != null) {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap1, 0, 0,
                    bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
            // createBitmap can return its source unchanged, so the original is recycled only when
            // a separate rotated bitmap was produced.
            if (bitmap1 != newBitmap) {
                bitmap1.recycle();
                bitmap1 = newBitmap;
            }
        }

        String imgName = ChatFileCacheManager.getInstance().createImgFile();// 获取文件名
        String imgFilePath = ChatFileCacheManager.getInstance()
                .getSmallImgPath() + File.separator + imgName;

        if (!Common.isNullOrEmpty(imgName)) {// 文件创建成功
            FileOutputStream fos;
            // Here the row is added only after the file is fully written and closed; a write
            // failure closes the cursor and sends nothing.
            try {
                fos = new FileOutputStream(imgFilePath);
                if (bitmap1 != null) {
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, fos); // 写入SD卡中
                }
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                return;
            }
            sendMessage("", "img", imgFilePath);
        } else {// 文件创建失败
            UtilLog.d(TAGS, "创建图片文件出现问题");
        }

        cursor.close();
    }

    /**从录制视频文件跳回处理*/
    private void onTakeVideoResult(Intent data) {
        // The extras come from ChatRecordVideoActivity. A valid result becomes the info string
        // size;time;lan;lng;positionInfo, for example 204800;8;-1.0;-1.0;null when no location was
        // given, since the coordinates default to -1.0 and appending a null String writes null.
        UtilLog.e(TAGS, "从录制视频文件跳回");
        Bundle extras = data.getExtras();
        String videoFile = extras.getString("videoFile");
        StringBuffer sbuffer = new StringBuffer();
        /*
         * videoSize==0，说明录制的视频有问题
         * videoTime==0,说明是点击录制按钮后没有录制直接退出拍摄
         * 如果出现以上两种情况，就弹出Toast，提示用户重新录制，否则就组装成相应的数据发送
         */
        int videoSize=extras.getInt("videoSize");
        int videoTime=extras.getInt("videoTime");
        if(videoSize==0||videoTime==0)
        	Common.createCustomToast(ChatActivity.this.mContext, "录制的视频太短或数据出错，请重新录制");
        else
        {
        	sbuffer.append(videoSize);
        	sbuffer.append(";");
        	sbuffer.append(videoTime);
        	sbuffer.append(";");
        	//没有经纬度时默认为-1.0
        	double lan=extras.getDouble("lan", -1.0);
        	double lng=extras.getDouble("lng", -1.0);
        	String positionInfo=extras.getString("positionInfo");
        	sbuffer.append(lan);
        	sbuffer.append(";");
        	sbuffer.append(lng);
        	sbuffer.append(";");
        	sbuffer.append(positionInfo);
        	UtilLog.e(TAGS, "录制视频返回的数据："+sbuffer.toString());
        	// With no file path the info string is built but nothing is sent.
        	if(!Common.isNullOrEmpty(videoFile))
        		sendMessage(sbuffer.toString(), "video", videoFile);
        }
    }
    
    /**
     * 从选择视频返回视频的信息
     * @param data
     */
    private void onPickVideoResult(Intent data)
    {
    	UtilLog.e(TAGS, "从选择视频返回视频的信息");
    	// Reads the MediaStore _data, _size and duration columns of the picked row. Every branch
    	// below closes the cursor itself.
    	Uri videoUri = data.getData();
        Cursor videoCursor = getContentResolver().query(videoUri, null, null, null, null);
        videoCursor.moveToFirst();
        //拿到视频的路径
        String videoPickFile=videoCursor.getString(videoCursor.getColumnIndex("_data"));
        //如果不是.mp4的文件，就不支持上传
        if(!videoPickFile.contains(".mp4"))
        	{
        		// The format check is a case-sensitive substring test on the full path.
        		Common.createCustomToast(ChatActivity.this.mContext, "不支持这种视频格式，您可以去录制一段");
        		videoCursor.close();
        	}
        else
        	{
        		File imgFile = new File(videoPickFile);
        		//可能存在文件在表中记录有，在磁盘上没有的情况
        		if(!imgFile.exists())
        			{
        			Common.createCustomToast(ChatActivity.this.mContext, "该视频文件不存在或格式错误，请重新选择或录制");
        			imgFile.delete();
        			videoCursor.close();
        			}
        		//只能上传5M以内大小的文件,文件大小5M以上的，就拒绝他上传，让他录制
        		else
        			{
        			// _size is in bytes, so the limit 5*1024*1024 is 5242880 bytes.
        			int videoPickSize=Integer.valueOf(videoCursor.getString(videoCursor.getColumnIndex("_size")));
        			if(videoPickSize>5*1024*1024)
        				{
        				Common.createCustomToast(ChatActivity.this.mContext, "该视频过大，仅支持5M以内的视频，您可以去录制一段");
        				videoCursor.close();
        				}
        			else
        				{
        				//返回的视频时长单位为毫秒，需要转换为秒
        				int videoPickTime=Integer.valueOf(videoCursor.getString(videoCursor.getColumnIndex("duration")));
        				// Rounds milliseconds up to whole seconds: 4500 ms gives 5, 4000 ms gives
        				// 4, 300 ms gives 1.
        				if(videoPickTime%1000>0)
        					videoPickTime=videoPickTime/1000+1;
        				else
        					videoPickTime=videoPickTime/1000;
        				 StringBuffer pickSbuffer = new StringBuffer();
        				 /*
        		         * videoSize==0，说明选取的视频有问题
        		         * videoTime==0,说明视频时长为0
        		         * 如果出现以上两种情况，就弹出Toast，提示用户重新选取，否则就组装成相应的数据发送
        		         */
        				if(videoPickSize==0||videoPickTime==0)
        				{
            				Common.createCustomToast(ChatActivity.this.mContext, "选取的视频太短或数据出错，请重新选取");
            				videoCursor.close();
        				}
            			else
            			{
            				pickSbuffer.append(videoPickSize);
            				pickSbuffer.append(";");
            				pickSbuffer.append(videoPickTime);
            				pickSbuffer.append(";");
            				//选取的视频没有经纬度，默认为-1
            				String lan="-1";
            				String lng="-1";
            				String positionInfo="";
            				pickSbuffer.append(lan);
            				pickSbuffer.append(";");
            				pickSbuffer.append(lng);
            				pickSbuffer.append(";");
            				// positionInfo is empty, so the string ends with a separator, for
            				// example 1048576;5;-1;-1; for a 1 MiB, 5-second clip.
            				pickSbuffer.append(positionInfo);
            				UtilLog.e(TAGS, "选择视频返回的数据："+pickSbuffer.toString());
            				if(!Common.isNullOrEmpty(videoPickFile))
                        		sendMessage(pickSbuffer.toString(), "video", videoPickFile);
            				videoCursor.close();
            			}
        				}
        			}
        	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics session covers exactly the time this
        // screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only playback stops here. The animation timer from switchPicture keeps ticking until its
        // countdown reaches 0.
        if (voiceDecoder != null && voiceDecoder.isPlaying()) {
            voiceDecoder.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UtilLog.e(TAGS, "ChatActivity运行到onDestroy方法中，马上结束服务");
        // The database update runs on its own thread so onDestroy does not block on it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                chatDbManager.updateColum("falg", "2", "falg", "100", 0);
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back first closes an open more-panel and consumes the key. Only when the panel is
        // already hidden does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (ll_more.getVisibility() == View.VISIBLE)) {
            ll_more.setVisibility(View.GONE);
            iv_chat_more.setImageResource(R.drawable.chat_bottom_add);
            b = true;
        } else
            b = super.onKeyDown(keyCode, event);

        return b;
    }

    private void initViews() {
        ll_more = findViewById(R.id.ll_more);
        // 文字发送
        et_word = (EditText) findViewById(R.id.et_word);
        btn_sub = (Button) findViewById(R.id.btn_sub);

        lv = (PullToRefreshListView) findViewById(R.id.lv);
        iv_chat_voice = (ImageView) findViewById(R.id.iv_chat_voice);
        iv_chat_more = (ImageView) findViewById(R.id.iv_chat_more);
        
        iv_chat_pic=(TextView) findViewById(R.id.iv_chat_pic);
        iv_chat_video=(TextView) findViewById(R.id.iv_chat_video);
        iv_chat_house=(TextView) findViewById(R.id.iv_chat_house);
        ll_chat_word = findViewById(R.id.ll_chat_word);
        btn_chat_voice = (Button) findViewById(R.id.btn_chat_voice);
        // Popup sizes are derived from the screen width. On a 1080 px wide screen PopWin gets 540
        // and 486 (540 - 54), and PopWin_10s gets 540 and 108.
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        mPopWindow = new PopWin(this, null, screenWidth / 2, screenWidth / 2
                - screenWidth / 20);
        mPopWindow_5s = new PopWin_10s(this, null, screenWidth / 2,
                screenWidth / 10);
        ll_lessor = (LinearLayout) findViewById(R.id.ll_lessor);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_call = (TextView) findViewById(R.id.tv_call);
        iv_housepic = (ImageView) findViewById(R.id.iv_housepic);
    }

    /**
     *  初始化数据
     */
    private void initData(Intent intent) {
        // Extras are re-read on every call, and a missing extra leaves its field null.
        houseid = intent.getStringExtra("houseid");
        agentId = intent.getStringExtra("Id");
        agentname = intent.getStringExtra("lessor_name");
        toficon = intent.getStringExtra("lessor_icon");
        agentcity=intent.getStringExtra("agentcity");
        // user_key names the conversation in the database; user 12, host 34 and listing 56 give
        // 12_34_56_chat. A missing extra appears as the text null inside the key.
        user_key = userid + "_" + agentId + "_" + houseid + "_" + "chat";
        UtilLog.e(TAGS, "***touserid=" + agentId + "***userid=" + userid);
    }

    /**
     *  注册监听
     */
    private void registerListener() {
        ll_lessor.setOnClickListener(onClicker);
        tv_call.setOnClickListener(onClicker);
        iv_chat_voice.setOnClickListener(onClicker);
        iv_chat_more.setOnClickListener(onClicker);
        iv_chat_pic.setOnClickListener(onClicker);
        iv_chat_video.setOnClickListener(onClicker);
        iv_chat_house.setOnClickListener(onClicker);
        btn_sub.setOnClickListener(onClicker);

        // Keeps the keyboard and the more-panel from showing together. Gaining focus closes the
        // panel and losing it hides the keyboard, which is how iv_chat_more's clearFocus dismisses
        // the keyboard.
        et_word.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll_more.setVisibility(View.GONE);
                    iv_chat_more.setImageResource(R.drawable.chat_bottom_add);
                } else {
                    Utils.hideSoftKeyBoard(mContext, et_word);
                }
            }
        });

        lv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按下或移动列表时收起更多面板和键盘
                if (event.getAction() == MotionEvent.ACTION_DOWN|| MotionEvent.ACTION_MOVE ==  event.getAction()) {
                    ll_more.setVisibility(View.GONE);
                    iv_chat_more.setImageResource(R.drawable.chat_bottom_add);
                    Utils.hideSoftKeyBoard(mContext, et_word);

                    // Also closes the copy popup opened by a long press on a message.
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }

                // Returning false leaves the event to the list, so it still scrolls and can be
                // pulled to refresh.
                return false;
            }
        });
        // Hold-to-talk. A press held under 600 ms counts as a tap and is rejected as too short; a
        // longer press records. state holds the popup mode: 0 too short, 1 recording that will
        // send on release, 2 slid up to cancel, 3 already sent at the time limit.
        btn_chat_voice.setOnTouchListener(new View.OnTouchListener() {
        	long tup;
        	long tdown=0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
	                	longTouch = true;
	                	Y1 = event.getY();
	                		tdown = System.currentTimeMillis();	
	                	//使用handler来做长按的判断;
	                	new Handler(new Handler.Callback() {
	                		// Runs on the main thread 600 ms after the press, because the Handler
	                		// is created on the UI thread that delivers touches. Recording starts
	                		// only if the finger was not lifted before then.
	                		public boolean handleMessage(Message msg) {
	                			if(longTouch)
		                			{
	                				// closeThreadTouch must be true before the countdown thread
	                				// starts, or its loop exits at once.
	                				closeThreadTouch = true;
	                				mPopWindow.showAtLocation(rootView,
		                            Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
		                			state = 1;
		                        	updateTimeThreadTouch = new UpdateTimeThreadTouch();
		                        	threadTouch = new Thread(updateTimeThreadTouch);
		                        	threadTouch.start();
		                        	// cVoiceFilePath is a field so that the release, or the
		                        	// SEND_VOICE message at the time limit, can find the file this
		                        	// press is recording into.
		                        	String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
		        	      			cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath()+File.separator+cVoiceName;
		        	      			voiceEncoder = new VoiceEncoder(cVoiceFilePath);
	              					try {
	        	      					voiceEncoder.startRecord();
	        	      					btn_chat_voice.setText("松开发送");
	        	      					btn_chat_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_list_voice_btn_n));
	        	      	      			} 
	              					catch (Exception e) 
	              						{
	        	      	      				Common.createCustomToast(mContext,"录制视频失败，请检查自己的设备是否工作正常");
	        	      	      			}
		              			}
	                		return false;
	                		}
	
	                	}).sendEmptyMessageDelayed(0, 600);
                	
                    break;
                // A gesture cancelled by the system ends as one slid up to cancel (state 2).
                case MotionEvent.ACTION_CANCEL:
                	state = 2;
                case MotionEvent.ACTION_UP:
                	// Clearing closeThreadTouch and threadTouch ends the countdown loop after its
                	// current one-second sleep.
                	closeThreadTouch = false;
                	threadTouch = null;
                	btn_chat_voice.setText("按住说话");
                	btn_chat_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_list_voice_btn_s));
              		if (voiceEncoder != null) 
              			{
              				try 
              					{
              						voiceEncoder.stopRecord();
              					} catch (Exception e) 
              						{
              					Common.createCustomToast(mContext,"播放音频停止失败，请检查自己的设备是否工作正常");
              						}
              				
              				
              			}
              		//判断语音长度的长度限制;
                	Y2 = event.getY();
	                	tup=System.currentTimeMillis();
	                	// A release under 600 ms clears longTouch so the pending callback does not
	                	// start recording. It also switches the popup to the too-short image and
	                	// sets state 0.
	                	if(tup - tdown < 600)
		                	{
		                	longTouch = false;
		                	PopWin.changeImg();
		                	state = 0;
		                	if(!mPopWindow.isShowing())
		                		mPopWindow.showAtLocation(getWindow().getDecorView(),
		                            Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
		                	}
	                	// State 0 keeps the too-short popup for 800 ms, then hides it and resets
	                	// state to 1. The break skips both sending and the popup cleanup below.
	                	if(state==0)
	                	{
	                		new Handler(new Handler.Callback() {
	        					public boolean handleMessage(Message msg) {
	        						
	        						mPopWindow.dismiss();
	                				PopWin.changeImg1();
	                		    	state = 1;
	                				return true;
	        					}
	        				}).sendEmptyMessageDelayed(0, 800);
	                		break;
	                	}
	                	else if(state==1)
	                	{
						// Duration is measured from the press, so it includes the 600 ms before
						// recording began, and it is truncated: a 3700 ms hold gives 3. Size is in
						// whole KB, so a 5120-byte file gives 5. The sent info reads 5;3;x;y with
						// the stored location.
						voiceTime =(int)((tup - tdown) / 1000);
			        	File f = new File(cVoiceFilePath);
			        	viiceSize = (int) (f.length()/1024);
			        	StringBuffer sbuffer = new StringBuffer();
			        	sbuffer.append(viiceSize);
			        	sbuffer.append(";");
			        	sbuffer.append(voiceTime);
						sbuffer.append(";");
			        	String lan=UtilsVar.LOCATION_X;
			  			String lng=UtilsVar.LOCATION_Y;
			        	sbuffer.append(lan);
			        	sbuffer.append(";");
			        	sbuffer.append(lng);
			        	ChatActivity.this.sendMessage(sbuffer.toString(), "voice", cVoiceFilePath);
	                	}
	                	   	// States 2 and 3 reach this point without sending. state always goes
	                	   	// back to 1 for the next press.
	                	   	if(mPopWindow_5s!=null)
	                		{
	                		mPopWindow_5s.dismiss();
	                		mPopWindow_5s.tv_last_time.setText("剩余说话时间10s");
	                		}
	                	   	mPopWindow.dismiss();
	           		    	PopWin.changeImg1();
	           		    	state= 1;
	                    break;
                case MotionEvent.ACTION_MOVE:
                	
                	Y2 = event.getY();
                	// The finger must slide up by more than 2.5 button heights to cancel; an 80 px
                	// button needs a slide of over 200 px. Sliding back restores state 1, except
                	// for state 3, which must last until release so the auto-sent recording is not
                	// sent twice.
                	if (Y1-Y2>2.5*v.getHeight()) 
						{
							PopWin.changeImg2();
							state = 2;
						}
					else
						{
							if(state==2)
								PopWin.changeImg1();
							if(state!=3)
								state = 1;
						}
                	break;
                    
                default:
                    break;
                }
                // Consuming every event keeps the rest of the gesture (move, up, cancel) coming to
                // this button.
                return true;
            }


        });
    }


    /**
     * Static, so every ChatActivity instance shares it. refresh() resets it to 0 before each fresh
     * load.
     */
    public static Integer PAGE_INDEX = 0;

    /**
     * A page of exactly PAGE_SIZE rows means older rows may exist; a shorter page ends paging.
     */
    public static Integer PAGE_SIZE = 20;

    /**
     * Set by the handler after each page and read by the pull-to-refresh listener.
     */
    boolean isNextPage = false;

    /**
     *  刷新界面
     */
    public void refresh(Chat chat) {
        // Public entry point for adding a chat to the open list: it updates that chat's
        // conversation state by its user_key, appends the chat and scrolls to it.
        chatDbManager.updateState(chat.user_key);
        list.add(chat);
        adapter.update(list);
        lv.setSelection(list.size() - 1);
    }

    /**
     *  发送消息
     */
    private void sendMessage(String message, String command, String dataname) {
    	
        // Every branch builds the same Chat, and command decides what follows. Chat and houseinfo
        // rows are stored, listed and posted at once. Voice rows are stored and listed, then
        // uploaded and posted by handle() when drawn. Img and video rows are stored and listed
        // only. checkMultimedia is posted without being stored or listed, and handupvideo is only
        // stored.
        Chat c = new Chat();
        // A null or empty command means a plain text message.
        c.command = Common.isNullOrEmpty(command) ? "chat" : command;
        // For houseinfo the full recommendation text stays in msgContent for the adapter, and the
        // body becomes HouseID^^^HouseTitle, e.g. 123^^^Sea view. If decoding or parsing throws,
        // message keeps what it held at that point.
        if ("houseinfo".equals(command)) {
        	c.msgContent=message;
        	try 
        	{
				message = URLDecoder.decode(message, "utf-8");
				JSONObject object=new JSONObject(message);
				message=object.getString("HouseID")+"^^^"+object.getString("HouseTitle");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

        c.form = userid;
        c.sendto = agentId;
        c.username = username;
        c.tousername = agentname;
        c.agentname = agentname;

        c.message = message;
        c.type = "client";
        c.clienttype = "phone";
        // The adapter parses messagetime with the pattern yyyy-MM-dd HH:mm:ss to decide whether a
        // time divider is shown above the row.
        c.sendtime = Tools.getDate();
        c.messagetime = c.sendtime;
        c.datetime = Tools.getDateTime(c.sendtime);
        c.state = "0";

        c.user_key = user_key;
        c.newcount = 0;
        // 普通
        c.isComMsg = 0;
        c.houseid = houseid;
        c.agentId = agentId;
        c.agentcity=agentcity;
        // Random key that the send result uses to update this row in the database.
        c.messagekey = UUID.randomUUID().toString();
        // falg 0 means not yet confirmed. The send result sets 1 (sent), 2 (failed) or 3 (refused
        // as sensitive).
        c.falg = "0";
        c.ficon = toficon;
        // Covers a send before any adapter exists.
        if (adapter == null)
            adapter = new ChatMsgViewAdapter(mContext, list);
        if ("chat".equals(c.command)) {
            et_word.setText("");
            // 插入数据
            c._id = chatDbManager.insertChat(c);
            list.add(c);
            // Index of the new row, which the send task uses to replace this row when the result
            // arrives.
            int position = list.size() - 1;
            adapter.update(list);
            lv.setSelection(position);
            sendMessage(c, position);
        } else if ("voice".equals(c.command)) {
            // No send task starts here. When the adapter draws this row, handle() sees falg 0,
            // uploads dataname and only then posts the message.
            c.messagetype = "voiceMessage";
            c.dataname = dataname;
            c.videoInfo=message;
            c._id = chatDbManager.insertChat(c);
            list.add(c);
            int position = list.size() - 1;
            adapter.update(list);
            lv.setSelection(position);

        } else if ("img".equals(c.command)) {
            c.messagetype = "imgMessage";
            c.dataname = dataname;
            // 插入数据
            c._id = chatDbManager.insertChat(c);
            list.add(c);
            adapter.update(list);
            int position = list.size() - 1;
            lv.setSelection(position);

        } else if ("video".equals(c.command)) {
            c.messagetype = "videoMessage";
            c.dataname = dataname;
            c.videoInfo=message;
            c.message = "";
            // 插入数据
            c._id = chatDbManager.insertChat(c);
            list.add(c);
            adapter.update(list);
            int position = list.size() - 1;
            lv.setSelection(position);

        } else if ("checkMultimedia".equals(c.command)) {// 检测多媒体文件是否在线
            // Posted with position -1 and never inserted into list or the database.
            sendMessage(c, -1);
        } else if ("handupvideo".equals(c.command)) {// 上传到服务器先插入
            c._id = chatDbManager.insertChat(c);
        }else if("houseinfo".equals(c.command))
        {
        	 c.messagetype = "recMessage";
        	    c._id = chatDbManager.insertChat(c);
        	    list.add(c);
        	    adapter.update(list);
        	    int position = list.size() - 1;
        	    lv.setSelection(position);
            sendMessage(c, position);
        }

    }

    /**
     * position is the index in list that onPostExecute replaces, so it must still point at this
     * row when the task finishes. The log line is skipped for negative positions.
     */
    private void sendMessage(Chat c, int position) {
        new MessageSendAsyncTask(c, position).execute();

        if (position >= 0)
            UtilLog.e("chat", "发送");
    }

    /**
     *  刷新自己
     */
    public void refreshMy(Chat chat) {
        // Unlike refresh(Chat), this leaves the database untouched.
        list.add(chat);
        adapter.update(list);
        lv.setSelection(list.size() - 1);
    }

    /**
     * Reads one page for user_key on a new thread, using _id as the cursor, so the query stays off
     * the main thread. It then posts the rows or a failure code to handler, and a failed read is
     * answered by running chatTask again.
     */
    private void chatTask() {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                // 1页
                ArrayList<Chat> li = new ArrayList<Chat>();
                try {
                    li = chatDbManager.getChatList(user_key,_id);
                    UtilLog.i("chatActivity", user_key+" "+_id);
                    msg.what = C_CHAT_REQ;
                    msg.obj = li;
                } catch (Exception e) {
                    msg.what = C_CHAT_REQ_FAIL;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     *  是否可以发送消息
     */
    private boolean isSend() {
        // True only when NetUtils reports a connection. An exception from the check counts as no
        // network, and only the plain no-network case shows a toast.
        boolean b = false;
        try {
           if (!NetUtils.isNetConn(mContext)) {// 判断网络是否可以
                Common.createCustomToast(mContext, "尚未连接网络，请确认网络连接");
            } else {
                b = true;
            }
        } catch (Exception e) {
        }

        return b;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case C_CHAT_REQ:
                    ArrayList<Chat> li = new ArrayList<Chat>();
                    li = (ArrayList<Chat>) msg.obj;
                    if (li != null && li.size() != 0) {
                        // The first page replaces list. Later pages hold older rows, so they are
                        // inserted at index 0.
                        if (PAGE_INDEX == 0) {// 刷新
                            list = li;
                        } else {
                            list.addAll(0, li);
                        }

                        // Example: a first load of 20 rows sets isNextPage true and moves _id to
                        // row 0's id. A later pull that returns 7 rows prepends them and ends
                        // paging.
                        if (li.size() == PAGE_SIZE) {
                            isNextPage = true;
                        } else {
                            isNextPage = false;
                        }

                        // If a later page starts with the same id as the current cursor, the
                        // cursor did not move. Paging stops so the same rows are not loaded again.
                        if (PAGE_INDEX > 0 && _id == li.get(0)._id) {
                            isNextPage = false;
                        }

                        _id = li.get(0)._id;
                        if (adapter == null) {
                            adapter = new ChatMsgViewAdapter(mContext, list);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.update(list);
                        }

                        // Index 19 is the last of the rows just prepended, so after older rows are
                        // loaded the view stays near the message the user was reading.
                        lv.setSelection(PAGE_SIZE - 1);

                        // Only a non-empty page advances PAGE_INDEX, so after an empty first
                        // result the next non-empty page still replaces list instead of
                        // prepending.
                        PAGE_INDEX++;
                    }
                    // Stops the pull-to-refresh spinner even for an empty or null page.
                    lv.onRefreshComplete();
                    break;
                case C_CHAT_REQ_FAIL:
                    chatTask();
                    break;
                case C_SEND_FAIL:
                    // Reached after a null send result and after a failed voice upload. Updating
                    // the adapter redraws the row with its new falg.
                    Common.createCustomToast(mContext, "消息发送失败，请稍后重试！");
                    adapter.update(list);
                    break;
				/* 动画 */
                case DONGHUA:
                    // itouch is the countdown's remaining seconds as text. 10 opens the
                    // last-seconds popup, 0 closes both popups, and 9 down to 1 only update the
                    // label.
                    String itouch = (String) msg.obj;
                    if ("10".equals(itouch)) {
                        WindowManager wm = (WindowManager) ChatActivity.this
                                .getSystemService(Context.WINDOW_SERVICE);
                        // y holds the display width. On a 1080 px screen the popup is offset 540 -
                        // 54 = 486 px below centre.
                        int y = wm.getDefaultDisplay().getWidth();
                        mPopWindow_5s.showAtLocation(getWindow()
                                        .getDecorView(), Gravity.CENTER, 0,
                                y / 2 - y / 20); // 设置layout在PopupWindow中显示的位置
                        mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
                    } else if ("0".equals(itouch)) {
                        if (mPopWindow_5s != null)
                            mPopWindow_5s.dismiss(); // 使PopWin消失
                        if (mPopWindow != null)
                            mPopWindow.dismiss();
                    } else {
                        mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
                    }
                    break;
                case SHENGYIN:
                    String itouchVoice = (String) msg.obj;
                    // Steps the level image through 0 to 4 once per second: 59 gives 4, 58 gives
                    // 3, 55 gives 0.
                    PopWin.changVoice(Integer.valueOf(itouchVoice) % 5);
                    PopWin.animationDrawable.start();
                    break;
                // The countdown passed below 0, about 60 seconds into recording. Like a release,
                // this stops the thread and the encoder, and it sends with voiceTime fixed at 60
                // unless the user slid up to cancel.
                case SEND_VOICE:
                	closeThreadTouch = false;
                	threadTouch = null;
                	btn_chat_voice.setText("按住说话");
                	btn_chat_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_list_voice_btn_s));
              		if (voiceEncoder != null) 
	              			{
		              				try 
		              					{
		              						voiceEncoder.stopRecord();
		              					} catch (Exception e) 
		              						{
			              					Common.createCustomToast(mContext,"播放音频停止失败，请检查自己的设备是否工作正常");
		              						}
	              			}	
	              		if(state == 1)			                	
	         			{
			                voiceTime = 60;
			                File f = new File(cVoiceFilePath);
			     			viiceSize = (int) (f.length() / 1024);
			     			StringBuffer sbuffer = new StringBuffer();
			     			sbuffer.append(viiceSize);
			     			sbuffer.append(";");
			     			sbuffer.append(voiceTime);
			     			sbuffer.append(";");
			     			String lan=UtilsVar.LOCATION_X;
			     			String lng=UtilsVar.LOCATION_Y;
			     			sbuffer.append(lan);
			     			sbuffer.append(";");
			     			sbuffer.append(lng);
			     			ChatActivity.this.sendMessage(sbuffer.toString(), "voice", cVoiceFilePath);
	         			}
                   	if(mPopWindow_5s!=null)
                		{
                		mPopWindow_5s.dismiss();
                		mPopWindow_5s.tv_last_time.setText("剩余说话时间10s");
                		}
                   	mPopWindow.dismiss();
           		    	PopWin.changeImg1();
           		    	// state 3 tells the later move and release events that this recording has
           		    	// already been sent.
           		    	state= 3;
                	break;
            }
        }
    };

    // 房源标题
    private TextView tv_title, tv_price;

    // 拨打电话按钮
    private TextView tv_call;

    // 布局
    private LinearLayout ll_lessor;

    // 图片
    private ImageView iv_housepic;

    private View rootView;

    /**
     * Recording popup; its images are switched through PopWin's static changeImg methods.
     */
    private PopWin mPopWindow;

    /**
     * Popup shown for the last ten seconds of a recording, with its label reset to 10s whenever
     * recording ends.
     */
    protected PopWin_10s mPopWindow_5s;

    /**
     * Copy popup from a long-pressed message. Touching the list also closes it.
     */
    private PopupWindow popup;

    /**调用HttpApi 获取房源信息*/
    private class HouseInfoTask extends AsyncTask<Void, Void, HouseInfo> {

        /**
         * Requests the listing's details for houseid on behalf of userid; any exception leaves the
         * result null.
         */
        @Override
        protected HouseInfo doInBackground(Void... params) {
           Map<String, String> map = new HashMap<String, String>();
           map.put("messagename", "apphouse");
            map.put("hid", houseid);
            map.put("zid", userid);
            HouseInfo result = null;
            try {
                result = HttpApi.getBeanByPullXml(map, HouseInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(HouseInfo result) {
            // null covers both a failed request and an exception. On success every .00 is dropped
            // from the price, so 300.00 shows as ￥300/晚 while 300.50 keeps its decimals.
            if (result == null) {
                Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
            } else {
                // 图片
                LoaderImageExpandUtil.displayImage(result.housepic,iv_housepic);
                // 标题
                tv_title.setText(result.housetitle);

                // 现价
                tv_price.setText("￥" + result.dayprice.replace(".00", "") + "/晚");

                // The recommend-listing button is shown only when the current user owns this
                // listing. Nothing here hides it again.
                if(result.fduserid.equals(userid)){
                    iv_chat_house.setVisibility(View.VISIBLE);
                }
                // 电话
                tel400 = result.callnum;
                // tel400 feeds the call button's click handler. The button is hidden when there is
                // no number, or when the owner is viewing their own listing.
                if (Common.isNullOrEmpty(tel400)) {
                    tv_call.setVisibility(View.GONE);
                } else {
                    tv_call.setVisibility(userid.equals(result.fduserid) ? View.GONE : View.VISIBLE);
                }
            }
            super.onPostExecute(result);
        }
    }
    
    /**消息发送任务--添加消息*/ 
    private final class MessageSendAsyncTask extends AsyncTask<Void, Void, Prompt> {
    	Chat chat;
    	int position;
    	public MessageSendAsyncTask(Chat chat, int position){
    		this.chat = chat;
    		this.position = position;
    	}
    	@SuppressWarnings("static-access")
		@Override
    	protected Prompt doInBackground(Void... params) {
    		// Maps command to the messagetype code: voice 4, video 5, img 6, houseinfo 7, and 3
    		// for anything else, including plain chat. Voice and video append videoInfo to the
    		// content after a semicolon. Any exception yields null, which onPostExecute treats as
    		// a failure.
    		Prompt result = null;
    		try {
    			HashMap<String, String> map = new HashMap<String, String>();
    			map.put("houseid", houseid);
    			map.put("touid", agentId);
    			map.put("fromuid", userid);
    			if ("voice".equals(chat.command)) {
    				map.put("messagetype", "4");
    				map.put("content", chat.message + ";" + chat.videoInfo);
    			} else if ("video".equals(chat.command)) {
    				map.put("messagetype", "5");
    				map.put("content", chat.message + ";" + chat.videoInfo);
    			} else if ("img".equals(chat.command)) {
    				map.put("messagetype", "6");
    				map.put("content", chat.message);
    			}else if ("houseinfo".equals(chat.command)) {
    				 map.put("messagetype", "7");
    				 map.put("content", chat.message);
    			}
    			else {
    				map.put("messagetype", "3");
    				map.put("content", chat.message);
    			}
    			map.put("messagename", "lf");
    			result = HttpApi.getBeanByPullXml(
    					map, Prompt.class);
    		} catch (Exception e) {
    		}

    		return result;
    	}

    	@Override
    	protected void onPostExecute(Prompt result) {
    		if (null != result) {
    			// Result 1 is success and -1 means the server refused the content as sensitive.
    			// Any other value is a failure whose message is shown as a toast.
    			if ("1".equals(result.result)) {
    				et_word.setText("");
    				try {
    					Common.hideSoftKeyBoard(ChatActivity.this);
    					// 修改数据
    					chatDbManager.updateSendSecess(chat.messagekey);
    					chat.falg = "1";
    					// The row at position is swapped for this Chat so the list redraws it with
    					// its new falg.
    					list.set(position, chat);
    					adapter.update(list);

    					lv.setSelection(list.size() - 1);

    				} catch (Exception e) {
    				}
    			} else if ("-1".equals(result.result)) {
    				UtilLog.e("chat", "消息包含联系方式等敏感信息");
    				// 修改数据
    				chatDbManager.upddateSendState(chat.messagekey, "3");
    				chat.falg = "3";
    				list.set(position, chat);
    				adapter.update(list);
    				lv.setSelection(list.size() - 1);
    			} else {
    				UtilLog.e("chat", "发送失败");
    				Common.createCustomToast(mContext, result.message);
    				chatDbManager.updateSendFail(chat.messagekey);
    				chat.falg = "2";
    				list.set(position, chat);
    				adapter.update(list);
    				lv.setSelection(list.size() - 1);
    			}
    		} else {
    			// With no result at all the row is marked failed. The toast and list refresh come
    			// from the handler's C_SEND_FAIL branch.
    			UtilLog.e("chat", "发送失败");
    			chatDbManager.updateSendFail(chat.messagekey);
    			chat.falg = "2";
    			list.set(position, chat);
    			handler.sendEmptyMessage(C_SEND_FAIL);
    		}
    	}
    }

    /** 点击事件 */
    View.OnClickListener onClicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the header and every input-bar control, switching on the clicked
            // view's id.
            switch (v.getId()) {
                // 房源列表落地页
                case R.id.ll_lessor:
                    // 点击事件
                    Intent mIntent = new Intent(mContext, HouseDetailActivity.class);
                    mIntent.putExtra("houseid", houseid);
                    startActivityForAnima(mIntent);
                    break;
                case R.id.tv_call:// 400电话
                    // tel400 may carry an extension after 转; 4001234567转89 splits into number
                    // 4001234567 and extension 89. With no 转, or 转 in first place, the whole text
                    // is dialled and the extension shown is empty.
                    int i = tel400.indexOf("转");
                    String sub = "", number = "";
                    if (i > 0) {
                        sub = tel400.substring(i).replace("转", "");
                        number = tel400.substring(0, i);
                    } else {
                        number = tel400;
                    }

                    final String s = number;

                    new CustomDialog.Builder(mContext)
                            .setMessage(
                                    "确认拨打电话 " + number + "？\n接通后请拨打分机号 " + sub)
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })

                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            IntentUtils.dialPhone(
                                                    mContext, s, false);
                                        }
                                    }).create().show();
                    break;
                case R.id.iv_chat_voice:
                	  ll_more.setVisibility(View.GONE);
                      iv_chat_more.setImageResource(R.drawable.chat_bottom_add);
                      // Voice mode needs external storage for the recording file. Without an SD
                      // card the toggle only shows a warning.
                      if(Utils.checkSDCardPresent())
                      {
                        Analytics.trackEvent("示例旅行-2.0.1-a-信息详情页", "点击", "发送语音,1");
                        if (StateWordVoice == false) {
                        	StateWordVoice = true;
                            iv_chat_voice.setImageResource(R.drawable.chat_list_word_icon);
                            ll_chat_word.setVisibility(View.GONE);
                            btn_chat_voice.setVisibility(View.VISIBLE);
                            Utils.hideSoftKeyBoard(ChatActivity.this);
                        } else {
                        	StateWordVoice = false;
                            iv_chat_voice.setImageResource(R.drawable.chat_bottom_voice);
                            ll_chat_word.setVisibility(View.VISIBLE);
                            btn_chat_voice.setVisibility(View.GONE);
                            et_word.requestFocus();
                        }
                      }
                      else
                      {
                    	  Common.createCustomToast(ChatActivity.this.mContext, "手机无SD卡,该功能无法使用");
                      }
                    break;
                case R.id.iv_chat_more:
                	Analytics.trackEvent("示例旅行-2.0.1-a-信息详情页", "点击", "更多按钮");
                    if (ll_more.getVisibility() == View.GONE) {
                        // clearFocus fires the focus listener's blur branch, which hides the
                        // keyboard before the panel opens.
                        et_word.clearFocus();
                        ll_more.setVisibility(View.VISIBLE);
                        iv_chat_more.setImageResource(R.drawable.chat_bottom_close);
                    } else {
                        ll_more.setVisibility(View.GONE);
                        iv_chat_more.setImageResource(R.drawable.chat_bottom_add);
                    }
                    
                    
                    break;
                case R.id.btn_sub:
                    // The network is checked first, then a message that is empty after trimming is
                    // rejected. A null command makes sendMessage treat the text as plain chat.
                    if (isSend()) {
                        String keyWord = et_word.getText().toString().trim();
                        if (Common.isNullOrEmpty(keyWord))
                            Common.createCustomToast(mContext, "不能发送空消息！");
                        else {
                        	Common.hideSoftKeyBoard(ChatActivity.this);
                            sendMessage(keyWord,null,null);
                        }
                    }
                    break;
                case R.id.iv_chat_pic:
                	ll_more.setVisibility(View.GONE);
                    iv_chat_more.setImageResource(R.drawable.chat_bottom_add);
                    // chatFunctionSWitcher gates both image and video sending; when it is off only
                    // a notice appears.
                    if(UtilsVar.chatFunctionSWitcher)
                    {
                    	if(Utils.checkSDCardPresent())
                    	{
		                Analytics.trackEvent("示例旅行-2.0.1-a-信息详情页", "点击", "发送图片,1");
		                AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		                builder.setTitle("请选择");
		                builder.setItems(new String[]{"拍照","从相册选择"}, new DialogInterface.OnClickListener() {
		    				
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					
		    					switch (which) {
									case 0:
										// The capture intent sets no output file, so
										// onCaptureResult receives only the bitmap in the data
										// extra.
										Intent camera = new Intent(
		                                        MediaStore.ACTION_IMAGE_CAPTURE);
		                                startActivityForResultAndAnima(camera, CAPTURE);
										break;
									case 1:
										Intent intent = new Intent(
		                                        Intent.ACTION_PICK);
		                                intent.setType("image/*");
		                                Intent wrapperIntent = Intent.createChooser(
		                                        intent, null);
		                                startActivityForResultAndAnima(wrapperIntent, PICTURE);
										break;
		
									default:
										break;
								}
		    				}
		    			});
		                AlertDialog dialog=builder.create();
		                dialog.show();
                    	}
                    	else
                    	{
                    		Common.createCustomToast(ChatActivity.this.mContext, "手机无SD卡,该功能无法使用");
                    	}
                    }
                    else
                    {
                    	Common.createCustomToast(mContext, "对方暂不支持接收图片/视频");
                    }
                    break;
                case R.id.iv_chat_video:
                	/**
                	 * 录制或选择视频
                	 * */
                	ll_more.setVisibility(View.GONE);
                    iv_chat_more.setImageResource(R.drawable.chat_bottom_add);
                    if(UtilsVar.chatFunctionSWitcher)
                    {
                    	if(Utils.checkSDCardPresent())
                    	{
		                Analytics.trackEvent("示例旅行-2.0.1-a-信息详情页", "点击", "发送视频,1");
		                AlertDialog.Builder videoBuilder=new AlertDialog.Builder(mContext);
		                videoBuilder.setTitle("请选择");
		                videoBuilder.setItems(new String[]{"录制视频","从相册选择"}, new DialogInterface.OnClickListener() {
		    				
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					
		    					switch (which) {
									case 0:
										// In-app recorder; the extras it returns are the ones
										// onTakeVideoResult reads.
										Intent videoIntent=new Intent(ChatActivity.this, ChatRecordVideoActivity.class);
										startActivityForResultAndAnima(videoIntent, TAKE_VIDEO);
										break;
									case 1:
										Intent intent = new Intent(
		                                        Intent.ACTION_PICK);
		                                intent.setType("video/*");
		                                Intent wrapperIntent = Intent.createChooser(
		                                        intent, null);
		                                startActivityForResultAndAnima(wrapperIntent, PICK_VIDEO);
										break;
		
									default:
										break;
								}
		    				}
		    			});
		                AlertDialog videoDialog=videoBuilder.create();
		                videoDialog.show();
                    	}
                    	else
                    	{
                    		Common.createCustomToast(ChatActivity.this.mContext, "手机无SD卡,该功能无法使用");
                    	}
                    }
                    else
                    {
                    	Common.createCustomToast(mContext, "对方暂不支持接收图片/视频");
                    }
                    break;
                    
                    //推荐房源
                    case R.id.iv_chat_house:
                    	ll_more.setVisibility(View.GONE);
                        iv_chat_more.setImageResource(R.drawable.chat_bottom_add);
                        Analytics.trackEvent("示例旅行-2.0.1-a-信息详情页", "点击", "推荐房源,1");				
                        Intent publishIntent=new Intent(ChatActivity.this,HouseListActivity.class);
            			// The chosen listing is expected back as a HouseList in the houseinfo
            			// extra, which onActivityResult reads under RECOMMEND.
            			publishIntent.putExtra("type", "6");
            			publishIntent.putExtra("from", "chat");
            			startActivityForResultAndAnima(publishIntent,RECOMMEND);						                		
                		break;
                default:
            		break;
            }
        }
    };

    /**
     *  下拉后的刷新监听
     */
    PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {

        // Pulling down loads the next older page only while the handler says one may exist;
        // otherwise the spinner stops at once.
        public void onRefresh() {
            if (isNextPage) {
                chatTask();
            } else {
                lv.onRefreshComplete();
            }
        }
    };

    /**
     * Seconds left in the current recording, counted down from 60 by the countdown thread.
     */
    private int iTouch = 60;
    /**
     * Keeps the countdown loop running. It is set true when recording starts and cleared on
     * release, on cancel or at the time limit.
     */
    private boolean closeThreadTouch = true;
    private UpdateTimeThreadTouch updateTimeThreadTouch;
    /**
     * The countdown loop also checks that it is still this thread, so a countdown left over from
     * an earlier press stops once a new press replaces the field.
     */
    private Thread threadTouch;
    /**
     * handler's what codes. C_SEND_FAIL is sent on send and upload
     * failure. The 10000+ codes stay clear of 1..3.
     */
    public static final int C_CHAT_REQ = 1;
    public static final int C_CHAT_REQ_FAIL = 2;
    public static final int C_SEND_FAIL = 3;
    /**
     * View types returned by getItemViewType: 1 for received rows, 0 for own rows.
     */
    public static final int IMVT_COM_MSG = 1;
    public static final int IMVT_TO_MSG = 0;
    public static final int DONGHUA = 10000;
    public static final int SHENGYIN = 10001;
    public static final int SEND_VOICE = 10002;
    /**
     * Ticks once per second while recording and turns the remaining time into handler messages, so
     * the UI thread does all the drawing.
     */
    private class UpdateTimeThreadTouch implements Runnable {
        @Override
        public void run() {
            // Trace: 59 is posted at once, 10 about 49 seconds in, 0 about 59 seconds in, and -1
            // (SEND_VOICE) about 60 seconds in.
            iTouch = 60;
            while (closeThreadTouch && Thread.currentThread() == threadTouch) {
                iTouch--;
                Message newMessage = Message.obtain();
                // The three ranges must cover every value iTouch can take: 0..10 is DONGHUA, above
                // 10 is SHENGYIN, below 0 is SEND_VOICE. The loop only ends after ACTION_UP (or
                // ACTION_CANCEL) or SEND_VOICE clears closeThreadTouch and the current sleep
                // finishes.
                if (iTouch <= 10 && iTouch >= 0) {
                    newMessage.what = DONGHUA;
                    newMessage.obj = String.valueOf(iTouch);
                    handler.sendMessage(newMessage);
                } else if (iTouch > 10) {
                    newMessage.what = SHENGYIN;
                    newMessage.obj = String.valueOf(iTouch);
                    handler.sendMessage(newMessage);
                } else {
                    newMessage.what = SEND_VOICE;
                    newMessage.obj = String.valueOf(iTouch);
                    handler.sendMessage(newMessage);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
   /**
          *   聊天列表
 */
    public class ChatMsgViewAdapter extends BaseListAdapter<Chat> {

        public ChatMsgViewAdapter(Context context, List<Chat> values) {
            super(context, values);
        }
        @Override
        public int getViewTypeCount() {
            // Two layouts, left for received rows and right for own rows. Declaring both lets the
            // list recycle a row only into a row of the same side.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // isComMsg 1 marks a received message; any other value is drawn as the user's own.
            Chat chat = mValues.get(position);
            return chat.isComMsg == 1 ? IMVT_COM_MSG
                    : IMVT_TO_MSG;
        }

        /**
         * Reassigned on every getItemView call, so it only ever holds the row being drawn.
         */
        ViewHolder viewHolder;
        @Override
        public View getItemView(View convertView, int position) {
            Chat chat = mValues.get(position);
            boolean isComMsg = chat.isComMsg == 1;
            viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (isComMsg)
                    convertView = mInflater.inflate(
                            R.layout.chat_item_left, null);
                else {
                    convertView = mInflater
                            .inflate(R.layout.chat_item_right, null);
                    // iv_fail exists only in the right-hand layout. It stays null for received
                    // rows and is touched only when isComMsg is false.
                    viewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
                }
                viewHolder.iv_icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                viewHolder.ll_message = (LinearLayout) convertView
                        .findViewById(R.id.ll_message);
                viewHolder.tv_sendtime = (TextView) convertView
                        .findViewById(R.id.tv_sendtime);
                viewHolder.tv_chatcontent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent);
                viewHolder.ll_chat_video_pb = convertView
                		.findViewById(R.id.ll_chat_video_pb);
                viewHolder.tv_video_desrinfo = (TextView) convertView
                		.findViewById(R.id.tv_video_desrinfo);
                viewHolder.tv_video_time=(TextView) convertView
                		.findViewById(R.id.tv_video_time);
                viewHolder.rl_mm_img = convertView.findViewById(R.id.rl_mm_img);
                viewHolder.rl_mm_video = convertView.findViewById(R.id.rl_mm_video);
                viewHolder.ll_chat_list_voice=convertView.findViewById(R.id.ll_chat_list_voice);
                viewHolder.tv_chat_list_voice_time=(TextView) convertView.findViewById(R.id.tv_chat_list_voice_time);
                viewHolder.pb_chat_list_voice=(ProgressBar) convertView.findViewById(R.id.pb_chat_list_voice);
                viewHolder.iv_chat_list_voice=(ImageView) convertView.findViewById(R.id.iv_chat_list_voice);
                viewHolder.chat_item_type_house=convertView.findViewById(R.id.chat_item_type_house);
                viewHolder.ll_house_info=(LinearLayout) convertView.findViewById(R.id.ll_house_info);
                viewHolder.iv_house_img=(ImageView) convertView.findViewById(R.id.iv_house_img);
                viewHolder.tv_house_title=(TextView) convertView.findViewById(R.id.tv_house_title);
                viewHolder.tv_house_type=(TextView) convertView.findViewById(R.id.tv_house_type);
                viewHolder.tv_house_num=(TextView) convertView.findViewById(R.id.tv_house_num);
                viewHolder.tv_house_price=(TextView) convertView.findViewById(R.id.tv_house_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UtilLog.i("msg", "time:" + chat.messagetime + " message:"
                    + chat.message);
            // Hidden first because a recycled row keeps its old visibility. The divider is shown
            // for the first row, or when this message is more than a minute from the previous one.
            viewHolder.tv_sendtime.setVisibility(View.GONE);
            if (position == 0) {
            	viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
				viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
			}else {
				int index = position - 1;
				if (index>=0&&index<mValues.size()) {
					Chat c = mValues.get(index);
					if (c!=null) {
						// Example: 10:00:00 followed by 10:01:30 is 90 s apart and gets a divider,
						// while 10:00:45 would not. A time that fails to parse stays at the
						// current time, so such a row usually shows the divider.
						SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date preDate = new Date(System.currentTimeMillis());
						Date nextDate = new Date(System.currentTimeMillis());
						try {
							preDate = format.parse(c.messagetime);
							nextDate = format.parse(chat.messagetime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						UtilLog.i("ChatActivity", "position:"+position+" ~~ time ~ pre:"+preDate.getTime()+" ~ next:"+nextDate.getTime());
						if (Math.abs(preDate.getTime()-nextDate.getTime())>60*1000) {
							viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
							viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
						}
					}
				}
			}

            int resId = isComMsg ? R.drawable.bg_chat_left : R.drawable.bg_chat_right;

            // Every content block is hidden before the matching one is shown, since a recycled row
            // may still show another type's block.
            viewHolder.tv_chatcontent.setVisibility(View.GONE);
            viewHolder.rl_mm_img.setVisibility(View.GONE);
            viewHolder.rl_mm_video.setVisibility(View.GONE);
            viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
            viewHolder.chat_item_type_house.setVisibility(View.GONE);
            if ("imgMessage".equals(chat.messagetype)) {
                viewHolder.rl_mm_img.setVisibility(View.VISIBLE);
                viewHolder.rl_mm_img.setBackgroundResource(resId);
            } else if ("videoMessage".equals(chat.messagetype)) {
                viewHolder.rl_mm_video.setVisibility(View.VISIBLE);
                viewHolder.rl_mm_video.setBackgroundResource(resId);
            } else if("voiceMessage".equals(chat.messagetype)){
            	viewHolder.ll_chat_list_voice.setVisibility(View.VISIBLE);
            	viewHolder.ll_chat_list_voice.setBackgroundResource(resId);
	                	// msgContent is refilled from videoInfo on every draw of a voice row.
	                	chat.msgContent=chat.videoInfo;
	                	try 
	                	{
		                	// Own info built locally is size;seconds;x;y, so the duration is field
		                	// 1. Received rows are downloaded from field 0 in handle(); for them,
		                	// and for own info containing http, the duration is read from field 2.
		                	// Any split or index error leaves the label blank.
		                	if(chat.isComMsg == 1)
		                	{
		                		viewHolder.tv_chat_list_voice_time.setText(" "+chat.msgContent.split(";")[2]+"\'\'");
		                	}	
		                	else
		                	{
		                		if(chat.msgContent.contains("http"))
		                			viewHolder.tv_chat_list_voice_time.setText(chat.msgContent.split(";")[2]+"\'\' ");
		                		else
		                			viewHolder.tv_chat_list_voice_time.setText(chat.msgContent.split(";")[1]+"\'\' ");
		                	}
	                	} catch (Exception e) 
	                	{
	                		viewHolder.tv_chat_list_voice_time.setText("");
	                	}
            	 
	                    // Binds tap-to-play and, for own rows still at falg 0, starts the upload.
	                    handle(position, viewHolder.pb_chat_list_voice,viewHolder.iv_fail, chat, viewHolder.ll_chat_list_voice, viewHolder.iv_chat_list_voice);
            }else if ("chat".equals(chat.command)) {
                viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
                viewHolder.tv_chatcontent.setBackgroundResource(resId);
                // falg 3 replaces the text with a red sensitive-content notice, and the copy and
                // link setup is skipped.
                if ("3".equals(chat.falg)) {
                	viewHolder.tv_chatcontent.setText("发送失败，含有敏感信息");
                	viewHolder.tv_chatcontent.setTextColor(Color.RED);
                } else {
                	viewHolder.tv_chatcontent.setText(chat.message);
                	viewHolder.tv_chatcontent.setTextColor(isComMsg? Color.BLACK : Color.WHITE);
                	viewHolder.tv_chatcontent.setLinkTextColor(isComMsg? Color.BLACK : Color.WHITE);
                	viewHolder.tv_chatcontent.setOnLongClickListener(new TextLongClickListener(chat));
                	// LinkMovementMethod is what makes the MyURLSpan spans added below respond to
                	// taps.
                	viewHolder.tv_chatcontent.setMovementMethod(LinkMovementMethod.getInstance());
				}

                CharSequence text = viewHolder.tv_chatcontent.getText();
                // Lower-casing keeps the length unchanged, so match offsets found in str line up
                // with the original text.
                String str=text.toString().toLowerCase();

				Pattern pattern = Pattern
						.compile("((http://)?(www.|m.)?)?(travel.example/(wap)?room/)\\d+/?");
				Matcher matcher = pattern.matcher(str);

				SpannableStringBuilder style = new SpannableStringBuilder(text);

				// Example: a listing link ending in /room/123456 splits on / into host, room and
				// 123456, and the all-digit third part becomes the span's houseid. A matched link
				// whose host lacks either expected prefix still gets a span, but its null houseid
				// means no underline and no action on tap.
				while (matcher.find()) {
					String url = matcher.group();
					int start = matcher.start();
					if (text instanceof Spannable) {
						if (start>-1) {
							String protocol = "http://";
							String host = url;
							if (protocol.regionMatches(true, 0, url, 0,
									protocol.length())) {
								host = host.substring(protocol.length());
							}
							String[] path = host.split("/");
							//www.travel.example/room/123456
							//m.travel.example/waproom/123456
							String room="www.travel.example/room/";
							String waproom="m.travel.example/waproom/";
							String houseid=null;
							if ((waproom.regionMatches(true, 0, host, 0,
									waproom.length())||room.regionMatches(true, 0, host, 0,
											room.length()))&&
									path.length > 2&&Common.isAllNumber(path[2])) {
								houseid = path[2];
							}
							MyURLSpan myURLSpan = new MyURLSpan(houseid);
							// The span covers exactly the matched link within the text set once
							// below.
							style.setSpan(myURLSpan, start, start+url.length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					}
				}
				viewHolder.tv_chatcontent.setText(style);
            } else if("houseinfo".equals(chat.command)){
            	viewHolder.chat_item_type_house.setVisibility(View.VISIBLE);
            	// Listing cards use their own bubble backgrounds, overriding resId.
            	resId=isComMsg?R.drawable.bg_chat_left_h:R.drawable.bg_chat_right_h;
            	viewHolder.chat_item_type_house.setBackgroundResource(resId);
            	final String houseid;
				try {
					// Without msgContent only the short form is available: message id^^^title,
					// split with Pattern.quote because ^ is a regex anchor. Otherwise msgContent
					// is URL-decoded into JSON with the keys onActivityResult wrote, and the full
					// card is filled.
					if(Common.isNullOrEmpty(chat.msgContent))
					{
						String[] houseinfo=chat.message.split(Pattern.quote("^^^"));
						houseid=houseinfo[0];
						viewHolder.tv_house_title.setText("[推荐房源]"+houseinfo[1]);
						viewHolder.ll_house_info.setVisibility(View.GONE);
					}
					else
					{
						JSONObject object=new JSONObject(URLDecoder.decode(chat.msgContent,"utf-8"));
						houseid=object.getString("HouseID");
						String housetitle=object.getString("HouseTitle");
						String housepics=object.getString("HousePic");
						String housetype=object.getString("houseType");
						String roomtype= object.getString("roomTypes");
						String bedroomnum=object.getString("bedRoomNum");
						String livemannum=object.getString("LivepeoNum");
						String houseprice= object.getString("price");
						
						viewHolder.ll_house_info.setVisibility(View.VISIBLE);
						LoaderImageExpandUtil.displayImage(housepics, viewHolder.iv_house_img);
						viewHolder.tv_house_title.setText(housetitle);
						viewHolder.tv_house_type.setText(housetype+"-"+roomtype);
						viewHolder.tv_house_num.setText(bedroomnum+"居 "+"宜住"+livemannum+"人");
						viewHolder.tv_house_price.setText(houseprice+"元/晚");
					}
					// houseid is final and set in both branches, so a tap opens this card's
					// listing.
					viewHolder.chat_item_type_house.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent houseIntent=new Intent(mContext,HouseDetailActivity.class);
							houseIntent.putExtra("houseid",houseid);
							startActivityForAnima(houseIntent);
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// Invalid JSON leaves a card with no details panel and no tap action.
					e.printStackTrace();
					viewHolder.ll_house_info.setVisibility(View.GONE);
					viewHolder.chat_item_type_house.setOnClickListener(null);
				}
            }
            
            //判断发送状态
            if(!isComMsg){
	            // falg 2 shows the fail icon with a resend listener bound to this row's position
	            // and Chat; any other value hides it.
	            if("2".equals(chat.falg)){
	            	viewHolder.iv_fail.setVisibility(View.VISIBLE);
	            	
	            	viewHolder.iv_fail.setOnClickListener(new ReSendListener(viewHolder.iv_fail,position,chat));
	            }else{
	            	viewHolder.iv_fail.setVisibility(View.GONE);
	            }
            }
            /**设置头像*/
		LoaderImageExpandUtil.displayImage(Common.getImgPath(isComMsg ? chat.ficon : member.icon,50,50),viewHolder.iv_icon, R.drawable.a_avatar);
		
			// Tapping an avatar opens the profile screen: with the sender's id for received rows,
			// and with the account marker for own rows.
			viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, MyInfoActivity.class);
					if (isComMsg) {
						intent.putExtra("Id", chat.form);
					}else {
						intent.putExtra("from", "account");// 标记，来源于聊天的头像
					}
					startActivityForAnima(intent);
				}
				});
            return convertView;
        }

        public class ViewHolder {
            public ImageView iv_fail;
			public ImageView iv_icon;
            public LinearLayout ll_message;
            public TextView tv_sendtime;
            public TextView tv_chatcontent;
            public View ll_chat_img_pb;
            public View ll_chat_video_pb;
            public TextView tv_video_desrinfo;
            public TextView tv_video_time;
            public View rl_mm_img;
            public View rl_mm_video;
            //录制的语音布局
            public View ll_chat_list_voice;
            public TextView tv_chat_list_voice_time;
            public ProgressBar pb_chat_list_voice;
            public ImageView iv_chat_list_voice;
            //推荐房源布局
            public View chat_item_type_house;
            //房源信息
            public LinearLayout ll_house_info;
            public ImageView iv_house_img;
            public TextView tv_house_type;
            public TextView tv_house_title;
            public TextView tv_house_num;
            public TextView tv_house_price;
        }
        
        /**
         * 处理重发
         * */
        private class ReSendListener implements View.OnClickListener
        {
        	/**
        	 * One instance serves the fail icon and both buttons of the dialog it opens, so
        	 * onClick switches on the clicked view's id.
        	 */
        	public ReSendListener(ImageView iv_fail,int position,Chat c)
        	{
        		this.iv_fail=iv_fail;
        		this.position=position;
        		this.c=c;
        	}
        	private ImageView iv_fail;
        	private int position;
        	private Chat c;
        	private Dialog dialog;
        	@Override
			public void onClick(View v) {
        		switch (v.getId()) {
					case R.id.iv_fail:
						// Any dialog this icon opened earlier is dismissed before a new full-width
						// dialog, anchored to the bottom, is built.
						if(dialog!=null&&dialog.isShowing())
							dialog.dismiss();
						dialog = new Dialog(mContext);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_resend_msg);
						Window window = dialog.getWindow();
						window.setWindowAnimations(R.style.AnimBottom);
						window.getDecorView().setPadding(0, 0, 0, 0);
						window.setBackgroundDrawableResource(R.drawable.transparent);
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						lp.gravity = Gravity.BOTTOM;
						window.setAttributes(lp);
						dialog.findViewById(R.id.tv_cancel_msg).setOnClickListener(this);
						dialog.findViewById(R.id.tv_resend_msg).setOnClickListener(this);
						dialog.show();
						break;
					case R.id.tv_resend_msg:
						// 重新发送
						if (isSend()) {
							// Resending requires a network. The row's position and Chat were
							// captured when the icon was bound.
							iv_fail.setVisibility(View.GONE);
							c.falg = "0";
							if ("img".equals(c.command)) {
								// Image rows, like video rows below, are reset in memory and in
								// the database (message cleared, falg emptied); this branch starts
								// no send itself.
								Common.createCustomToast(mContext, "重新发送图片");
								c.falg = null;
								c.message = "";
								chatDbManager.updateColum(c._id, "message", "", 1);
								chatDbManager.updateColum(c._id, "falg", "", 1);
							} else if ("video".equals(c.command)) {
								Common.createCustomToast(mContext, "重新发送视频");
								c.falg = null;
								c.message = "";
								chatDbManager.updateColum(c._id, "message", c.message, 1);
								chatDbManager.updateColum(c._id, "falg", "", 1);
							}else if ("voice".equals(c.command)) {
								// Voice rows go back to falg 0 with an empty message. The
								// adapter.update below redraws the row, and handle() starts a
								// fresh upload because the earlier upload removed its id from
								// uploadingIds.
								Common.createCustomToast(mContext, "重新发送语音");
								c.falg = "0";
								c.message = "";
								chatDbManager.updateColum(c._id, "message", c.message, 1);
								chatDbManager.updateColum(c._id, "falg", c.falg, 1);
							}else{
								// Text and other rows are set back to 0 in the database and posted
								// again through the send task at the same position.
								Common.createCustomToast(mContext, "重新发送："+c.message);
								chatDbManager.upddateSendState(c.messagekey, "0");
								sendMessage(c,position);
							}
							list.set(position, c);
							adapter.update(list);
						}
						// The dialog closes whether or not the resend went ahead.
						if(dialog!=null&&dialog.isShowing())
							dialog.dismiss();
						break;
					case R.id.tv_cancel_msg:
						if(dialog!=null&&dialog.isShowing())
							dialog.dismiss();
						break;
			default:
				break;
			}
			}
        	
        }
        /**
         *  长按复制
         */
        private class TextLongClickListener implements View.OnLongClickListener {
			/**
			 * Keeps the row's Chat so the copy action uses the stored message rather than the
			 * TextView's displayed text.
			 */
			private final Chat c;

	        public TextLongClickListener(Chat chat) {
	        	this.c = chat;
	        }
			@Override
			public boolean onLongClick(View v) {
				switch (v.getId()) {
				case R.id.tv_chatcontent:
					if (popup != null && popup.isShowing()) {
		                popup.dismiss();
		            }

		            View contentView = LayoutInflater.from(mContext).inflate(R.layout.chat_delete_popup, null);
		            popup = new PopupWindow(contentView);
		            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		            int dp_10=getResources().getDimensionPixelSize(R.dimen.dp_10);
		            // Places the popup roughly over the bubble. For a 400 px wide, 100 px tall
		            // bubble with dp_10 = 20 px, the x offset is (400 - 80) / 2 = 160 and the y
		            // offset is -(100 + 80) = -180, lifting it above the view.
		            popup.showAsDropDown(v, (v.getWidth()-dp_10*4)/2,  -(v.getHeight()+dp_10*4));
		            contentView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {

		                @Override
		                public void onClick(View v) {
							// The tv_delete view acts as the copy button: it puts the message on
							// the clipboard and closes the popup.
							ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cbm.setText(c.message);

		                    if (popup != null && popup.isShowing()) {
		                        popup.dismiss();
		                    }
		                }
		            });
					break;
				default:
					break;
				}
				// Returning true marks the long press as handled.
				return true;
			}
		
		}
        
    }
    /**
     * Binds one voice row. A tap plays it, and for own rows falg decides whether an upload starts
     * and which status views show. bar is the row's progress bar, fail its fail icon, and im the
     * icon that switchPicture animates.
     */
    private void handle(final int position,final View bar,View fail,final Chat chat,View ll_chat_list_voice,ImageView im){
    	//点击事件
    	ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 播放音频
				 * 如果已经下载的文件，直接播放，如果没有下载，就下载后再播放
				 * 这个直接传入对应的按钮来进行更改图片
				 *    */
				chat.msgContent=chat.videoInfo;
				UtilLog.e("ChatActivity", "运行在声音方法中，chat.msgContent"+chat.msgContent);
				if(Utils.checkSDCardPresent())
				{
				 // Own rows play the local recording in dataname at once, taking the duration from
				 // field 1 of the info and using the row id as the touch id.
				 if(chat.isComMsg==0)
                 {    
                 	// Tap trace: the first tap on row A creates and starts a decoder, and
                 	// switchPicture starts the animation. A second tap on A skips this block and
                 	// switchPicture, seeing the same touch id, stops both. A tap on B while A
                 	// plays also skips it, and switchPicture stops A and starts B.
                 	if(voiceDecoder == null)
                 	{
                 		voiceDecoder = new VoiceDecoder(chat.dataname);  
      		  			voiceDecoder.startPlay();
                 	}
                 	switchPicture(im, Integer.valueOf(chat.msgContent.split(";")[1]), String.valueOf(chat._id), chat.dataname, 0);
                 }
                 else
                 {
                 	//如果已经下载了，就直接播放
                 	if("1".equals(chat.falg))
                 	{
                 		// Received rows at falg 1 already have a local file in dataname. The
                 		// duration is field 2, or 0 when it cannot be parsed.
                 		if(voiceDecoder == null)
                 		{
                 			voiceDecoder = new VoiceDecoder(chat.dataname);  
          		  			voiceDecoder.startPlay();
                 		}
                 		int s = 0;
                 		try 
                 		{
                 			s = Integer.valueOf(chat.msgContent.split(";")[2]);
						} catch (Exception e) {
							
						}
                 		switchPicture(im, s, "2", chat.dataname,1);
                 	}
                 	else
                 	{
	                    	// Otherwise the file is downloaded from field 0 of the info into a new
	                    	// voice file. The callback stores the local path and falg 1 before
	                    	// playing, or falg 2 on failure, so the next tap either plays directly
	                    	// or tries the download again.
	                    	FilePostDown filePostDown = new FilePostDown(new FileBackDataI(){  
	                    		@Override  
	                        	public void onPostBack(String filePath, boolean isSuccess , Object tag) 
	                    		{  
			                       	if(isSuccess)   
			                       	{  
			                       		/**
			                       		 * 下载完成后记录本地路径和下载状态，然后播放
			                       		 *   */
			                       				chat.dataname=filePath;
			                       				chat.falg="1";
			                       				chatDbManager.updateColum(chat._id, "falg", chat.falg);
			                       				chatDbManager.updateColum(chat._id, "dataname", chat.dataname);
			                       			if(voiceDecoder == null)
			                       				{
		                                     		voiceDecoder = new VoiceDecoder(chat.dataname);  
		                          		  			voiceDecoder.startPlay();
			                       				}
			                       			int s = 0;
			                       			try {
			                       				s = Integer.valueOf(chat.msgContent.split(";")[2]);
										} catch (Exception e) {
										}
                                     		switchPicture(im, s, "2", chat.dataname,1);
			                         }  
			                       	else
			                       	{  
			                       				chat.falg="2";
	                                     		chatDbManager.updateColum(chat._id, "falg", chat.falg);
	                                     		Toast.makeText(ChatActivity.this, "播放失败", Toast.LENGTH_LONG).show();
			                         }  
                        	}});  
	                    	String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
			      			String cVoiceFilePath  = ChatFileCacheManager.getInstance().getVoicePath()+File.separator+cVoiceName;
			                filePostDown.execute(chat.msgContent.split(";")[0],cVoiceFilePath);
                 	}
                 }
				}
				else
				{
					Common.createCustomToast(ChatActivity.this.mContext, "手机无SD卡,该功能无法使用");
				}
			}
		});
    	// Own voice rows with falg "0" start their upload when the row is drawn and no upload of
    	// that row is running yet. The callback
    	// moves falg to "1" and sends the text message, or to "2" and shows the fail icon.
    	if(chat.isComMsg==0)
    	{
	        if("0".equals(chat.falg)){
	        	//发送出去
	        	bar.setVisibility(View.VISIBLE);//显示正在发送的loding
	        	if(!uploadingIds.add(Long.valueOf(chat._id)))
	        		return;
	        	filePostUpload = new FilePostUpload(new  FileBackDataI(){
	        		
	        		@Override
					public void onPostBack(String filePath, boolean isSuccess , Object tag) 
	        		{  
	        			bar.setVisibility(View.GONE); //隐藏正在发送的loding
	        			// The id is removed on both outcomes, so a later resend that sets falg
	        			// back to 0 can start a new upload.
	        			uploadingIds.remove(Long.valueOf(chat._id));
                   	if(isSuccess)   
                   	{  
                   				chat.falg = "1";
                   				// The message becomes the callback's filePath, then the info, then
                   				// two empty fields, e.g. path;5;3;x;y;; before it is posted.
                   				// position is the index captured when the row was drawn.
                   				chat.message=filePath+";"+chat.videoInfo;
                   				chatDbManager.updateColum(chat._id, "falg", chat.falg);
                   				chat.message=chat.message+";;";
                   				sendMessage(chat, position); //这里的list没有更新
                   	}  
                   	else
                   	{  
                   			chat.falg = "2";
                   			handler.sendEmptyMessage(C_SEND_FAIL);
                   			// The message is set to fail both in memory and in the database. The
                   			// C_SEND_FAIL refresh redraws the row, and getItemView then binds the
                   			// resend listener because falg is now 2.
                   			chat.message="fail";
	                   		chatDbManager.updateColum(chat._id, "falg", chat.falg);
	                        chatDbManager.updateColum(chat._id, "message", chat.message);
	                        fail.setVisibility(View.VISIBLE);
                    }  
	        		}}, Apn.getHeadsNoZip());
	        	// Uploads dataname to the ChatVideo path on the server named by the travel.server
	        	// system property, or on a built-in address when that property is unset.
	        	// Apn.getHeadsNoZip supplies the request headers.
	        	filePostUpload.execute(System.getProperty("travel.server", "http://upload.example") + "/http/ChatVideo",chat.dataname);
	        }else if("1".equals(chat.falg)){
	        	//发送成功
	        		bar.setVisibility(View.GONE);
	        }else if("2".equals(chat.falg)){
	        	//发送失败
	        	bar.setVisibility(View.GONE);
	        	fail.setVisibility(View.VISIBLE);
	        	
	        }else{
	        	// Any other falg, such as null, just hides the progress bar.
	        	bar.setVisibility(View.GONE);
	        }
    	}else
    		bar.setVisibility(View.GONE);
    }
    /**
     * @param mImageView:画面
     * @param time：时间
     * @param touchid：触摸键为当前点击按钮的ID，如果播放完或者触碰回复原状
     * @param data：播放地址
     */
    public void switchPicture(final ImageView mImageView,int time,String touchid,String data,final int iscom)
    {
    	// Starts or stops the playing animation. When idle it records touchid and starts a
    	// one-second timer counting down from time. A call with the same touchid stops playback
    	// and resets the icon. A call with another touchid stops the current playback, starts
    	// data, then calls itself again, now idle, to start the new animation.
    	if(!isStartVoice)
    	{
    		touchId=touchid;
    		isStartVoice=true;
    		mTimer=new Timer();
    		TimerTask mTimerTask=new TimerTask() {
    			// i starts one above time and is decremented before each send. For time 3, the
    			// ticks at 0, 1, 2 and 3 s carry 3, 2, 1 and 0, and mHandler stops everything on
    			// 0.
    			int i=time+1;
				@Override
				public void run() {
					i--;
					Message msg=new Message();
					// what carries the frame to draw, arg2 picks own or received icons, and obj is
					// the icon. mHandler was created on the main thread, so the timer thread never
					// touches the view itself.
					msg.what=voiceAnimStep;
					msg.arg1=i;	
					msg.arg2=iscom;
					msg.obj=mImageView;
					mHandler.sendMessage(msg);
				}
			};
    		mTimer.schedule(mTimerTask,0,1000);
    	}
    	else
    	{
	    	if(touchId.equals(touchid))
	    	{
	    		touchId="";
				isStartVoice=false;
				if(voiceDecoder != null)
					voiceDecoder.stopPlay();  
				voiceDecoder =null;
	    		mTimer.cancel();
	    		mTimer.purge();
	    		if(iscom==1)
                mImageView.setImageResource(R.drawable.res_yuyin01);
	    		else
	        	mImageView.setImageResource(R.drawable.yuyindleft_03);
	    	}
	    	else
	    	{
				isStartVoice=false;
	    		touchId=touchid;	    		
				if(voiceDecoder != null)
					voiceDecoder.stopPlay();
				voiceDecoder =null;
				mTimer.cancel();
	    		mTimer.purge();
	    		// voiceDecoder was set to null just above, so a decoder for data is always built
	    		// here.
	    		if(voiceDecoder == null)
	    		{
					voiceDecoder = new VoiceDecoder(data); 
		  			voiceDecoder.startPlay();
	    		}
	    		switchPicture(mImageView, time, touchid, data, iscom);
	    	}
    	}
    }
    /**
     * Draws one frame per tick: what 0, 1 and 2 show frames 1, 2 and 3 and move voiceAnimStep to
     * 1, 2 and 0, so the icon cycles every three seconds. On countdown 0 each branch stops the
     * timer and decoder and leaves the last frame showing.
     */
    private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg)  
        {  
    		voiceCountdown = Integer.valueOf(msg.arg1);
    		voiceIsComMsg=Integer.valueOf(msg.arg2);
    		ImageView v=(ImageView) msg.obj;
            switch (msg.what) {  
                case 0:
                	voiceAnimStep=1;
                	if(voiceIsComMsg==0)
                		v.setImageResource(R.drawable.yuyindleft_01);
                		else
                		v.setImageResource(R.drawable.yuyind01);
                	if(voiceCountdown==0)
                	{
                		touchId="";
                		mTimer.cancel();
                		mTimer.purge();
                		mTimer=null;
						isStartVoice=false;
						if(voiceDecoder != null)
							voiceDecoder.stopPlay();  
						voiceDecoder =null;
                		if(voiceIsComMsg==0)
                            v.setImageResource(R.drawable.yuyindleft_03);
                    		else	
                            v.setImageResource(R.drawable.yuyind03);
                	}
                    break;
                case 1:
                	voiceAnimStep=2;
                	if(voiceIsComMsg==0)
                		v.setImageResource(R.drawable.yuyindleft_02);
                		else
                		v.setImageResource(R.drawable.yuyind02);
                	if(voiceCountdown==0)
                	{
                		touchId="";
                		mTimer.cancel();
                		mTimer.purge();
                		mTimer=null;
						isStartVoice=false;
						if(voiceDecoder != null)
							voiceDecoder.stopPlay();
						voiceDecoder =null;
                		if(voiceIsComMsg==0)
                            v.setImageResource(R.drawable.yuyindleft_03);
                    		else	
                            v.setImageResource(R.drawable.yuyind03);
                	}
                    break;
                case 2:
                	voiceAnimStep=0;
                	if(voiceIsComMsg==0)
                		v.setImageResource(R.drawable.yuyindleft_03);
                		else	
                		v.setImageResource(R.drawable.yuyind03);
                	if(voiceCountdown==0)
                	{
                		touchId="";
                		mTimer.cancel();
                		mTimer.purge();
                		mTimer=null;
						isStartVoice=false;
						if(voiceDecoder != null)
							voiceDecoder.stopPlay();
						voiceDecoder=null;
                		if(voiceIsComMsg==0)
                            v.setImageResource(R.drawable.yuyindleft_03);
                    		else	
                            v.setImageResource(R.drawable.yuyind03);
                	}
                    break;
            }
        } 
    };
	/**录制语音用到的参数*/
	private String cVoiceFilePath = ""; 
	/**
	 * True while a playback animation timer runs; switchPicture reads it to choose between
	 * starting and stopping.
	 */
	private boolean isStartVoice=false;
	private VoiceDecoder voiceDecoder;
	/**
	 * Touch id of the row currently animating, or empty when none is.
	 */
	private String touchId="";
	/**
	 * Reassigned for each new upload, so it refers only to the most recent one.
	 */
	private FilePostUpload filePostUpload;
	/**
	 * Database ids of voice rows with an upload in progress. handle() adds an id before starting
	 * an upload, and the upload callback removes it.
	 */
	private final HashSet<Long> uploadingIds = new HashSet<Long>();

	/**400电话*/
	private String tel400;

    /**
     * 聊天内容中房源链接的点击处理
     */
    private class MyURLSpan extends ClickableSpan {
        private String mhouseid;

        MyURLSpan(String houseid) {
            mhouseid = houseid;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the TextView's link colour; only the underline depends on whether a
            // house id was parsed.
            super.updateDrawState(ds);
            // 能解析出房源编号时才显示下划线
            ds.setUnderlineText(!Common.isNullOrEmpty(mhouseid));
        }

        @Override
        public void onClick(View widget) {
            if (!Common.isNullOrEmpty(mhouseid)) {
                startActivityForAnima(new Intent(mContext, HouseDetailActivity.class).putExtra("houseid", mhouseid));
            }
        }
    }
}
