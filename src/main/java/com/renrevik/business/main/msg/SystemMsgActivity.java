/*
 * Shows a paged list of system notices. It uses the same layout, endpoint and adapter as the order
 * notices screen, but filters with msgType "0". initData binds the views, styles the status bar,
 * builds the adapter, wires pull-to-refresh and load-more, and loads page 1. loadData posts the
 * page request. Its callback rebuilds mMsgBeanList for page 1, appends to it for later pages, and
 * updates the footer's end-of-data and success flags. pageNo is raised by load-more before each
 * request and lowered again when a later page fails, so a retry asks for the same page.
 */
package com.renrevik.business.main.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.OrderMsgBean;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.view.MyFooterView;
import com.renrevik.business.main.msg.adapter.SystemMsgAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 系统通知
 * @Description: 系统通知
 */
@Route(path = "/app/qddBusiness/systemMsg")
public class SystemMsgActivity extends BaseActivity {
    private View viewBar;
    private ImageView imgBack;
    private TextView tvTitleName;
    private RecyclerView rvSystemMsg;
    private LinearLayout llEmpty;
    private ImageView imgEmpty;
    private TextView tvEmpty;
    private SmartRefreshLayout srlMsg;
    private MyFooterView mfvMsg;

    /**
     * The single list the adapter was built over; the callbacks clear and append to it in place
     * and then pass it back through setData.
     */
    private List<OrderMsgBean.ContentDTO.DataDTO> mMsgBeanList = new ArrayList<>();
    private SystemMsgAdapter mSystemMsgAdapter;
    /**
     * Current one-based page index. Listeners set it before calling loadData, and the callbacks
     * use it to tell a refresh (1) from a load-more (greater than 1).
     */
    private int pageNo = 1;
    /**
     * Page size sent to the server and compared against returned row counts to decide whether more
     * pages exist.
     */
    private int pageSize = 20;

    @Override
    public int getLayoutId() {
        return R.layout.main_act_system_msg;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Fields are null until this runs, and everything below depends on them.
        initView();
        ImmersionBar.with(this)
                .statusBarView(viewBar)
                .statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();

        tvTitleName.setText(getString(R.string.system_msg));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAdapter();

        srlMsg.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Back to page 1, so the callback discards old rows rather than appending.
                pageNo = 1;
                loadData();
            }
        });

        srlMsg.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advanced before the request; the error paths undo this so the page number
                // matches the last page actually loaded.
                pageNo++;
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        // Requests rows ordered by id, descending.
        map.put("asc", false);
        map.put("field", "id");
        map.put("pageIndex", pageNo);
        map.put("pageSize", pageSize);

        JSONObject jsonObject = new JSONObject();
        try {
            // msgType "0" picks system notices; the order notices screen sends "1" to the same
            // endpoint.
            jsonObject.put("msgType", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("search", jsonObject);
        HttpHelper.post("https://shop.example/merchant/qddMerchantNotice/getList", map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The refresh or load-more spinner is ended first, so it stops even if parsing
                // yields null below.
                if (pageNo == 1) {
                    srlMsg.finishRefresh(true);
                } else {
                    srlMsg.finishLoadMore(true);
                }
                OrderMsgBean data = new Gson().fromJson(json.toString(), OrderMsgBean.class);
                if (data == null) {
                    return;
                }
                if (data.isSuccess()) {
                    if (pageNo == 1) {
                        // Page 1 replaces everything shown before.
                        mMsgBeanList.clear();
                        if (data.getContent().getData() != null && data.getContent().getData().size() > 0) {
                            llEmpty.setVisibility(View.GONE);
                            srlMsg.setVisibility(View.VISIBLE);
                            mMsgBeanList.addAll(data.getContent().getData());
                        } else {
                            // No rows on page 1: the empty placeholder is shown and the list area
                            // hidden.
                            llEmpty.setVisibility(View.VISIBLE);
                            srlMsg.setVisibility(View.GONE);
                        }

                        // Right after clearing, the list size equals this page's count. For
                        // example, 5 rows is under 20, so the footer shows the end; exactly 20
                        // rows keeps load-more available.
                        if (mMsgBeanList.size() < pageSize) {
                            mfvMsg.isMax(true);
                        } else {
                            mfvMsg.isMax(false);
                        }
                        mSystemMsgAdapter.setData(mMsgBeanList);
                    } else {
                        srlMsg.finishLoadMore(true);
                        if (data.getContent().getData() != null && data.getContent().getData().size() > 0) {
                            for (OrderMsgBean.ContentDTO.DataDTO datum : data.getContent().getData()) {
                                mMsgBeanList.add(datum);
                            }

                            // Uses the returned page's size, since the list total includes earlier
                            // pages. For example, 60 held plus 20 new keeps paging open, while 60
                            // plus 3 closes it.
                            if (data.getContent().getData().size() < pageSize) {
                                mfvMsg.isMax(true);
                            } else {
                                mfvMsg.isMax(false);
                            }
                            mSystemMsgAdapter.setData(mMsgBeanList);
                        } else {
                            // A later page with no rows marks the end of data.
                            mfvMsg.isMax(true);
                        }
                    }
                    mfvMsg.isSuccess(true);
                } else {
                    // When the server reports failure, only later pages roll back pageNo and flag
                    // the footer; page 1 just shows the message.
                    if (pageNo > 1) {
                        mfvMsg.isSuccess(false);
                        pageNo--;
                    }
                    showTs(data.getMsg());
                }
            }

            @Override
            public void onError(int code, String errmsg) {
                // On a network error the toast comes first, then spinner cleanup and, for later
                // pages, the page rollback; rows already shown stay.
                showTs(errmsg);
                if (pageNo == 1) {
                    srlMsg.finishRefresh(true);
                } else {
                    srlMsg.finishLoadMore(true);
                    mfvMsg.isSuccess(false);
                    pageNo--;
                }
            }
        });
    }

    private void initAdapter() {
        // The adapter is built over mMsgBeanList, so rows appended by loadData reach it through
        // that shared list.
        mSystemMsgAdapter = new SystemMsgAdapter(SystemMsgActivity.this, mMsgBeanList, 0);
        mSystemMsgAdapter.setItemClickListener(new SystemMsgAdapter.ItemClickListener() {
            @Override
            public void click(int position) {

            }
        });
        rvSystemMsg.setLayoutManager(new LinearLayoutManager(this));
        rvSystemMsg.setHasFixedSize(true);
        rvSystemMsg.setAdapter(mSystemMsgAdapter);
    }

    /**
     * Looks up every view in main_act_system_msg, the same layout the order notices screen uses.
     */
    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        imgBack = findViewById(R.id.img_back);
        tvTitleName = findViewById(R.id.tv_title_name);
        rvSystemMsg = findViewById(R.id.rv_system_msg);
        llEmpty = findViewById(R.id.ll_empty);
        imgEmpty = findViewById(R.id.img_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        srlMsg = findViewById(R.id.srl_msg);
        mfvMsg = findViewById(R.id.mfv_msg);
    }
}
