/*
 * Shows a paged list of goods whose approval status is fixed at 3. Items are fetched from the
 * goods-list endpoint and shown in a RecyclerView inside a pull-to-refresh layout. initData binds
 * the views, sets the empty-state text and image, builds the adapter and wires refresh and
 * load-more, and setUserVisibleHint restarts loading from page 1 whenever the fragment becomes
 * visible. Every load goes through loadGoodsListData, which reads the shared pageIndex to decide
 * whether to replace or append the rows held in dataDTOS. Item buttons open a confirmation dialog
 * and call loadShelfStatus, which reloads the first page when it succeeds.
 */
package com.renrevik.business.main.me.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class GoodsListFragment3 extends BaseFragment {

    /**
     * 审核状态
     */
    private int approveStatus;
    /**
     * 上下架状态
     */
    private int shelfStatus;
    private SmartRefreshLayout srlGoodsManage;
    private RecyclerView rvGoodsManage;
    private int mGoodsStatus;
    private LinearLayout llEmpty;
    private ImageView imgEmpty;
    private TextView tvEmpty;
    /**
     * One-based page number shared by every load. It is reset to 1 for a refresh, a visibility
     * change or a shelf change, and raised by 1 for load-more. It is lowered again when a later
     * page fails, so the next load-more asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Rows requested per page, sent unchanged with every request.
     */
    private int pageSize = 10;
    private GoodsListAdapter goodsListAdapter;
    /**
     * Rows loaded so far: cleared on page 1 and appended on later pages. Item clicks look up rows
     * here by adapter position, so it must stay in step with what the adapter shows.
     */
    private List<GoodsListBean.Content.DataDTO> dataDTOS = new ArrayList<>();
    private MyFooterView mfvGoodsList;

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Each time the fragment becomes visible, the list is reloaded from page 1, so showing it
     * again fetches fresh data rather than keeping the pages fetched before.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            pageIndex = 1;
            loadGoodsListData();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The status must be set before any load, because loadGoodsListData copies it into the
        // search object. initView must run before the empty-state views and the RecyclerView are
        // used on the next lines.
        initArguments();
        initView();
        tvEmpty.setText(getString(R.string.empty_goods));
        imgEmpty.setImageResource(R.mipmap.icon_empty_goods);
        initAdapter();

        srlGoodsManage.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advance to the next page; if that request fails, the callbacks step pageIndex
                // back.
                pageIndex += 1;

                loadGoodsListData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restart from the first page, which makes the success handler clear the held rows
                // instead of appending to them.
                pageIndex = 1;
                loadGoodsListData();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fm_goods_list;
    }

    public void initArguments() {
        // Fixed approval status for this list; it selects which goods the server is asked for and
        // which branch editOffBtn takes.
        approveStatus = 3;
    }

    /**
     * Posts pageIndex, pageSize and a nested search object to the goods-list endpoint. The
     * response is merged into dataDTOS according to the value pageIndex has when the callback
     * runs.
     */
    private void loadGoodsListData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("approveStatus", approveStatus);
            // shelfStatus is part of the filter only when approveStatus is 2; with the value 3 set
            // in initArguments, the search holds approveStatus alone.
            if (approveStatus == 2) {
                jsonObject.put("shelfStatus", shelfStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        params.put("search", jsonObject);

        HttpHelper.post(ApiUrl.getGoodList, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Page 1 means the request came from a refresh or a reset, so the refresh
                // indicator is closed; otherwise the load-more indicator is closed.
                if (pageIndex == 1) {
                    srlGoodsManage.finishRefresh(true);
                } else {
                    srlGoodsManage.finishLoadMore(true);
                }
                GoodsListBean goodsListBean = new Gson().fromJson(jsonObject.toString(), GoodsListBean.class);
                if (goodsListBean != null) {
                    if (goodsListBean.isSuccess()) {
                        mfvGoodsList.isSuccess(true);
                        if (goodsListBean.getContent() != null) {
                            GoodsListBean.Content content = goodsListBean.getContent();
                            // The first page replaces all rows. An empty first page hides the list
                            // and shows the empty-state layout instead.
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
                                if (content.getData() != null && content.getData().size() > 0) {
                                    // Later pages append. start is the count held before the
                                    // append: for example, 10 rows held and 10 returned gives
                                    // start 10 and a list of 20, and the adapter is given both.
                                    int start = dataDTOS.size();
                                    dataDTOS.addAll(content.getData());
                                    goodsListAdapter.setData(start, dataDTOS);
                                    mfvGoodsList.isMax(false);
                                } else {
                                    // An empty later page marks the footer as at its maximum;
                                    // pageIndex is not stepped back here.
                                    mfvGoodsList.isMax(true);
                                }
                            }
                        }
                    } else {
                        mfvGoodsList.isSuccess(false);
                        // A failure reported by the server on a later page undoes the increment
                        // from onLoadMore, so the next load-more asks for the same page again;
                        // page 1 never drops below 1.
                        if (pageIndex > 1) pageIndex--;
                        showTs(goodsListBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                mfvGoodsList.isSuccess(false);
                // On a request error only a later page is rolled back: for example, a failed page
                // 3 leaves pageIndex at 2.
                if (pageIndex == 1) {
                    srlGoodsManage.finishRefresh(true);
                } else {
                    srlGoodsManage.finishLoadMore(true);
                    pageIndex--;
                }
                showTs(msg);
            }
        });
    }

    /**
     * Creates the adapter over dataDTOS and handles its three item actions. The positions passed
     * in index dataDTOS directly.
     */
    private void initAdapter() {
        goodsListAdapter = new GoodsListAdapter(context, dataDTOS);
        goodsListAdapter.setOnItemBtnClickListener(new GoodsListAdapter.onItemBtnClickListener() {
            @Override
            public void editOffBtn(int pos) {
                // With approveStatus fixed at 3, this reaches the last branch and only shows the
                // edit toast. The off-shelf dialog is reached only when approveStatus and
                // shelfStatus are both 2.
                if (approveStatus == 2) {
                    if (shelfStatus == 2) {//上架
                        // The permission test looks for a substring of the string from
                        // Utils.getPermissions, trailing comma included, so the permission must
                        // appear followed by a comma.
                        if (!Utils.getPermissions().contains("goods:groundingShelves,")) {
                            showTs("您暂无权限，请联系店铺管理员");
                            return;
                        }
                        CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, getString(R.string.off_shelf_dialog), getString(R.string.sure), getString(R.string.cancel));
                        commonTwoBtnDialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                            @Override
                            public void onClick() {
                                // Status 1 requests taking the item off the shelf, matching the
                                // off-shelf success message in loadShelfStatus.
                                loadShelfStatus(dataDTOS.get(pos).getId(), 1);
                            }
                        });
                        commonTwoBtnDialog.show();
                    } else if (shelfStatus == 1) {
                        showTs(getString(R.string.edit_goods_toast));
                    }
                } else if (approveStatus == 3 || approveStatus == 4) {
                    showTs(getString(R.string.edit_goods_toast));
                }
            }

            @Override
            public void upBtn(int pos) {
                // Same substring permission check as in editOffBtn; without the permission, no
                // dialog is shown.
                if (!Utils.getPermissions().contains("goods:groundingShelves,")) {
                    showTs("您暂无权限，请联系店铺管理员");
                    return;
                }
                CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, getString(R.string.put_on_shelf_dialog), getString(R.string.sure), getString(R.string.cancel));
                commonTwoBtnDialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                    @Override
                    public void onClick() {
                        // Status 2 requests putting the item on the shelf.
                        loadShelfStatus(dataDTOS.get(pos).getId(), 2);
                    }
                });
                commonTwoBtnDialog.show();
            }

            @Override
            public void itemClick(int position) {
                // If the package named by Constants.QDD_PACKAGE_NAME is installed, this opens its
                // goods-detail deep link with the row's goodCode and noOperation=true; otherwise
                // it opens a download page in a browser. Both intents start in a new task.
                if (Utils.checkApplication(context, Constants.QDD_PACKAGE_NAME)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp://qdd/qddapp/convertional/goodsDetail?goodCode=" + dataDTOS.get(position).getGoodCode() + "&noOperation=true"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.renrevik.component&ckey=YOUR_CKEY"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        rvGoodsManage.setLayoutManager(new LinearLayoutManager(context));
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relaying itself out on updates.
        rvGoodsManage.setHasFixedSize(true);
        rvGoodsManage.setAdapter(goodsListAdapter);
    }

    /**
     * Sends a one-element goodIds array with the requested shelf status. The parameter shelfStatus
     * hides the field of the same name and is what picks the success message.
     */
    private void loadShelfStatus(String goodId, int shelfStatus) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(goodId);
        Map<String, Object> params = new HashMap<>();
        params.put("shelfStatus", shelfStatus);
        params.put("goodIds", jsonArray);

        HttpHelper.post(ApiUrl.shelfGoodByIds, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                BaseResponse baseResponse = new Gson().fromJson(jsonObject.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()) {
                    // The content is cast to boolean. Only a true result shows the success toast
                    // and reloads from page 1; a false result shows nothing.
                    if ((boolean) baseResponse.getContent()) {
                        if (shelfStatus == 1) {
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
                // Errors only show the message; the list is left as it was.
                showTs(msg);
            }
        });
    }


    /**
     * Binds the views from rootView; this must run before any other method touches these fields.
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
