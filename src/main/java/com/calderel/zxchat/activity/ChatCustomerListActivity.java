/*
 * Shows the locally stored contacts as one alphabetically sorted list under a header view, with a
 * letter side bar that jumps to the first contact of the touched letter. onCreate builds the
 * views, adds three default contact groups when the database has none, and registers a receiver
 * for the contact sync broadcast. Each onResume and each sync broadcast call getFriendList, which
 * reloads contacts from ImDbManager, sorts a copy into listMyFriend and gives it to a new
 * MyFriendAdapter, then restores the saved scroll offset. The list has one header view, so list
 * positions are one greater than indexes into listMyFriend; both the click handler and
 * getPositionForSection account for this.
 */
package com.calderel.zxchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.BaseListAdapter;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.entity.ImContactGroup;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.service.SynchImService;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.AddressChatCustomerListHeader;
import com.calderel.zxchat.widget.MM_FriendList_SideBar_V2;
import com.calderel.zxchat.widget.MenuHorizontalScrollView;
import com.calderel.zxchat.widget.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录界面
 */
public class ChatCustomerListActivity extends BaseActivity {

    private AddressChatCustomerListHeader listHeader;
    private Context mContext;
    private LinearLayout ll_menu;
    /**
     * Registered in registerBroadcast during onCreate and unregistered in onDestroy, so it must
     * exist for the whole life of the activity.
     */
    BroadcastReceiver synchUsersBroadCast;
    /**
     * child holds the list of lists last passed to initializeData; childs is rebuilt by each
     * getFriendList and receives one entry, the full contact list.
     */
    private List<List<ImContact>> child, childs;
    private MyFriendAdapter myFriendAdapter;
    private TextView midLetterTextView;
    /**
     * Number of contacts read by the last getFriendList.
     */
    private int sumCount = 0;
    private ImDbManager imDbManager;
    private MM_FriendList_SideBar_V2 sideBar;

    /**
     * Sorted copy of the contacts. The adapter rows, the letter headings and the side bar lookup
     * all index into it, and each reload replaces it with a new list rather than editing it.
     */
    private List<ImContact> listMyFriend = new ArrayList<>();

    private RelativeLayout rl_parent;

    private ListView elv_haoyou_menu;

    private TextView tv_nodata_search;

    private static final int MESSAGE_OK = 0;

    private int activeWindowId;

    // 保存群的数量
    private int groupMount;
    public HashMap<String, ImContact> pairs;
    /**
     * Starts true, is set true in onPause and false in onRestart. Because onRestart runs after
     * onPause when a stopped activity comes back, onResume sees false in that case.
     */
    private boolean flag = true;

