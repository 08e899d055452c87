/*
 * Shows a paged, pull-to-refresh list of goods from getGoodList, filtered by approveStatus and,
 * when it is 2, by shelfStatus. Users can take an item off or put it on the shelf, or open its
 * detail page. pageIndex is the shared state: refresh and becoming visible reset it to 1,
 * load-more raises it, and the response handlers use it to choose between replacing dataDTOS and
 * appending to it. A confirmed shelf change resets to page 1 and reloads. The adapter is built on
 * dataDTOS itself, which is changed in place.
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

public class GoodsListFragment extends BaseFragment {

    private SmartRefreshLayout srlGoodsManage;
    private RecyclerView rvGoodsManage;
    private GoodsListAdapter goodsListAdapter;
    /**
     * pageIndex is 1-based; each request asks for pageSize = 10 items.
     */
    private int pageIndex = 1, pageSize = 10;
    /**
     * Backing list shared with the adapter: cleared and refilled on page 1, appended on later
     * pages. Item positions from the adapter index into it.
     */
    private List<GoodsListBean.Content.DataDTO> dataDTOS = new ArrayList<>();

    /**
     * 2 is the only approveStatus for which shelfStatus is sent in the search filter and for which
     * the off-shelf button can lead to a request.
     */
    private int approveStatus = 2;
    private int mGoodsStatus;
    private int shelfStatus = 2;

    private MyFooterView mfvGoodsList;
    private LinearLayout llEmpty;
    private ImageView imgEmpty;
    private TextView tvEmpty;

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the first page is reloaded, replacing whatever
        // was shown.
        if (isVisibleToUser) {
            pageIndex = 1;
            loadGoodsListData();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // initView must run first, because the empty-view setup and initAdapter use the views it
        // looks up.
        initArguments();
        initView();
        tvEmpty.setText(getString(R.string.empty_goods));
        imgEmpty.setImageResource(R.mipmap.icon_empty_goods);
        initAdapter();

        srlGoodsManage.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is raised before the request, and lowered again if it fails. The
                // response handlers use it to tell a load-more from a refresh.
                pageIndex = pageIndex + 1;
                loadGoodsListData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the response handler clear and replace the list.
                pageIndex = 1;
                loadGoodsListData();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fm_goods_list;
    }

    /**
     * Both filters are set to 2 here, whatever arguments the fragment was given.
     */
    public void initArguments() {

        approveStatus = 2;
        shelfStatus = 2;
    }

    /**
     * Posts the current page and filter. With the defaults the body is {pageIndex:1, pageSize:10,
     * search:{approveStatus:2, shelfStatus:2}}; for any other approveStatus, search holds only
     * approveStatus.
     */
    private void loadGoodsListData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageIndex", pageIndex);
        map.put("pageSize", pageSize);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("approveStatus", approveStatus);
            if (approveStatus == 2) {
                jsonObject.put("shelfStatus", shelfStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("search", jsonObject);
        HttpHelper.post(ApiUrl.getGoodList, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The matching refresh or load-more animation is finished before parsing, even if
                // the body later reports failure.
                if (pageIndex == 1) {
                    srlGoodsManage.finishRefresh(true);
                } else {
                    srlGoodsManage.finishLoadMore(true);
                }
                GoodsListBean goodsListBean = new Gson().fromJson(jsonObject.toString(), GoodsListBean.class);
                // If parsing yields null, nothing else changes: no list update, footer change or
                // message.
                if (goodsListBean != null) {
                    if (goodsListBean.isSuccess()) {
                        mfvGoodsList.isSuccess(true);
                        if (goodsListBean.getContent() != null) {
                            GoodsListBean.Content content = goodsListBean.getContent();
                            // Page 1 replaces the list; an empty first page hides the list and
                            // shows the empty view instead.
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
                                    // positionStart is the size before the append, so with 10
                                    // items shown and 10 more arriving, the adapter is updated
                                    // from position 10 on.
                                    int positionStart = dataDTOS.size();
                                    dataDTOS.addAll(content.getData());
                                    goodsListAdapter.setData(positionStart, dataDTOS);
                                    mfvGoodsList.isMax(false);
                                } else {
                                    // An empty later page marks the footer as having reached the
                                    // end of the data.
                                    mfvGoodsList.isMax(true);
                                }
                            }
                        }
                    } else {
                        mfvGoodsList.isSuccess(false);
                        // A failure reported by the server undoes the load-more increment so a
                        // retry asks for the same page; page 1 is never lowered.
                        if (pageIndex > 1) pageIndex--;
                        showTs(goodsListBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                mfvGoodsList.isSuccess(false);
                if (pageIndex == 1) {
                    srlGoodsManage.finishRefresh(true);
                } else {
                    srlGoodsManage.finishLoadMore(true);
                    // A network error likewise rolls back only a load-more; a failed refresh stays
                    // on page 1.
                    pageIndex--;
                }
                showTs(message);
            }
        });
    }

    private void initAdapter() {
        goodsListAdapter = new GoodsListAdapter(context, dataDTOS);
        goodsListAdapter.setOnItemBtnClickListener(new GoodsListAdapter.onItemBtnClickListener() {
            @Override
            public void editOffBtn(int pos) {
                // Only approveStatus 2 with shelfStatus 2 leads to the off-shelf confirmation;
                // shelfStatus 1 or approveStatus 3 or 4 show the edit toast, and any other value
                // does nothing.
                if (approveStatus == 2) {
                    if (shelfStatus == 2) {
                        // The permission code, including its trailing comma, must appear in
                        // Utils.getPermissions(); otherwise a no-permission toast is shown and no
                        // dialog opens.
                        if (!Utils.getPermissions().contains("goods:groundingShelves,")) {
                            showTs("您暂无权限，请联系店铺管理员");
                            return;
                        }
                        CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.off_shelf_dialog),
                                getString(R.string.sure), getString(R.string.cancel));
                        dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                            @Override
                            public void onClick() {
                                // Status 1 is the off-shelf action, matching the success message
                                // chosen in loadShelfStatus. pos is read when the user confirms,
                                // so it indexes dataDTOS as it is at that moment.
                                loadShelfStatus(dataDTOS.get(pos).getId(), 1);
                            }
                        });
                        dialog.show();
                    } else if (shelfStatus == 1) {
                        showTs(getString(R.string.edit_goods_toast));
                    }
                } else if (approveStatus == 3) {
                    showTs(getString(R.string.edit_goods_toast));
                } else if (approveStatus == 4) {
                    showTs(getString(R.string.edit_goods_toast));
                }
            }

            @Override
            public void upBtn(int pos) {
                // Putting an item on the shelf needs the same permission but, unlike the off-shelf
                // button, no status check.
                if (!Utils.getPermissions().contains("goods:groundingShelves,")) {
                    showTs("您暂无权限，请联系店铺管理员");
                    return;
                }
                CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.put_on_shelf_dialog),
                        getString(R.string.sure), getString(R.string.cancel));
                dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                    @Override
                    public void onClick() {
                        // Status 2 is the on-shelf action.
                        loadShelfStatus(dataDTOS.get(pos).getId(), 2);
                    }
                });
                dialog.show();
            }

            @Override
            public void itemClick(int position) {
                // If the app with Constants.QDD_PACKAGE_NAME is installed, its goods detail deep
                // link is opened with the item's goodCode and noOperation=true; otherwise a
                // download page is opened in the browser.
                if(Utils.checkApplication(context, Constants.QDD_PACKAGE_NAME)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp://qdd/qddapp/convertional/goodsDetail?goodCode=" + dataDTOS.get(position).getGoodCode() + "&noOperation=true"));
                    // NEW_TASK lets the external target start in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.renrevik.component&ckey=CK1499365785490"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        rvGoodsManage.setLayoutManager(new LinearLayoutManager(context));
        rvGoodsManage.setHasFixedSize(true);
        rvGoodsManage.setAdapter(goodsListAdapter);
    }

    /**
     * 上下架接口
     */
    private void loadShelfStatus(String id, int status) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        Map<String, Object> map = new HashMap<>();
        map.put("shelfStatus", status);
        map.put("goodIds", jsonArray);
        HttpHelper.post(ApiUrl.shelfGoodByIds, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                BaseResponse baseResponse = new Gson().fromJson(jsonObject.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()) {
                    // content is cast to Boolean. Only true shows the success message and reloads
                    // page 1; a successful response with false shows nothing.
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
            public void onError(int code, String message) {
                showTs(message);
            }
        });
    }

    /**
     * Looks up every view from rootView; any method that touches these fields depends on this
     * having run.
     */
    private void initView() {
        srlGoodsManage = (SmartRefreshLayout) rootView.findViewById(R.id.srl_goods_manage);
        rvGoodsManage = (RecyclerView) rootView.findViewById(R.id.rv_goods_manage);
        mfvGoodsList = rootView.findViewById(R.id.mfv_goods_list);
        llEmpty = rootView.findViewById(R.id.ll_empty);
        imgEmpty = rootView.findViewById(R.id.img_empty);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
    }
}
