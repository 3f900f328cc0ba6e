/*
 * Shows a paged list of system messages and lets the user reload it by pulling down or fetch the
 * next page by scrolling to the bottom. Each request goes out through the protocol sender, and
 * each reply comes back through onProtocolMsg, which posts it to mHandler. The handler turns the
 * JSON "data" array into SysMsgEntity objects and passes them to updateData. updateData keeps
 * mPage and mTotalPage, replaces or extends itemList, and sets the refresh header and load-more
 * footer. ItemAdapter draws rows straight from itemList, so a change to the list must be followed
 * by notifyDataSetChanged.
 */
package com.pd.jlm.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.SysMsgEntity;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SysMessageActivity extends BaseActivity {
    private ItemAdapter itemAdapter; // 数据配置
    /**
     * Backing list read by ItemAdapter; updateData clears it when page 0 arrives and appends for
     * any other page.
     */
    private List<SysMsgEntity> itemList = new ArrayList<SysMsgEntity>(); // 数据
    private ListView mListView;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Zero-based number of the last page applied by updateData; load-more asks for mPage + 1.
     */
    private int mPage;
    /**
     * Page count from the last non-empty reply; the last page is mTotalPage - 1.
     */
    private int mTotalPage;
    private TextView tvNoMessage;//暂无消息文本框
    private RelativeLayout rlRefresh;//刷新区域

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sys_message);
        super.onCreate(savedInstanceState);

        setTitleBarText(getString(R.string.manage_sys_message));
        tvNoMessage = (TextView) findViewById(R.id.tvNoMessage);
        rlRefresh = (RelativeLayout) findViewById(R.id.rlRefresh);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mListView = (ListView) findViewById(R.id.load_more_small_image_list_view);
        mLoadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // Asks for page 0; the loading dialog shown next is removed in updateData or in the
        // handler's failure paths.
        AppEngine.getInstance().getProtocolSendUtil().getSysMsg(0);
        showLoadingDialog(this, R.string.loading_tip);
        itemAdapter = new ItemAdapter();
        mPage = 0;
        mTotalPage = 0;
        mListView.setAdapter(itemAdapter);

        // 下拉列表更新数据
        mPtrFrame.setLoadingMinTime(1000);
        // The pull-to-refresh header keys its last-update time to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //请求数据
                AppEngine.getInstance().getProtocolSendUtil().getSysMsg(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
        });

        // 列表加载更多数据
        mLoadMoreListViewContainer.useDefaultHeader();
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Waits 1000 ms before asking for the following page, e.g. with mPage 2 it
                // requests page 3.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppEngine.getInstance().getProtocolSendUtil().getSysMsg(mPage + 1);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                int action = msg.what;
                // The reply JSON travels in obj and the protocol action in what, as packed by
                // onProtocolMsg.
                JSONObject json = (JSONObject) msg.obj;
                switch (action) {
                    case Protocol.get_personal_msg: // 系统消息
                    {
                        // Only status "111" carries a page of messages. Any other status becomes a
                        // toast text through RecodeUtil, and the loading dialog, the pull and the
                        // load-more footer end.
                        if (json.getString("status").equals(Protocol.PROTOCOL_OK)) {
                            String data = json.getString("data");
                            int totalPage = json.getInt("total_page");
                            int page = json.getInt("page");
                            Gson g = new Gson();
                            // TypeToken keeps the generic element type so Gson builds SysMsgEntity
                            // items and not plain maps.
                            java.lang.reflect.Type listType = new TypeToken<LinkedList<SysMsgEntity>>() {
                            }.getType();
                            List<SysMsgEntity> list = g.fromJson(data, listType);
                            updateData(list, totalPage, page);
                        } else {
                            // The numeric status and the reply's "phone_model" field are turned
                            // into the toast text.
                            Utils.showToast(
                                    SysMessageActivity.this,
                                    RecodeUtil.getStringByCode(
                                            SysMessageActivity.this,
                                            Integer.parseInt(json.getString("status")),
                                            json.getString("phone_model")));
                            removeLoadingdialog();
                            mPtrFrame.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Exception e) {
                // A missing key or unparsable data ends up here, so updateData is not called for
                // that reply; the loading dialog, the pull and the load-more footer end.
                e.printStackTrace();
                removeLoadingdialog();
                mPtrFrame.refreshComplete();
                mLoadMoreListViewContainer.loadMoreFinish(false, true);
            }
        }
    };

    @Override
    public void onProtocolMsg(int action, JSONObject json) {
        // obtainMessage puts action in what and json in obj, so the handler reads them on its own
        // looper thread and not on the caller's.
        mHandler.sendMessage(mHandler.obtainMessage(action, json));
    }

    private void updateData(List<SysMsgEntity> list, int totalPage, int page) {

        removeLoadingdialog();
        // A non-empty page updates the counters and the list; an empty one changes only the
        // empty-state text or the footer.
        if (list != null && list.size() > 0) {
            tvNoMessage.setVisibility(View.GONE);
            rlRefresh.setVisibility(View.VISIBLE);
            mTotalPage = totalPage;
            mPage = page;
            // Page 0 is a fresh load or a refresh, so older rows are dropped first; without this,
            // a refresh would duplicate them.
            if (mPage == 0) {
                itemList.clear();
                mPtrFrame.refreshComplete();
                mLoadMoreListViewContainer.loadMoreFinish(false, true);
            } else {
                mPtrFrame.refreshComplete();
                mLoadMoreListViewContainer.loadMoreFinish(false, true);
            }
            itemList.addAll(list);
            // Last page check: with totalPage 3 and page 2, 2 >= 2, so the footer is told there is
            // no more data and scrolling down stops requesting pages.
            if (mPage >= mTotalPage - 1) {
                mPtrFrame.refreshComplete();
                mLoadMoreListViewContainer.loadMoreFinish(false, false);
            }
            if (itemAdapter != null) {
                itemAdapter.notifyDataSetChanged();// 通知构造改变
            }
        } else {
            // An empty first page shows the no-message text; an empty later page ends load-more as
            // if the last page was reached.
            if (page == 0) {
                tvNoMessage.setVisibility(View.VISIBLE);
            } else {
                mPtrFrame.refreshComplete();
                mLoadMoreListViewContainer.loadMoreFinish(false, false);
            }
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SysMsgEntity item = itemList.get(position);
            // A fresh row view is inflated on every call.
            View view = LayoutInflater.from(SysMessageActivity.this).inflate(
                    R.layout.sys_message_list_item, parent, false);

            // 时间
            TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvTime.setText(item.getTime());

            // 内容
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            // Content text is set only for type "1", formatted with the member nickname; any other
            // type keeps whatever text the row layout holds.
            if(item.getType().equalsIgnoreCase("1")) {
            	tvContent.setText(String.format(getResources().getString(R.string.sys_addmember), item.getNickname()));
            }
            return view;
        }
    }
}