    /**
     * Scroll state saved by the scroll listener and reapplied by initializeData, so a reload keeps
     * the list where the user left it.
     */
    private int scrollTop;
    private int scrollPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_chat_customer_list);
        // initView must run before registerOnclickListener, because the listeners attach to the
        // views it finds. The side bar callback uses myFriendAdapter, which exists only after the
        // first onResume.
        initView();
        initData();
        registerOnclickListener();
        registerBroadcast();
    }

    public void initView() {
        mContext = ChatCustomerListActivity.this;
        listHeader = new AddressChatCustomerListHeader(mContext, ChatManager
                .getInstance().getAddressListHeaderItem());
        rl_parent = (RelativeLayout) findViewById(R.id.fl_parent);
        elv_haoyou_menu = (ListView) findViewById(R.id.elv_haoyou_menu);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        // 添加标题
        elv_haoyou_menu.addHeaderView(listHeader);
        tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
        midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
        sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
        // The side bar shows the touched letter in this centered text view.
        sideBar.setTextView(midLetterTextView);
    }

    public void initData() {
        imDbManager = new ImDbManager(mContext);
        // Seeds the three default groups only when the database returns null or an empty group
        // list, so later starts leave existing groups untouched.
        if (imDbManager.getListContactGroup() == null
                || imDbManager.getListContactGroup().size() == 0) {
            imDbManager.insertContactGroup(new ImContactGroup("我的好友", "50"));
            imDbManager.insertContactGroup(new ImContactGroup("黑名单", "50"));
            imDbManager.insertContactGroup(new ImContactGroup("临时客户", "50"));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // One sixth of the screen width goes into a static field shared by every
        // MenuHorizontalScrollView; a 1080-pixel-wide screen gives 180.
        MenuHorizontalScrollView.ENLARGE_WIDTH = dm.widthPixels / 6;
        View divider = new View(this);
        divider.setBackgroundColor(Color.TRANSPARENT);
    }

    public void registerOnclickListener() {
        sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = myFriendAdapter.getPositionForSection(s.charAt(0));
                // -1 means no contact starts with the letter, and the list then stays where it is.
                if (position != -1) {
                    elv_haoyou_menu.setSelection(position);
                }
            }
        });

        // 注册子项单击事件
        elv_haoyou_menu
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int childPosition, long id) {
                        // Position 0 is the header view added in initView, and clicking it opens
                        // nothing.
                        if (childPosition < 1) {
                            return;
                        }
                        // Subtracts one for the header, so list position 3 opens the contact at
                        // index 2.
                        ImContact chf = listMyFriend.get(childPosition - 1);
                        Intent intent = new Intent();
                        // The target activity class is looked up from ChatManager's activity style
                        // instead of being fixed here.
                        intent.setClass(ChatCustomerListActivity.this,
                                ChatManager.getInstance().getActivityStyle()
                                        .getChatUserDetailActivity());
                        intent.putExtra("agentName", chf.imusername);
                        intent.putExtra("onLine", chf.online);
                        intent.putExtra("form", chf.name);
                        intent.putExtra("group_name", chf.contact_group_id);
                        intent.putExtra("fromActivity", "联系人列表");
                        startActivity(intent);
                    }
                });
        elv_haoyou_menu.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时保存当前滚动到的位置
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Only the idle state updates scrollPos. scrollTop below is taken on every
                    // state change, including the start of a scroll or fling.
                    scrollPos = elv_haoyou_menu.getFirstVisiblePosition();
                }
                View v = elv_haoyou_menu.getChildAt(0);
                // Pixel offset of the top of the first visible child, or 0 when the list has no
                // children yet.
                scrollTop = (v == null) ? 0 : v.getTop();

            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        flag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            flag = true;
        } catch (RuntimeException e) {

        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloads from the database each time the screen becomes visible, so contact changes made
        // on other screens appear on return.
        getFriendList();

        // The first branch needs child to hold exactly three lists and flag to be true; it hides
        // the no-data text, shows the list and hides the soft keyboard. Otherwise SynchImService
        // is started, unless a service with that class name is already running.
        if (child != null && child.size() == 3 && flag == true) {
            tv_nodata_search.setVisibility(View.GONE);
            rl_parent.setVisibility(View.VISIBLE);
            ZxChatUtils.hideSoftKeyBoard(this);
        } else {
            if (!ZxChatUtils.isServiceRunning(mContext,
                    SynchImService.class.getName()))
                startService(new Intent(this, SynchImService.class));
        }
    }

    public void getFriendList() {
        List<ImChatGroup> chatGroup = new ArrayList<ImChatGroup>();
        childs = new ArrayList<List<ImContact>>();
        List<ImChatGroup> queryGroups = imDbManager.getListChatGroup();
        // Keeps chat groups whose serverid is non-empty and is not the literal "%20"; only their
        // count is stored, in groupMount.
        for (ImChatGroup queryGroup : queryGroups) {
            if (!ZxChatStringUtils.isNullOrEmpty(queryGroup.serverid)
                    && !queryGroup.serverid.equals("%20")) {
                chatGroup.add(queryGroup);
            }
        }
        // 获取群的数目
        groupMount = chatGroup.size();
        // 获取全部好友
        List<ImContact> child = imDbManager.getListContact();
        sumCount = child.size();
        // sortGroupItem is applied to this copy, not to the list placed into childs.
        listMyFriend = new ArrayList<ImContact>(child);
        ZxChatUtils.sortGroupItem(listMyFriend);
        childs.add(child);
        initializeData(childs);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(synchUsersBroadCast);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("switchId", activeWindowId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // When the activity is embedded in a parent, Back is passed to the parent's onKeyDown and
        // this method returns true whatever the parent returns. Other keys, and Back with no
        // parent, get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
            getParent().onKeyDown(keyCode, event);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // 加载数据
    private void initializeData(List<List<ImContact>> listGroup) {
        child = listGroup;
        // A new adapter is built on every reload instead of updating the old one, which resets the
        // scroll; the next line restores it.
        myFriendAdapter = new MyFriendAdapter(mContext, listMyFriend);
        elv_haoyou_menu.setAdapter(myFriendAdapter);
        // scrollPos is a list position that counts the header, and scrollTop is the pixel offset
        // of that row.
        elv_haoyou_menu.setSelectionFromTop(scrollPos, scrollTop);
    }

    /**
     * Rows are drawn by getItemView from values. The letter headings and getPositionForSection
     * read the activity's listMyFriend, which is the list this adapter is built with in
     * initializeData.
     */
    class MyFriendAdapter<T> extends BaseListAdapter implements
            SectionIndexer {

        Context context;
        List<T> values;

        public MyFriendAdapter(Context context, List<T> values) {
            super(context, values);
            this.context = context;
            this.values = values;
        }

        public void updateData(List<ImContact> lst, List<Character> en_list) {
            // Unchecked cast of the new list, then a redraw of every visible row.
            this.values = (List<T>) lst;
            this.notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View convertView, int position) {
            ContactViewHolder contactViewHolder = null;

            // values and listMyFriend are the same list after initializeData, so one position
            // indexes both.
            ImContact ic = (ImContact) values.get(position);

            if (ZxChatStringUtils.isNullOrEmpty(ic.nickname)) {
                // A missing nickname is computed by Tools.getNickName and written back onto the
                // contact, so later binds of the same object skip the lookup.
                ic.nickname = Tools.getNickName(ic, context);
            }
            String online = ic.online;
            if ("1".equals(online)) {

            }

            String potrait = ic.potrait;
            // Falls back to LogoUrl when the portrait field is empty.
            if (ZxChatStringUtils.isNullOrEmpty(potrait)) {
                potrait = ic.LogoUrl;
            }
            // A recycled row is reused only if its tag is a ContactViewHolder. Otherwise a new row
            // is inflated, its child views are looked up once, and the holder is stored as the
            // row's tag.
            if (convertView != null
                    && ContactViewHolder.class.equals(convertView.getTag()
                    .getClass())) {
                contactViewHolder = (ContactViewHolder) convertView.getTag();
            } else {
                contactViewHolder = new ContactViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.zxchat_haoyou_child_item, null);
                convertView.findViewById(R.id.ll_left_icon);
                contactViewHolder.tv_category_for_search = (TextView) convertView
                        .findViewById(R.id.tv_category_for_search);
                contactViewHolder.v_division_line = convertView
                        .findViewById(R.id.v_division_line);
                contactViewHolder.tv_menu_child = (TextView) convertView
                        .findViewById(R.id.tv_menu_child);
                contactViewHolder.iv_left_icon = (ImageView) convertView
                        .findViewById(R.id.iv_left_icon);

                convertView.setTag(contactViewHolder);
            }

            // A letter heading appears on the first row and wherever FirstLetter differs from the
            // previous row; first letters A, A, B show a heading only on rows 0 and 2.
            if (position == 0) {
                contactViewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
                contactViewHolder.tv_category_for_search.setText("" + listMyFriend.get(position).FirstLetter);
            } else {
                if (listMyFriend.get(position).FirstLetter == listMyFriend.get(position - 1).FirstLetter) {
                    contactViewHolder.tv_category_for_search.setVisibility(View.GONE);
                } else {
                    contactViewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
                    contactViewHolder.tv_category_for_search.setText("" + listMyFriend.get(position).FirstLetter);
                }
            }
            // The display name is chosen in this order: remark name, then nickname, then
            // SolvivoName. The text is cut after deleteMH, to 13 characters plus "...". For
            // example, a 15-character name shows its first 13 characters followed by "...".
            if (!ZxChatStringUtils.isNullOrEmpty(ic.RemarksName)) {
                if (ZxChatStringUtils.deleteMH(ic.RemarksName).length() > 13) {
                    contactViewHolder.tv_menu_child.setText(ZxChatStringUtils
                            .deleteMH(ic.RemarksName).substring(0,13) + "...");
                } else {
                    contactViewHolder.tv_menu_child.setText(ZxChatStringUtils
                            .deleteMH(ic.RemarksName));
                }
            } else if (!ZxChatStringUtils.isNullOrEmpty(ic.nickname)) {
                if (ZxChatStringUtils.deleteMH(ic.nickname).length() > 13) {
                    contactViewHolder.tv_menu_child.setText(ZxChatStringUtils
                            .deleteMH(ic.nickname).substring(0,13) + "...");
                } else {
                    contactViewHolder.tv_menu_child.setText(ZxChatStringUtils
                            .deleteMH(ic.nickname));
                }
            } else if (!ZxChatStringUtils.isNullOrEmpty(ic.SolvivoName)) {
                if (ZxChatStringUtils.deleteMH(ic.SolvivoName).length() > 13) {
                    contactViewHolder.tv_menu_child.setText(ZxChatStringUtils
                            .deleteMH(ic.SolvivoName).substring(0,13) + "...");
                } else {
                    contactViewHolder.tv_menu_child.setText(ZxChatStringUtils
                            .deleteMH(ic.SolvivoName));
                }
            }

            // Uses potrait, which already holds LogoUrl when the portrait was empty, then LogoUrl,
            // then the default avatar drawable.
            if (potrait != null && !ZxChatStringUtils.isNullOrEmpty(potrait)) {
                ImageUtils.setImage(potrait,
                        R.drawable.zxchat_user_avater_default,
                        contactViewHolder.iv_left_icon);
            } else if (!ZxChatStringUtils.isNullOrEmpty(ic.LogoUrl)) {
                ImageUtils.setImage(ic.LogoUrl,
                        R.drawable.zxchat_user_avater_default,
                        contactViewHolder.iv_left_icon);
            } else if (!ZxChatStringUtils.isNullOrEmpty(ic.LogoUrl)) {
                ImageUtils.setImage(ic.LogoUrl,
                        R.drawable.zxchat_user_avater_default,
                        contactViewHolder.iv_left_icon);
            } else {
                contactViewHolder.iv_left_icon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.zxchat_user_avater_default));
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            // Returns fixed values; the side bar in this activity calls only
            // getPositionForSection.
            return null;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置（含列表头）
         */
        public int getPositionForSection(int section) {
            // Collects each contact's FirstLetter in list order and finds the first match with
            // indexOf. For first letters A, A, B, section 'B' gives index 2 and returns 3, which
            // counts the header row. The letter list is rebuilt on every call, so each lookup
            // walks all contacts.
            char c = (char) section;
            List<Character> li = new ArrayList<Character>();
            for (int i = 0; i < listMyFriend.size(); i++) {
                li.add(listMyFriend.get(i).FirstLetter);
            }

            if (li.contains(c)) {
                int index = li.indexOf(c);
                return index + 1;
            }
            return -1;
        }

        public class ViewHolder {
            public TextView tv_title;
            public TextView tv_name;
            public MyTextView tv_message;
            public TextView tv_pic;
            public TextView tv_ttt;
            public TextView tv_time;
            public TextView tv_new;
            public TextView tv_category_for_search;
            public ImageView iv_left_icon;
        }

        /**
         * Holds the child views looked up once per inflated row, so reused rows skip findViewById.
         */
        public class ContactViewHolder {
            TextView tv_menu_child_msg;
            TextView tv_menu_child;
            ImageView iv_left_icon;
            TextView tv_category_for_search;
            private View v_division_line;
        }

    }

    public interface OnClickRightBtnListener {
        void handlerRightBtn();

        void handlerMiddle();

        void handlerRightBtn2();
    }

    // 注册联系人同步广播
    private void registerBroadcast() {
        // The receiver is registered without a handler, so onReceive runs on the main thread and
        // can touch the list views directly.
        synchUsersBroadCast = new SynchUsersBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solvivo.agent.activity.synchusers");
        registerReceiver(synchUsersBroadCast, intentFilter);
    }

    public class SynchUsersBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the adapter from the database and restores the saved scroll position, as
            // onResume does.
            getFriendList();
        }
    }
}
