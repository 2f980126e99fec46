/*
 * Shows the current user's type 0 messages from the local database and keeps that cache in step
 * with the server. Every screen update reloads the list from the database in notifyListView. The
 * network runnables only write rows and then post message 0 to handler, which records whether the
 * server answered "-999", reloads, and stops the pull indicators. Page 1 is fetched when the view
 * is created. Pulling down refetches page 1 and replaces the cache, while pulling up fetches the
 * next page and adds to it. Tapping an unread item marks it read on the server and in the
 * database, and every tap opens a screen chosen by the item's effect.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.XiaoXiAdapter;
import com.calrefen.pinhuo.bean.Messages;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class XiaoXiFragment01 extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.noDataLayout)
    LinearLayout noDataLayout;

    private List<Messages> messages;
    private XiaoXiAdapter xiaoXiAdapter;
    private XListView listView;
    private Context mContext;
    /**
     * Written on the main thread by the list listener and read by runnablePullMessages on its
     * worker thread.
     */
    private int list_status;// 0下拉刷新   1上拉加载更多


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


    @Override
    public void onPause() {
        // With the adapter dropped, the next notifyListView builds a fresh one and attaches it to
        // the list.
        xiaoXiAdapter = null;
        super.onPause();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_xiaoxi01, null);
        ViewUtils.inject(this, v);
        initView(v);
        initData();
        // Cached rows are shown first; the fetch then rewrites the cache, and the handler
        // refreshes the list.
        new Thread(runnableGetMessages).start();
        return v;
    }

    private void initData() {
        notifyListView();
    }

    /**
     * 更新数据
     */
    private void notifyListView() {
        getListData();
        // Load-more is offered only with at least 15 rows and when the last server reply was not
        // "-999". For example, 14 rows, or 30 rows after a "-999" reply, turn it off.
        if (messages.size() >= 15 && !(listView.getTag() != null && listView.getTag().equals("-999"))) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        if (messages != null && messages.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // getListData clears and refills the same messages list, so notifyDataSetChanged is enough
        // once the adapter holds it.
        if (xiaoXiAdapter == null) {
            xiaoXiAdapter = new XiaoXiAdapter(messages, R.layout.item_xiaoxi, mContext, 1);
            listView.setAdapter(xiaoXiAdapter);
        } else {
            xiaoXiAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View v) {

        listView = (XListView) v.findViewById(R.id.pulltorefreshlistview);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                list_status = 0;
                new Thread(runnablePullMessages).start();
            }

            @Override
            public void onLoadMore() {
                list_status = 1;
                new Thread(runnablePullMessages).start();
            }
        });
        listView.setOnItemClickListener(this);
    }

    private void getListData() {

        // The list is reused rather than replaced because the adapter keeps a reference to it.
        if (messages == null) {
            messages = new ArrayList<Messages>();
        } else {
            messages.clear();
        }
        List<Messages> tempMessages;    //数据库读取信息

        try {
            // Filters on the logged-in user id and type "0"; on a database error or when nothing
            // matches, the list stays empty.
            tempMessages = MapApplication.db.findAll(Messages.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()).and("type", "=", "0"));
            if (tempMessages != null && tempMessages.size() > 0) {
                messages.addAll(tempMessages);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        ImageView icon = (ImageView) view.findViewById(R.id.iv_zhuangtai);
        icon.setImageResource(R.drawable.xiaoxi_dot_gray);

        // Rows are read at position - 1, so list position 1 maps to messages index 0.
        int effect = messages.get(position - 1).getEffect();
        // These fields pass the ids to runnableMessage, which reads them when it runs rather than
        // when it is started.
        userMessageid = messages.get(position - 1).getUserMessageid();
        messageid = messages.get(position - 1).getMessageid();
        // Only items with status 0 are reported to the server.
        if (messages.get(position - 1).getStatus() == 0) {
            new Thread(runnableMessage).start();
        }

        System.out.println("effect : " + effect + "                "
                + position);
        // Effect 5 opens HuidanListActivity with the message's trackNo; every other effect opens
        // GoodsTrack1Activity with the effect value itself.
        if (effect != 5) {
            Intent intent = new Intent(mContext, GoodsTrack1Activity.class);
            intent.putExtra("effect", effect);
            startActivity(intent);

        } else {
            Intent listIntent = new Intent(mContext, HuidanListActivity.class);
            listIntent.putExtra("trackNo", messages.get(position - 1).getTrackNo());
            startActivity(listIntent);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Both runnables turn a null response into "" before posting, so getString
                    // returns a string here. A "-999" reply is kept as the list tag and blocks
                    // load-more in notifyListView.
                    if (msg.getData().getString("response").equals("-999")) {
                        listView.setTag("-999");
                    } else {
                        listView.setTag("");
                    }
                    notifyListView();
                    break;
            }
            // Both indicators stop after every message handled here, whatever the fetch result.
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    };
    private String userMessageid = "";
    private String messageid = "";

    private Runnable runnableMessage = new Runnable() {

        @Override
        public void run() {
            if (NetworkCheck.IsHaveInternet(getActivity())) {

                String response = UserServlet.actionReadMessage(userMessageid);
                if (checkResponse(response)) {
                    try {
                        // The local row is looked up by messageid and saved with status 1, so the
                        // next reload from the database carries the read state.
                        Messages messagesinfo = MapApplication.db.findById(Messages.class, messageid);
                        messagesinfo.setStatus(1);
                        MapApplication.db.saveOrUpdate(messagesinfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Runnable runnableGetMessages = new Runnable() {

        @Override
        public void run() {
            if (NetworkCheck.IsHaveInternet(getActivity())) {
                // The progress text and the start signal go to the inherited handler_qingfeng;
                // PROGRESSEND_HANDLER below closes the progress display.
                PROGRESSMSG = "正在获取信息,请稍等!";
                handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
                String response = UserServlet.actionGetMessages("1", "0");

                if (checkResponse(response)) {
                    System.out.println(response);
                    List<Messages> bean = null;
                    Gson gson = new Gson();
                    try {
                        // A parse failure is swallowed and leaves bean null, which skips the cache
                        // update but still posts to handler.
                        bean = gson.fromJson(response, new TypeToken<List<Messages>>() {
                        }.getType());
                    } catch (Exception e) {
                    }
                    if (bean != null && bean.size() > 0) {
                        try {
                            // Replaces the user's cached type 0 rows; the notices (type 1) stay.
                            MapApplication.db.delete(Messages.class,
                                    WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()).and("type", "=", "0"));
                            for (Messages msg : bean) {
                                // Only non-null entries of type 0 are stored, each stamped with
                                // the current user id so that getListData's filter finds them.
                                if (msg != null && msg.getType() == 0) {
                                    msg.setUserid(MapApplication.userinfo.getUserid());
                                    MapApplication.db.saveOrUpdate(msg);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Posted even when checkResponse fails, so the list is still reloaded and the
                // indicators stop.
                Message msg = handler.obtainMessage(0);
                Bundle b = msg.getData();
                if (response == null) {
                    response = "";
                }
                b.putString("response", response);
                msg.sendToTarget();
                handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
            }
        }
    };
    private Runnable runnablePullMessages = new Runnable() {

        @Override
        public void run() {
            if (NetworkCheck.IsHaveInternet(getActivity())) {
                // Read once, so a later pull in the other direction does not change this fetch.
                int status = list_status;
                int page = 1;
                if (status == 1) {
                    int size = messages.size();
                    // Pages hold 20 rows here: 20 cached rows give 20/20 + 1 + 0 = 2, 25 rows give
                    // 1 + 1 + 1 = 3, and 0 rows give page 1.
                    page = size / 20 + 1 + (size % 20 == 0 ? 0 : 1);
                }
                String response = UserServlet.actionGetMessages(page + "", "0");
                if (checkResponse(response)) {
                    System.out.println(response);
                    List<Messages> bean = null;
                    Gson gson = new Gson();
                    try {
                        bean = gson.fromJson(response, new TypeToken<List<Messages>>() {
                        }.getType());
                    } catch (Exception e) {
                    }
                    if (bean != null && bean.size() > 0) {
                        try {
                            // Load-more keeps the cached rows and only adds or updates; refresh
                            // first deletes the user's type 0 rows.
                            if (status != 1)
                                MapApplication.db.delete(Messages.class,
                                        WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()).and("type", "=", "0"));
                            for (Messages msg : bean) {
                                if (msg != null && msg.getType() == 0) {
                                    msg.setUserid(MapApplication.userinfo.getUserid());
                                    MapApplication.db.saveOrUpdate(msg);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // The handler reloads the whole list from the database, so the rows of the new
                // page appear together with the existing ones.
                Message msg = handler.obtainMessage(0);
                Bundle b = msg.getData();
                if (response == null) {
                    response = "";
                }
                b.putString("response", response);
                msg.sendToTarget();
                handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
            }
        }
    };

}
