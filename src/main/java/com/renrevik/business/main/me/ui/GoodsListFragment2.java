/*
 * Shows a paged, pull-to-refresh list of goods fetched from the server with approveStatus 1 as the
 * only search filter, and offers shelf actions and a detail link per item. pageIndex is the shared
 * cursor: becoming visible, pulling to refresh and a confirmed shelf change set it to 1, and
 * load-more raises it. Response handlers read its current value to either replace or append
 * dataDTOS and to end the matching refresh indicator. dataDTOS is the list instance the adapter
 * holds, and click positions index into it. initView must have run before any response or click
 * arrives.
 */
package com.renrevik.business.main.me.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renrevik.business.main.base.BaseFragment;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.base.view.MyFooterView;
import com.renrevik.business.main.R;
import com.renrevik.business.main.me.adapter.GoodsListAdapter;
import com.renrevik.business.main.me.bean.GoodsListBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through goods of one fixed approval status; initArguments sets it and loadGoodsListData
 * alone fills the list.
 */
public class GoodsListFragment2 extends BaseFragment {

    private SmartRefreshLayout srlGoodsManage;
    private RecyclerView rvGoodsManage;
    private MyFooterView mfvGoodsList;
    private GoodsListAdapter goodsListAdapter;
    /**
     * 1-based page number; responses read it when they arrive, so a newer request can change the
     * value an older response sees.
     */
    private int pageIndex = 1;
    /**
     * Constant page length sent with every request; the end of data is taken from an empty
     * load-more page instead.
     */
    private int pageSize = 10;
    /**
     * Goes into search.approveStatus; with the value 1 set here the shelfStatus key is never added
     * to the search.
     */
    private int approveStatus;
    /**
     * 商品上下架状态 1下架中 2上架中
     */
    private int shelfStatus;
    /**
     * Shared with the adapter: the constructor and each setData call receive this same list.
     */
    private List<GoodsListBean.Content.DataDTO> dataDTOS = new ArrayList<>();
    private LinearLayout llEmpty;
    private ImageView imgEmpty;
    private TextView tvEmpty;
    private int mGoodsStatus;

    /**
     * Each time the page becomes visible to the user the list is fetched again from page 1,
     * replacing earlier pages.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            pageIndex = 1;
            loadGoodsListData();
        }
    }

    /**
     * initView must run first, since the empty-state text and image, the adapter and the listener
     * all use the view fields it sets.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initArguments();
        initView();
        tvEmpty.setText(getString(R.string.empty_goods));
        imgEmpty.setImageResource(R.mipmap.icon_empty_goods);
        initAdapter();
        //下拉刷新，上拉加载
        srlGoodsManage.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request so that loadGoodsListData sends the next page. It
                // is decremented again after a failed response, not after an empty one.
                pageIndex++;
                loadGoodsListData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadGoodsListData();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fm_goods_list;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Fixes this page's filter to approveStatus 1; shelfStatus is not set and not sent.
     */
    public void initArguments() {
        approveStatus = 1;
    }

