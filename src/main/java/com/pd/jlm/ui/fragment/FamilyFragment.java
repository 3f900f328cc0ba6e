/*
 * Shows the signed-in user's family on one screen: a grid of up to three members plus a management
 * tile, and a paged, filterable list of family messages with pictures, video and audio clips. Both
 * lists start from JSON cached in the app settings (loadCache) and are replaced when other code
 * pushes server results through setFamilyMemberData and setFamilyMessageData; this fragment only
 * sends requests through the protocol sender and never reads replies itself. msgType and mPage are
 * the shared state that pull-to-refresh, load-more and the filter popup all read when asking for
 * messages. Tapping a member opens a menu dialog chosen from the global account type, leading to
 * head change, rename, delete, disband or quit requests.
 */
package com.pd.jlm.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.FamilyMember;
import com.pd.jlm.entity.FamilyMessage;
import com.pd.jlm.ui.activity.AddDynamicActivity;
import com.pd.jlm.ui.activity.AddFamilyMemberActivity;
import com.pd.jlm.ui.activity.FamilyActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.ImageViewActivity;
import com.pd.jlm.ui.widget.HAlertDialog;
import com.pd.jlm.ui.widget.MemberMenuDialog;
import com.pd.jlm.ui.widget.ModifyNameAlertDialog;
import com.pd.jlm.ui.widget.NewHelpWindow;
import com.pd.jlm.ui.widget.SXPopupWindow;
import com.pd.jlm.util.D5FileUtil;
import com.pd.jlm.util.RecodeUtil;
import com.pd.jlm.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FamilyFragment extends Fragment implements View.OnClickListener {
    /**
     * Full member list, including the synthetic "me" entry at index 0, while the grid list holds
     * only the first three plus an optional management tile; it is static and public, so every
     * instance and other classes share it, and each member refresh clears and refills it.
     */
    public static List<FamilyMember> mFamilyMemberListAll = new ArrayList<FamilyMember>();

    private FamilyItemAdapter mFamilyMemberAdapter;
    private MessageItemAdapter mFamilyMessageAdapter;

    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;

    private ListView mListView;
    private GridView mGridView;

    /**
     * Page count and page index last reported by setFamilyMessageData; load-more asks for mPage +
     * 1.
     */
    private int mTotalPage;
    private int mPage;
    /**
     * Current message filter passed to getNews; the popup sets it to 8, 6, 3 or 2 together with
     * the matching label, and refresh and load-more reuse whatever value is stored here.
     */
    private int msgType = 8;

    private List<FamilyMessage> mFamilyMessageList = new ArrayList<FamilyMessage>();
    private List<FamilyMember> mFamilyMemberList = new ArrayList<FamilyMember>();

    /**
     * Last name typed into a rename dialog, shared by both rename flows.
     */
    private String nickName;

    private RelativeLayout rlSxMessage;
    private SXPopupWindow sx;
    private TextView tvDynamic;
    private ImageView ivSX;

    /**
     * A new player is created for each audio tap; its completion listener releases it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * options draws member and sender heads rounded, with the default head shown while loading;
     * options1 is for message pictures, with the default picture as placeholder. Both cache in
     * memory and on disk.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions options1;

    /**
     * Puts back the plain filter bar background that onClick switched to the opened state,
     * whenever the popup closes.
     */
    private PopupWindow.OnDismissListener myOnDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            rlSxMessage.setBackgroundResource(R.drawable.trans);
        }
    };

    /**
     * Each filter row updates the label, stores the new msgType and asks for page 0 of that type
     * so the list restarts; the popup closes even when an unknown view is clicked.
     */
    private View.OnClickListener onSXItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.llXSAll:
                tvDynamic.setText(R.string.home_dynamic);
                msgType = 8;
                AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
                break;
            case R.id.llXSLiuYan:
                tvDynamic.setText(R.string.home_sx_liuyan);
                msgType = 6;
                AppEngine.getInstance().getProtocolSendUtil().getNews(0, 6);
                break;
            case R.id.llXSPhoto:
                tvDynamic.setText(R.string.home_sx_photo);
                msgType = 3;
                AppEngine.getInstance().getProtocolSendUtil().getNews(0, 3);
                break;
            case R.id.llXSDevice:
                tvDynamic.setText(R.string.device);
                msgType = 2;
                AppEngine.getInstance().getProtocolSendUtil().getNews(0, 2);
                break;
            default:
                break;
            }

            sx.dismiss();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Drop the saved child fragment state
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        // Retained, so fields such as the lists and msgType outlive a configuration change while
        // the view below is rebuilt.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_family, container,
                false);
        // init must run before loadCache so the adapters already exist and the cached data is
        // shown at once.
        init(view);

        loadCache();

        // Shows the first-run help overlay only while the settings flag is set.
        if (AppEngine.getInstance().getSetting().getIsFirstFlag4NewHelp()) {
            NewHelpWindow.show(getActivity(), 1);
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defult_head)
                .delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(180)).build();

        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic)
                .delayBeforeLoading(0).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisc(true).build();

        return view;
    }

    /**
     * Fills both lists from JSON strings kept in settings. The member cache gets a "me" entry
     * inserted at index 0 with the global account type and head; the grid then takes the first
     * three entries and adds a management tile when the full list has four or more. Example: three
     * cached members plus me give four entries, so the grid shows me, two members and the tile,
     * and mFamilyMemberListAll keeps all four. An empty member cache leaves only "me" in the grid
     * and does not touch the static full list.
     */
    private void loadCache() {
        String str = AppEngine.getInstance().getSetting().getMember();

        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            List<FamilyMember> cacheList = gson.fromJson(str,
                    new TypeToken<LinkedList<FamilyMember>>() {
                    }.getType());
            FamilyMember fitem = new FamilyMember();
            fitem.setNickname(AppEngine.getInstance().getContext()
                    .getResources().getString(R.string.home_me));
            fitem.setType(HomeActivity.ACCOUNT_TYPE);
            fitem.setUser_head(HomeActivity.USER_HEAD);
            // This sentinel id is how the grid click handler tells the user's own entry from real
            // members.
            fitem.setUser_id("is_show_me");
            cacheList.add(0, fitem);

            mFamilyMemberList.clear();
            mFamilyMemberListAll.clear();

            // Takes at most the first three entries; with two entries both are copied.
            mFamilyMemberList.addAll(cacheList.subList(
                    0,
                    cacheList.size() <= 3 ? cacheList.size() : 3));
            mFamilyMemberListAll.addAll(cacheList);

            // The size is counted after "me" was added, so the tile appears once three or more
            // members are cached.
            if (cacheList.size() >= 4) {
                FamilyMember fm = new FamilyMember();
                fm.setType(1);
                fm.setNickname(AppEngine.getInstance().getContext()
                        .getResources().getString(R.string.management));
                mFamilyMemberList.add(fm);
            }

            if (mFamilyMemberAdapter != null) {
                mFamilyMemberAdapter.notifyDataSetChanged();
            }
        } else {
            FamilyMember fitem = new FamilyMember();
            fitem.setNickname(AppEngine.getInstance().getContext()
                    .getResources().getString(R.string.home_me));
            fitem.setType(HomeActivity.ACCOUNT_TYPE);
            fitem.setUser_head(HomeActivity.USER_HEAD);
            fitem.setUser_id("is_show_me");

            mFamilyMemberList.clear();
            mFamilyMemberList.add(fitem);
            if (mFamilyMemberAdapter != null) {
                mFamilyMemberAdapter.notifyDataSetChanged();
            }
        }

        // The message cache is loaded whole; an empty string leaves the current message list
        // unchanged.
        str = AppEngine.getInstance().getSetting().getNews();

        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            List<FamilyMessage> cacheList = gson.fromJson(str,
                    new TypeToken<LinkedList<FamilyMessage>>() {
                    }.getType());

            mFamilyMessageList.clear();
            mFamilyMessageList.addAll(cacheList);

            if (mFamilyMessageAdapter != null) {
                mFamilyMessageAdapter.notifyDataSetChanged();
            }
        }
    }

    // 初始化控件与控件事件
    private void init(View view) {
        initView(view);
        initData();
        initListener(view);
    }

    /**
     * Looks up the views the rest of the fragment uses; must run before initData and initListener,
     * which dereference these fields.
     */
    private void initView(View view) {
        ivSX = (ImageView) view.findViewById(R.id.ivSX);
        rlSxMessage = (RelativeLayout) view.findViewById(R.id.rlSxMessage);
        tvDynamic = (TextView) view.findViewById(R.id.tvDynamic);

        mGridView = (GridView) view.findViewById(R.id.gridView);

        mPtrFrame = (PtrClassicFrameLayout) view
                .findViewById(R.id.load_more_list_view_ptr_frame);
        mListView = (ListView) view
                .findViewById(R.id.load_more_small_image_list_view);
        mLoadMoreListViewContainer = (LoadMoreListViewContainer) view
                .findViewById(R.id.load_more_list_view_container);
    }

    /**
     * Resets the filter to 8 and the page to 0, binds both adapters and wires pull-to-refresh and
     * load-more.
     */
    private void initData() {
        msgType = 8;
        mPage = 0;

        mFamilyMemberAdapter = new FamilyItemAdapter();
        mFamilyMessageAdapter = new MessageItemAdapter();

        mGridView.setAdapter(mFamilyMemberAdapter);
        mListView.setAdapter(mFamilyMessageAdapter);

        // Keeps the refresh header visible for at least one second.
        mPtrFrame.setLoadingMinTime(1000);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Closes the refresh header after 15 seconds in case no reply reaches
                // setFamilyMessageData, which otherwise completes it.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.refreshComplete();
                    }
                }, 15000);

                // A refresh always restarts from page 0 with the current filter.
                AppEngine.getInstance().getProtocolSendUtil()
                        .getNews(0, msgType);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                // Pull-down is allowed only when the message list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mListView, header);
            }
        });

        mLoadMoreListViewContainer.useDefaultHeader();
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Waits one second, then asks for the page after the last one received; mPage and
                // msgType are read when the delay ends, not when the bottom was reached.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppEngine
                                .getInstance()
                                .getProtocolSendUtil()
                                .getNews(mPage + 1,
                                        msgType);
                    }
                }, 1000);
            }
        });

    }

    private void initListener(View view) {
        view.findViewById(R.id.ivPlus).setOnClickListener(this);
        view.findViewById(R.id.ivPhoto).setOnClickListener(this);
        view.findViewById(R.id.tvPhoto).setOnClickListener(this);

        ivSX.setOnClickListener(this);
        tvDynamic.setOnClickListener(this);

        // Index 3 is the management tile, which exists only when the full list has at least four
        // entries. Otherwise the menu depends on the list and the account type: a grid holding
        // only "me" gives a head-change menu; account type 0 gives head change or disband for me
        // and rename or delete for others; any other type gives head change or quit for me and
        // rename only for others.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                FamilyMember fm = mFamilyMemberList.get(position);

                if (position == 3) {
                    getActivity().startActivity(
                            new Intent(getActivity(), FamilyActivity.class));
                } else {
                    if (mFamilyMemberList.size() == 1) {
                        modifyHeadDialog(AppEngine.getInstance().getSetting()
                                .getPhoneNum());
                    } else {
                        if (HomeActivity.ACCOUNT_TYPE == 0) {
                            if (fm.getUser_id().equals("is_show_me")) {
                                showMainAccountDialog(AppEngine.getInstance()
                                        .getSetting().getPhoneNum());
                            } else {
                                showDeleteMemberDialog(fm.getUser_id(),
                                        fm.getPhone());
                            }
                        } else {
                            if (fm.getUser_id().equals("is_show_me")) {
                                showMemberExitDialog(AppEngine.getInstance()
                                        .getSetting().getPhoneNum());
                            } else {
                                showModifyNameDialog(fm.getUser_id(),
                                        fm.getPhone());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Draws the member grid straight from mFamilyMemberList; each cell is inflated fresh and
     * convertView is not reused.
     */
    private class FamilyItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFamilyMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFamilyMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FamilyMember item = mFamilyMemberList.get(position);

            View view = null;

            // Position 3 always gets the "more" layout with no data bound, matching the management
            // tile that is added last.
            if (position == 3) {
                view = LayoutInflater
                        .from(AppEngine.getInstance().getContext())
                        .inflate(R.layout.family_list_item_more, parent, false);

            } else {
                view = LayoutInflater
                        .from(AppEngine.getInstance().getContext()).inflate(
                                R.layout.family_list_item, parent, false);

                TextView tvName = (TextView) view.findViewById(R.id.tvName);

                ImageView ivNamePic = (ImageView) view
                        .findViewById(R.id.ivNamePic);
                // Type 0 entries are shown with an orange name and the extra name icon.
                if (item.getType() == 0) {
                    String nickName = item.getNickname();
                    // A nickname holding both "+" and "-" is cut after its first "-", so
                    // "a+b-name" shows as "name".
                    if (nickName.contains("-") && nickName.contains("+")) {
                        int s = nickName.indexOf("-") + 1;
                        nickName = nickName.substring(s);
                    }
                    tvName.setText(Html
                            .fromHtml("<font color=\"#ef6c00\">"
                                    + nickName
                                    + "</font>"));
                    ivNamePic.setVisibility(View.VISIBLE);
                } else {
                    String nickName = item.getNickname();
                    if (nickName != null) {

                        if (nickName.contains("-") && nickName.contains("+")) {
                            int s = nickName.indexOf("-") + 1;
                            nickName = nickName.substring(s);
                        }
                    }
                    tvName.setText(nickName);
                }
                ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);

                // Heads are stored as server-relative paths and joined to the file server URL; an
                // empty path shows the default head.
                if (!TextUtils.isEmpty(item.getUser_head())) {
                    String imgUrl = RestClient.getServerFileUrl()
                            + item.getUser_head();
                    ImageLoader.getInstance().displayImage(imgUrl, ivHead,
                            options);

                } else {
                    ivHead.setImageResource(R.drawable.defult_head);
                }
            }

            return view;
        }

    }

    /**
     * Draws one message row per entry, choosing text by the message type string and opcode, and
     * showing at most one of picture, video icon or audio bar.
     */
    private class MessageItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFamilyMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFamilyMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FamilyMessage item = mFamilyMessageList.get(position);

            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.message_list_item, parent, false);

            TextView tvNickname = (TextView) view
                    .findViewById(R.id.tvNickname);

            String nickName = item.getNickname();
            // Same nickname trimming as the member grid; the two literal nicknames below are
            // matched against the untrimmed value and replaced by app string resources.
            if (nickName.contains("+") && nickName.contains("-")) {
                int s = nickName.indexOf("-") + 1;
                nickName = nickName.substring(s);
            }
            if (item.getNickname().equalsIgnoreCase("我")) {
                tvNickname.setText(AppEngine.getInstance().getContext().getResources()
                        .getString(R.string.home_me));
            } else if (item.getNickname().equalsIgnoreCase("胖豆管家")) {
                tvNickname.setText(AppEngine.getInstance().getContext().getResources()
                        .getString(R.string.app_name));
            } else {
                tvNickname.setText(nickName);
            }
            TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);

            // Type "1" messages show both address and content in red.
            if (item.getType().equals("1")) {
                tvAddress.setText(Html.fromHtml("<font color=\"#FF0000\">"
                        + item.getAddress() + "</font>"));
            } else {
                tvAddress.setText(item.getAddress());
            }

            // The address row is hidden when StringUtil.isNull reports the raw address.
            if (StringUtil.isNull(item.getAddress())) {
                tvAddress.setVisibility(View.GONE);
            } else {
                tvAddress.setVisibility(View.VISIBLE);
            }

            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);

            if (item.getType().equals("1")) {
                try {
                    // For type "1" the content is a numeric code that RecodeUtil turns into text;
                    // non-numeric content is caught and the content view keeps its layout text.
                    int code = Integer.parseInt(item.getContent());

                    tvContent.setText(Html.fromHtml("<font color=\"#FF0000\">"
                            + RecodeUtil.getStringByCode(getActivity(), code, "")
                            + "</font>"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (item.getType().equals("3")) {
                tvContent.setText(String.format(AppEngine.getInstance()
                        .getContext().getResources()
                        .getString(R.string.upload_image), item.getContent()));
            } else if (item.getType().equals("2")) {

                // Device messages (type "2") pick a format string by opcode; any other opcode
                // shows the raw content.
                if (item.getOpcode() == 2) {
                    tvContent.setText(String.format(AppEngine.getInstance()
                            .getContext().getResources()
                            .getString(R.string.add_xx_device_succ), item
                            .getContent()));
                } else if (item.getOpcode() == 3) {

                    try {
                        // Opcode 3 content holds two comma-separated parts, so "a,b" fills the two
                        // format slots with "a" and "b"; with fewer parts the exception is caught
                        // and no text is set.
                        tvContent.setText(String.format(AppEngine.getInstance()
                                .getContext().getResources()
                                .getString(R.string.device_xx_rename), item
                                .getContent().split(",")[0], item.getContent()
                                .split(",")[1]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getOpcode() == 4) {
                    tvContent.setText(String.format(AppEngine.getInstance()
                            .getContext().getResources()
                            .getString(R.string.del_xx_device), item
                            .getContent()));
                } else if (item.getOpcode() == 5) {
                    tvContent.setText(String.format(AppEngine.getInstance()
                            .getContext().getResources()
                            .getString(R.string.device_xx_reset), item
                            .getContent()));
                } else {
                    tvContent.setText(item.getContent());
                }
            } else {
                // Two fixed user ids get fixed resource strings in place of their content.
                if (item.getUser_id().equalsIgnoreCase("123456789")) {
                    tvContent.setText(AppEngine.getInstance().getContext().getResources()
                            .getString(R.string.pandou_m1));
                } else if (item.getUser_id().equalsIgnoreCase("1234567890")) {
                    tvContent.setText(AppEngine.getInstance().getContext().getResources()
                            .getString(R.string.pandou_m2));
                } else {
                    tvContent.setText(item.getContent());
                }

            }

            // Visibility follows the raw content, not the formatted text set above.
            if (StringUtil.isNull(item.getContent())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }

            TextView tvTime = (TextView) view.findViewById(R.id.tvTime);

            tvTime.setText(Utils.getFormatTime(item.getTime()));
            ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);

            if (!TextUtils.isEmpty(item.getUser_head())) {
                ImageLoader.getInstance().displayImage(
                        RestClient.getServerFileUrl() + item.getUser_head(),
                        ivHead, options);
            } else {
                ivHead.setImageResource(R.drawable.defult_head);
            }
            // The tag holds the full head URL even when the head path is empty.
            ivHead.setTag(RestClient.getServerFileUrl() + item.getUser_head());

            ImageView ivImg = (ImageView) view.findViewById(R.id.ivImg);
            // The picture URL is tagged first so its click handler can read it from the view; the
            // video branch replaces this tag with the message itself.
            ivImg.setTag(RestClient.getServerFileUrl() + item.getImage());
            if (!TextUtils.isEmpty(item.getImage())) {

                ivImg.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(item.getImage())) {
                    ImageLoader.getInstance().displayImage(
                            RestClient.getServerFileUrl() + item.getImage(),
                            ivImg, options1);

                } else {
                    ivImg.setImageResource(R.drawable.default_pic);
                }

                // Opens the full-screen viewer with the tagged URL as "fileName"; any failure is
                // ignored.
                ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String url = (String) v.getTag();
                            Intent i = new Intent(getActivity(),
                                    ImageViewActivity.class);
                            i.putExtra("fileName", url);
                            getActivity().startActivity(i);
                        } catch (Exception e) {
                        }
                    }
                });

            } else if (!TextUtils.isEmpty(item.getVide())) {
                ivImg.setVisibility(View.VISIBLE);
                ivImg.setImageResource(R.drawable.video);
                // The tag now holds the message object, so the click handler builds the URL from
                // its video path.
                ivImg.setTag(item);
                ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            FamilyMessage i = (FamilyMessage) v.getTag();
                            // Hands the video URL to any app that accepts "video/mp4"; if none
                            // can, the exception is printed and nothing opens.
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(RestClient.getServerFileUrl()
                                    + i.getVide());
                            it.setDataAndType(uri, "video/mp4");
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(item.getAudio())) {
                ivImg.setVisibility(View.GONE);
                LinearLayout llAudio = (LinearLayout) view
                        .findViewById(R.id.llAudio);

                llAudio.setVisibility(View.VISIBLE);
                // The bar carries its message so the click handler can read the audio path from
                // the tapped view.
                llAudio.setTag(item);

                llAudio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The label is looked up inside the tapped bar, so the countdown updates
                        // the row that was tapped.
                        TextView tvLen = (TextView) v.findViewById(R.id.tvLen);

                        FamilyMessage i = (FamilyMessage) v.getTag();

                        toPlayAudio(RestClient.getServerFileUrl() + i.getAudio());
                        // The clip length comes from the file name: the part after the last "_" in
                        // the name without extension is seconds, so "rec_12" gives a 12-second
                        // countdown. If parsing fails miao stays 0 and the countdown ends at once.
                        String name = Utils.getNameByPathNoExt(item.getAudio());

                        int miao = 0;
                        try {
                            miao = Integer.parseInt(name.substring(name
                                    .lastIndexOf("_") + 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ImageView audioPlay = (ImageView) v
                                .findViewById(R.id.audioPlay);
                        AnimationDrawable ani = (AnimationDrawable) audioPlay
                                .getBackground();
                        // 设置循环播放
                        ani.setOneShot(false);
                        ani.start();

                        // The countdown drives the length label and stops the animation; it is
                        // timed from the file-name length, independent of the player.
                        AudioTimeCount atc = new AudioTimeCount(miao * 1000,
                                1000, tvLen, ani, audioPlay);
                        atc.start();
                    }
                });

                TextView tvLen = (TextView) view.findViewById(R.id.tvLen);

                String name = Utils.getNameByPathNoExt(item.getAudio());

                // Shows the clip length as seconds followed by a double quote, e.g. 12".
                tvLen.setText(name.substring(name.lastIndexOf("_") + 1) + "\"");

            } else {
                ivImg.setVisibility(View.GONE);
            }

            RelativeLayout rlItem4Msg = (RelativeLayout) view
                    .findViewById(R.id.rlItem4Msg);
            rlItem4Msg.setTag(item);

            return view;
        }

    }

    /**
     * Replaces the member lists with a server list. The "me" entry gets type 1 when any fetched
     * member has type 0, otherwise 0, and HomeActivity.ACCOUNT_TYPE follows it; when no members
     * come back, "me" alone is forced to type 1. The list passed in is changed, since "me" is
     * inserted at its front. Example: two fetched members, one of type 0, give a three-entry list
     * with me as type 1, shown fully with no management tile.
     */
    public void setFamilyMemberData(List<FamilyMember> list) {
        // When the grid held only "me" before this update, it and the global type are set to 1
        // first; this happens even when list is null.
        if (mFamilyMemberList.size() == 1) {
            mFamilyMemberList.get(0).setType(1);
            HomeActivity.ACCOUNT_TYPE = 1;
        }
        if (list != null) {
            int type = 0;
            for (FamilyMember fm : list) {
                if (fm.getType() == 0) {
                    type = 1;
                }
            }

            FamilyMember fitem = new FamilyMember();
            fitem.setNickname(AppEngine.getInstance().getContext()
                    .getResources().getString(R.string.home_me));
            fitem.setType(type);
            HomeActivity.ACCOUNT_TYPE = type;
            fitem.setUser_head(HomeActivity.USER_HEAD);
            fitem.setUser_id("is_show_me");

            list.add(0, fitem);

            if (list.size() == 1) {
                list.get(0).setType(1);
                HomeActivity.ACCOUNT_TYPE = 1;
            }

            mFamilyMemberList.clear();
            mFamilyMemberListAll.clear();

            mFamilyMemberList.addAll(list.subList(0,
                    list.size() <= 3 ? list.size() : 3));
            mFamilyMemberListAll.addAll(list);

            // Four or more entries, "me" included, add the management tile at index 3, as in
            // loadCache.
            if (list.size() >= 4) {
                FamilyMember fm = new FamilyMember();
                fm.setType(1);
                fm.setNickname(AppEngine.getInstance().getContext()
                        .getResources().getString(R.string.management));
                mFamilyMemberList.add(fm);
            }

            if (mFamilyMemberAdapter != null) {
                mFamilyMemberAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Relies on index 0 being the "me" entry that loadCache and setFamilyMemberData put first, and
     * copies the current global head into it.
     */
    public void updateHead() {
        mFamilyMemberList.get(0)
                .setUser_head(HomeActivity.USER_HEAD);
        if (mFamilyMemberAdapter != null) {
            mFamilyMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes one page of messages: page 0 replaces the list, later pages append. loadMoreFinish
     * takes (emptyResult, hasMore), so each call first leaves load-more enabled and then turns it
     * off once curPage reaches totalPage - 1. Example: totalPage 3 keeps load-more on after pages
     * 0 and 1 and off after page 2; totalPage 0 turns it off at page 0. A null list changes
     * nothing and leaves the header to the 15-second fallback.
     */
    public void setFamilyMessageData(List<FamilyMessage> list, int totalPage,
            int curPage) {
        if (list != null) {
            mTotalPage = totalPage;
            mPage = curPage;

            if (mPage == 0) {
                mFamilyMessageList.clear();
                if (mPtrFrame != null)
                    mPtrFrame.refreshComplete();
                if (mLoadMoreListViewContainer != null)
                    mLoadMoreListViewContainer.loadMoreFinish(false, true);

            } else {
                if (mPtrFrame != null)
                    mPtrFrame.refreshComplete();

                // 不再显示加载处理
                mLoadMoreListViewContainer.loadMoreFinish(false, true);
            }

            mFamilyMessageList.addAll(list);
            if (mPage >= mTotalPage - 1) {
                if (mPtrFrame != null)
                    mPtrFrame.refreshComplete();

                if (mLoadMoreListViewContainer != null)
                    mLoadMoreListViewContainer.loadMoreFinish(false, false);
            }

            if (mFamilyMessageAdapter != null) {
                mFamilyMessageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Request code for the gallery pick; it goes through the host activity's
     * startActivityForResult, so the result is delivered to the activity, not to this fragment.
     */
    private int RESULT_LOAD_IMAGE = 1002;

    /**
     * The filter icon and its label open the same popup, built new on each open; both photo
     * controls open the post screen and log analytics event "3".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivPlus:
            // A failure to start the add-member screen is ignored silently.
            try {
                startActivity(new Intent(getActivity(),
                        AddFamilyMemberActivity.class));
            } catch (Exception e) {

            }
            break;
        case R.id.ivSX:
            sx = new SXPopupWindow(getActivity(), 1, onSXItemClick);
            sx.showAsDropDown(ivSX);
            // Switches the filter bar to its opened background until myOnDismissListener resets
            // it.
            rlSxMessage.setBackgroundResource(R.drawable.sx_message_down);
            sx.setOnDismissListener(myOnDismissListener);
            break;
        case R.id.tvDynamic:
            sx = new SXPopupWindow(getActivity(), 1, onSXItemClick);
            sx.showAsDropDown(ivSX);
            rlSxMessage.setBackgroundResource(R.drawable.sx_message_down);
            sx.setOnDismissListener(myOnDismissListener);
            break;
        case R.id.ivPhoto:
            try {
                startActivity(new Intent(getActivity(), AddDynamicActivity.class));
                MobclickAgent.onEvent(getActivity(), "3");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.tvPhoto:
            try {
                startActivity(new Intent(getActivity(), AddDynamicActivity.class));
                MobclickAgent.onEvent(getActivity(), "3");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Lets other code change the filter that the next refresh or load-more uses, without reloading
     * now.
     */
    public void setMsgType(int type) {
        this.msgType = type;
    }

    public int getMsgType() {
        return this.msgType;
    }

    /**
     * Plays a remote clip: prepareAsync returns at once and start runs in the prepared callback,
     * so the UI thread is not held during loading. Setup errors are printed and nothing plays.
     */
    private void toPlayAudio(String filePath) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released when playback ends, so each one is used only once.
                    mp.release();
                }
            });
            // 这里应该是异步加载歌曲资源，此处会产生一部分时间，故异步准备，不能堵塞
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down the clip length in one-second ticks on the length label and, when done, stops
     * the animation and shows the full length again.
     */
    private class AudioTimeCount extends CountDownTimer {
        private TextView tvLen;
        private ImageView ivImg;
        private AnimationDrawable ani;
        private long timeCount;

        public AudioTimeCount(long millisInFuture, long countDownInterval,
                TextView tv, AnimationDrawable ad, ImageView iv) {
            super(millisInFuture, countDownInterval);
            this.tvLen = tv;
            this.ani = ad;
            // Kept to restore the full length at the end, so 12000 ms shows 12" again.
            this.timeCount = millisInFuture;
            this.ivImg = iv;
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            if (ani != null) {
                ani.stop();
            }
            tvLen.setText(timeCount / 1000 + "\"");
            // Puts the audio_play drawable back as background, which the next tap casts to
            // AnimationDrawable and starts.
            ivImg.setBackgroundResource(R.anim.audio_play);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Remaining time is truncated to whole seconds, so 11999 ms shows 11".
            int time = (int) (millisUntilFinished / 1000);
            tvLen.setText(time + "\"");
        }
    }

    /**
     * Menu for the main account's own entry: its phone number, change head, and disband, which
     * first goes through a confirm dialog.
     */
    private void showMainAccountDialog(String phone) {
        final MemberMenuDialog dialog = new MemberMenuDialog(getActivity());
        dialog.setMenu0(phone);
        dialog.setMenu1(R.string.modify_head);
        dialog.setMenu2(R.string.disband_familys);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setMenu1Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Opens the system gallery; the picked image goes back to the host activity
                    // with RESULT_LOAD_IMAGE.
                    getActivity().startActivityForResult(i, RESULT_LOAD_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setMenu2Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sureDisbandDialog();
                dialog.dismiss();
            }
        });

        dialog.setCanclOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirmation for disbanding; only the right button sends disbandFamily, while cancel and
     * outside taps just close.
     */
    private void sureDisbandDialog() {
        final HAlertDialog dialog = new HAlertDialog(getActivity());
        dialog.setMessage(R.string.home_disbind_tips);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.home_disbind, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppEngine.getInstance().getProtocolSendUtil().disbandFamily();

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Menu a main account sees for another member: rename through a name dialog, or delete after
     * confirmation; memberId is captured for both.
     */
    private void showDeleteMemberDialog(final String memberId, String phone) {
        final MemberMenuDialog dialog = new MemberMenuDialog(getActivity());
        dialog.setMenu0(phone);
        dialog.setMenu1(R.string.fm_modify_name);
        dialog.setMenu2(R.string.delete_members);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setMenu1Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ModifyNameAlertDialog emDialog = new ModifyNameAlertDialog(
                        getActivity());
                emDialog.setMessage(R.string.fm_modify_name);
                emDialog.setRightButton(R.string.ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        emDialog.dismiss();
                        nickName = emDialog.getNickName();

                        // An empty name sends nothing; the dialog is already closed either way.
                        if (!nickName.isEmpty()) {
                            AppEngine
                                    .getInstance()
                                    .getProtocolSendUtil()
                                    .modifyNickname(nickName, memberId);
                        }
                    }
                });
                emDialog.show();
                dialog.dismiss();
            }
        });

        dialog.setMenu2Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sureDeleteDialog(memberId);
                dialog.dismiss();
            }
        });

        dialog.setCanclOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirmation for removing one member by id through delFamilyMember.
     */
    private void sureDeleteDialog(final String memberId) {
        final HAlertDialog dialog = new HAlertDialog(getActivity());
        dialog.setMessage(R.string.home_del_tips);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppEngine.getInstance().getProtocolSendUtil()
                        .delFamilyMember(memberId);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Menu a non-main member sees for their own entry: change head, or quit the family after
     * confirmation.
     */
    private void showMemberExitDialog(String phone) {
        final MemberMenuDialog dialog = new MemberMenuDialog(getActivity());
        dialog.setMenu0(phone);
        dialog.setMenu1(R.string.modify_head);
        dialog.setMenu2(R.string.quite_familys);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setMenu1Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getActivity().startActivityForResult(i, RESULT_LOAD_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setMenu2Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sureMemberExitDialog();
                dialog.dismiss();
            }
        });

        dialog.setCanclOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void sureMemberExitDialog() {
        final HAlertDialog dialog = new HAlertDialog(getActivity());
        dialog.setMessage(R.string.home_quit_tips);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finds the family's main account as the last entry of type 0 in the full list; if
                // there is none, an empty id is sent.
                String primaryId = "";
                for (FamilyMember fm : mFamilyMemberListAll) {
                    if (fm.getType() == 0) {
                        primaryId = fm.getUser_id();
                    }
                }
                AppEngine.getInstance().getProtocolSendUtil().quitFamily(
                        primaryId);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Used when the grid holds only "me": the menu offers head change alone, with the second item
     * hidden.
     */
    private void modifyHeadDialog(String phone) {
        final MemberMenuDialog dialog = new MemberMenuDialog(getActivity());
        dialog.setMenu0(phone);
        dialog.setMenu1(R.string.modify_head);
        dialog.setCanceledOnTouchOutside(true);
        dialog.hideMenu2(true);

        dialog.setMenu1Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getActivity().startActivityForResult(i, RESULT_LOAD_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setMenu2Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanclOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rename-only menu a non-main member sees for others, with the same name dialog and empty-name
     * rule as showDeleteMemberDialog.
     */
    private void showModifyNameDialog(final String memberId, String phone) {
        final MemberMenuDialog dialog = new MemberMenuDialog(getActivity());
        dialog.setMenu0(phone);
        dialog.setMenu1(R.string.fm_modify_name);
        dialog.setCanceledOnTouchOutside(true);
        dialog.hideMenu2(true);

        dialog.setMenu1Onclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ModifyNameAlertDialog emDialog = new ModifyNameAlertDialog(
                        getActivity());
                emDialog.setMessage(R.string.fm_modify_name);
                emDialog.setRightButton(R.string.ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        emDialog.dismiss();
                        nickName = emDialog.getNickName();

                        if (!nickName.isEmpty()) {
                            AppEngine
                                    .getInstance()
                                    .getProtocolSendUtil()
                                    .modifyNickname(nickName, memberId);
                        }
                    }
                });
                emDialog.show();
                dialog.dismiss();
            }
        });

        dialog.setCanclOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private String mFileName;

    /**
     * Uploads a new head from a local image path. The bitmap is decoded, D5FileUtil copies the
     * file under its own name, and only when that copy reports success is the bitmap written as
     * JPEG into the D5Home folder on external storage and sent, with the app version number,
     * through modifyHead. An empty path does nothing.
     */
    public void toModifyHead(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)) {
            Bitmap photo = BitmapFactory.decodeFile(picturePath);

            String fileName = Utils
                    .getNameByPath(picturePath);
            boolean copyFlag = D5FileUtil.copyFileAndRename(picturePath,
                    Utils
                            .getNameByPath(picturePath));

            if (copyFlag) {
                File sdCard = Environment.getExternalStorageDirectory();

                mFileName = fileName;
                int ver = Utils.getVersionNum(getActivity());

                // The file name is taken from the picked path, so the upload keeps the original
                // name.
                String filePath = sdCard.getPath() + "/D5Home/" + fileName;

                File file = new File(filePath);

                try {
                    // createNewFile does nothing when the file already exists; FileOutputStream
                    // then truncates it before writing.
                    file.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(file);
                    // Quality 20 of 100 keeps the uploaded file small at the cost of detail.
                    boolean bool = photo.compress(Bitmap.CompressFormat.JPEG, 20, fOut);

                    if (bool) {
                        fOut.flush();
                        fOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                AppEngine.getInstance().getProtocolSendUtil()
                        .modifyHead(filePath, ver);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the support fragment's private child fragment manager
        try {
            // With the field cleared, the support Fragment builds a new child manager on its next
            // attach; if the field is missing or cannot be set, the reflection error is rethrown
            // unchecked and detach fails.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
