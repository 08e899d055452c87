/*
 * Shows a paged list of order notices with pull-to-refresh and load-more. initData binds the
 * views, styles the status bar, builds the adapter over mMsgBeanList, hooks up both gestures and
 * then requests page 1. Every request goes through loadData, which posts a search with msgType "1"
 * for page pageNo, sorted by id descending. The callback replaces the list for page 1 or appends
 * to it for later pages. pageNo is shared state: the listeners change it before a request, and a
 * failed later page rolls it back so the next load-more asks for the same page again.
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
 * @Title: 订单通知
 * @Description: 订单通知
 */
@Route(path = "/app/qddBusiness/orderMsg")
public class OrderMsgActivity extends BaseActivity {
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
     * The adapter is built over this same list object and setData is handed it again after each
     * change, so it is cleared and filled in place, never replaced.
     */
    private List<OrderMsgBean.ContentDTO.DataDTO> mMsgBeanList = new ArrayList<>();
    private SystemMsgAdapter mSystemMsgAdapter;
    /**
     * One-based page index sent as pageIndex. Refresh resets it to 1, load-more raises it before
     * the request, and a failed later page lowers it again.
     */
    private int pageNo = 1;
    /**
     * Rows asked for per page, and also the threshold for the last page: a page with fewer rows
     * than this marks the footer as having reached the end.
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
        // Must run first, since the status bar setup, the listeners and initAdapter all use the
        // fields it sets.
        initView();
        ImmersionBar.with(this)
                .statusBarView(viewBar)
                .statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();

        tvTitleName.setText(getString(R.string.order_msg));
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
                // Restarting at page 1 makes the success callback clear and rebuild the list
                // instead of appending.
                pageNo = 1;
                loadData();
            }
        });

        srlMsg.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request. If the page fails, the callbacks lower it back, so a
                // failed page 3 leaves pageNo at 2 and the next pull asks for page 3 again.
                pageNo++;
                loadData();
            }
        });
        // First load, with pageNo still 1.
        loadData();
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        // asc false with field id asks for the newest ids first.
        map.put("asc", false);
        map.put("field", "id");
        map.put("pageIndex", pageNo);
        map.put("pageSize", pageSize);

        JSONObject jsonObject = new JSONObject();
        try {
            // msgType "1" selects order notices on the shared list endpoint; SystemMsgActivity
            // sends "0" to the same endpoint.
            jsonObject.put("msgType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("search", jsonObject);
        HttpHelper.post("https://shop.example/merchant/qddMerchantNotice/getList", map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The spinner is stopped before parsing, so it ends even when parsing gives null
                // and the method returns early.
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
                        mMsgBeanList.clear();
                        if (data.getContent().getData() != null && data.getContent().getData().size() > 0) {
                            llEmpty.setVisibility(View.GONE);
                            srlMsg.setVisibility(View.VISIBLE);
                            mMsgBeanList.addAll(data.getContent().getData());
                        } else {
                            // With no rows on page 1, the empty placeholder replaces the whole
                            // refresh layout.
                            llEmpty.setVisibility(View.VISIBLE);
                            srlMsg.setVisibility(View.GONE);
                        }

                        // The list was just cleared, so its size is this page's row count. For
                        // example, 12 rows is under 20 and marks the end, while 20 rows leaves
                        // load-more open.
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

                            // This compares the new page's count, not the list size, because the
                            // list also holds earlier pages. For example, 40 rows held plus 7 new
                            // gives 7 < 20, so paging ends.
                            if (data.getContent().getData().size() < pageSize) {
                                mfvMsg.isMax(true);
                            } else {
                                mfvMsg.isMax(false);
                            }
                            mSystemMsgAdapter.setData(mMsgBeanList);
                        } else {
                            // An empty later page also ends paging, and pageNo stays on that page.
                            mfvMsg.isMax(true);
                        }
                    }
                    mfvMsg.isSuccess(true);
                } else {
                    // A failure reported by the server rolls pageNo back only for later pages;
                    // page 1 cannot go lower.
                    if (pageNo > 1) {
                        mfvMsg.isSuccess(false);
                        pageNo--;
                    }
                    showTs(data.getMsg());
                }
            }

            @Override
            public void onError(int code, String errmsg) {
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
        // The adapter gets mMsgBeanList itself, so rows added by the callbacks reach it through
        // the shared list.
        mSystemMsgAdapter = new SystemMsgAdapter(OrderMsgActivity.this, mMsgBeanList, 1);
        rvSystemMsg.setLayoutManager(new LinearLayoutManager(this));
        rvSystemMsg.setHasFixedSize(true);
        rvSystemMsg.setAdapter(mSystemMsgAdapter);
    }

    /**
     * Binds every view from main_act_system_msg by id; this must finish before any field is read.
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