    /**
     * 获取商品列表信息
     */
    private void loadGoodsListData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageIndex", pageIndex);
        map.put("pageSize", pageSize);
        // A JSONException while building search is only logged; the request is still posted.
        JSONObject searchObject = new JSONObject();
        try {
            searchObject.put("approveStatus", approveStatus);
            if (approveStatus == 2) {
                searchObject.put("shelfStatus", shelfStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("search", searchObject);
        HttpHelper.post(ApiUrl.getGoodList, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The indicator is chosen by pageIndex at response time: 1 finishes refresh,
                // higher values finish load-more.
                if (pageIndex == 1) {
                    srlGoodsManage.finishRefresh(true);
                } else {
                    srlGoodsManage.finishLoadMore(true);
                }
                Gson gson = new Gson();
                // A null parsed bean, or one without content, leaves the list, the footer and
                // pageIndex unchanged.
                GoodsListBean goodsListBean = gson.fromJson(jsonObject.toString(), GoodsListBean.class);
                if (goodsListBean != null) {
                    if (goodsListBean.isSuccess()) {
                        mfvGoodsList.isSuccess(true);
                        if (goodsListBean.getContent() != null) {
                            GoodsListBean.Content content = goodsListBean.getContent();
                            // The first page replaces everything; with no rows the refresh layout
                            // is hidden and the empty view is shown.
                            if (pageIndex == 1) {
                                dataDTOS.clear();
                                if (content.getData() != null && content.getData().size() > 0) {
                                    srlGoodsManage.setVisibility(View.VISIBLE);
                                    llEmpty.setVisibility(View.GONE);
                                    dataDTOS.addAll(content.getData());
                                    mfvGoodsList.isMax(false);
                                    goodsListAdapter.setData(dataDTOS);
                                } else {
                                    srlGoodsManage.setVisibility(View.GONE);
                                    llEmpty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Example: 20 rows held, page 3 returns 5, so positionStart is 20
                                // and the adapter gets 25 rows; an empty page sets the footer to
                                // its maximum and keeps pageIndex, so the next load-more asks for
                                // the page after it.
                                if (content.getData() != null && content.getData().size() > 0) {
                                    int positionStart = dataDTOS.size();
                                    dataDTOS.addAll(content.getData());
                                    goodsListAdapter.setData(positionStart, dataDTOS);
                                    mfvGoodsList.isMax(false);
                                } else {
                                    mfvGoodsList.isMax(true);
                                }
                            }
                        }
                    } else {
                        // A server-side failure marks the footer as failed, as onError below does.
                        mfvGoodsList.isSuccess(false);
                        // A failed first page keeps pageIndex at 1; later pages step back so a
                        // retry asks for the same page.
                        if (pageIndex > 1) pageIndex--;
                        showTs(goodsListBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A transport error keeps the loaded rows, marks the footer as failed and shows
                // the message.
                mfvGoodsList.isSuccess(false);
                if (pageIndex == 1) {
                    srlGoodsManage.finishRefresh(true);
                } else {
                    srlGoodsManage.finishLoadMore(true);
                    // Undoes the increment from onLoadMore: a failed page 2 returns pageIndex to
                    // 1, so the retry sends 2 again.
                    pageIndex--;
                }
                showTs(msg);
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Built on dataDTOS itself, so positions from item callbacks index straight into that
        // list.
        goodsListAdapter = new GoodsListAdapter(context, dataDTOS);
        //注册商品列表点击事件
        goodsListAdapter.setOnItemBtnClickListener(new GoodsListAdapter.onItemBtnClickListener() {
            // Acts only for approveStatus 2, 3 or 4; with the value 1 set in initArguments none of
            // the branches match and a tap does nothing.
            @Override
            public void editOffBtn(int pos) {
                if (approveStatus == 2) {
                    if (shelfStatus == 2) {
                        //上架中 操作下架
                        if (Utils.getPermissions().contains("goods:groundingShelves,")){
                            CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.off_shelf_dialog), getString(R.string.sure), getString(R.string.cancel));
                            dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                                @Override
                                public void onClick() {
                                    // Confirming sends status 1 for the good at pos; the index is
                                    // read from dataDTOS at confirm time.
                                    loadShelfStatus(dataDTOS.get(pos).getId(), 1);
                                }
                            });
                            dialog.show();
                        }else{
                            showTs("您暂无权限，请联系店铺管理员");
                        }

                    } else if (shelfStatus == 1) {
                        //下架中 此时不可操作
                        showTs(getString(R.string.edit_goods_toast));
                    }
                } else if (approveStatus == 3 || approveStatus == 4) {
                    //审核中||审核失败 不可编辑
                    showTs(getString(R.string.edit_goods_toast));
                }
            }

            // Needs the permission entry with its trailing comma but checks no status; confirming
            // sends status 2.
            @Override
            public void upBtn(int pos) {
                if (Utils.getPermissions().contains("goods:groundingShelves,")){
                    //上架操作
                    CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.put_on_shelf_dialog), getString(R.string.sure), getString(R.string.cancel));
                    dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                        @Override
                        public void onClick() {
                            loadShelfStatus(dataDTOS.get(pos).getId(), 2);
                        }
                    });
                    dialog.show();
                }else{
                    showTs("您暂无权限，请联系店铺管理员");
                }

            }

            // If Utils.checkApplication returns true for Constants.QDD_PACKAGE_NAME, the
            // goods-detail link with goodCode and noOperation=true is opened; otherwise a web
            // download page opens. Both use FLAG_ACTIVITY_NEW_TASK.
            @Override
            public void itemClick(int position) {
                if (Utils.checkApplication(context, Constants.QDD_PACKAGE_NAME)){
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("openapp://qdd/qddapp/convertional/goodsDetail?goodCode="+dataDTOS.get(position).getGoodCode()+"&noOperation=true"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.renrevik.component&ckey=CK1499365785490"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        rvGoodsManage.setLayoutManager(new LinearLayoutManager(context));
        // Item changes are declared not to change the RecyclerView's own size.
        rvGoodsManage.setHasFixedSize(true);
        rvGoodsManage.setAdapter(goodsListAdapter);
    }

    /**
     * 上下架
     */
    private void loadShelfStatus(String id, int status) {
        // Sends one id in the goodIds array; status 1 takes the good off shelf and 2 puts it on,
        // as the button handlers choose.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        Map<String, Object> map = new HashMap<>();
        map.put("shelfStatus", status);
        map.put("goodIds", jsonArray);
        HttpHelper.post(ApiUrl.shelfGoodByIds, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(jsonObject.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()) {
                    // A true content shows the matching toast and reloads from page 1; a false
                    // content does neither.
                    if ((Boolean) baseResponse.getContent()) {
                        if (status == 1) {
                            showTs("下架成功");
                        } else {
                            showTs("上架成功");
                        }
                        pageIndex = 1;
                        loadGoodsListData();
                    }
                } else {
                    showTs(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Only the message is shown; no reload happens and pageIndex is unchanged.
                showTs(msg);
            }
        });
    }

    /**
     * Fills every view field the callbacks use from rootView; list responses and clicks depend on
     * it having run.
     */
    private void initView() {
        srlGoodsManage = rootView.findViewById(R.id.srl_goods_manage);
        rvGoodsManage = rootView.findViewById(R.id.rv_goods_manage);
        mfvGoodsList = rootView.findViewById(R.id.mfv_goods_list);
        llEmpty = rootView.findViewById(R.id.ll_empty);
        imgEmpty = rootView.findViewById(R.id.img_empty);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
    }
}
