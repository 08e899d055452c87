/*
 * Shows the shop's goods for one approval and shelf state, loaded from the server ten items per
 * page. newInstance puts the two status codes into the arguments. initData reads them, starts the
 * first request, binds the views and the adapter, and wires pull-to-refresh, load-more and a RxBus
 * RefreshBean subscription, each of which ends in loadGoodsListData. That method's callback either
 * replaces dataDTOS (page 1) or appends to it, and the adapter and the item-button handlers index
 * into that same list by position. The item buttons choose edit, delete, put on shelf or take off
 * shelf from the two status codes, and a successful shelf change posts a RefreshBean so every
 * subscribed list reloads.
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseFragment;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bean.RefreshBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.bus.RxSubscriptions;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.base.view.MyFooterView;
import com.renrevik.business.main.me.adapter.GoodsListAdapter;
import com.renrevik.business.main.me.bean.GoodsListBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListFragmentNew extends BaseFragment {
    private SmartRefreshLayout srlGoodsManage;
    private RecyclerView rvGoodsManage;
    private MyFooterView mfvGoodsList;
    private LinearLayout llEmpty;
    private ImageView imgEmpty;
    private TextView tvEmpty;
    /**
     * Page number, starting at 1. The callback reads its current value: page 1 means replace the
     * list, any larger page means append to it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Read from the arguments. Together with shelfStatus it decides what the item buttons and item
     * taps do.
     */
    private int approveStatus;//审核状态 0为待提交 1为审核中 2为已通过 3为已拒绝 4为已冻结
    /**
     * Sent to the server only when approveStatus is 2. The other tabs pass 0, which is never sent.
     */
    private int shelfStatus;//上下架状态 1为下架 2为上架
    /**
     * The same instance is handed to the adapter and is cleared and refilled, never replaced, so
     * the adapter and the click handlers always index the list currently shown.
     */
    private List<GoodsListBean.Content.DataDTO> dataDTOS = new ArrayList<>();
    private GoodsListAdapter goodsListAdapter;
    /**
     * Kept so that onDestroy can remove the subscription registered in initData.
     */
    private Disposable subscribe;

    /**
     * The two codes travel in the arguments Bundle, which Android restores when it recreates the
     * fragment.
     */
    public static GoodsListFragmentNew newInstance(int approveStatus, int shelfStatus) {
        GoodsListFragmentNew fragment = new GoodsListFragmentNew();
        Bundle args = new Bundle();
        args.putInt("approveStatus", approveStatus);
        args.putInt("shelfStatus", shelfStatus);
        fragment.setArguments(args);
        return fragment;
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
     * Without arguments both codes stay 0 and no request is started here.
     */
    public void initArguments() {
        Bundle args = getArguments();
        if (args != null) {
            approveStatus = args.getInt("approveStatus");
            shelfStatus = args.getInt("shelfStatus");
            pageIndex = 1;
            loadGoodsListData();
        }
    }

    @Override
    public void initData(Bundle arguments) {
        initArguments();
        initView();
        tvEmpty.setText(getString(R.string.empty_goods));
        imgEmpty.setImageResource(R.mipmap.icon_empty_goods);
        initAdapter();
        srlGoodsManage.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageIndex is raised before the request, because the callback tells a load-more
                // from a refresh by checking pageIndex == 1. A failed request lowers it again.
                pageIndex++;
                loadGoodsListData();

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadGoodsListData();

            }
        });
        // Any RefreshBean resets this list to page 1 and reloads it, including the events this
        // class posts after a shelf change, so every live list reloads together.
        subscribe = RxBus.getDefault().toObservable(RefreshBean.class)
                .subscribe(new Consumer<RefreshBean>() {
                    @Override
                    public void accept(RefreshBean refreshBean) throws Exception {
                        pageIndex = 1;
                        loadGoodsListData();
                    }
                });
        RxSubscriptions.add(subscribe);
    }

    /**
     * Builds the request from the current page and filter. For example, page 1 on the on-shelf tab
     * sends pageIndex 1, pageSize 10 and search {"approveStatus":2,"shelfStatus":2}, while the
     * drafts tab sends only {"approveStatus":0}.
     */
    private void loadGoodsListData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("approveStatus", approveStatus);
            if (approveStatus == 2) {
                jsonObject.put("shelfStatus", shelfStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("search", jsonObject);
        HttpHelper.post(ApiUrl.getGoodList, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The spinner is closed before parsing, so it also stops when the body reports
                // failure.
                if (pageIndex == 1) {
                    srlGoodsManage.finishRefresh(true);
                } else {
                    srlGoodsManage.finishLoadMore(true);
                }
                GoodsListBean goodsListBean = new Gson().fromJson(json.toString(), GoodsListBean.class);
                if (goodsListBean != null) {
                    if (goodsListBean.isSuccess()) {
                        mfvGoodsList.isSuccess(true);
                        if (goodsListBean.getContent() != null) {
                            GoodsListBean.Content content = goodsListBean.getContent();
                            // A page-1 result clears the list first, so a refresh drops stale
                            // items. An empty first page hides the refresh layout and shows the
                            // empty view.
                            if (pageIndex == 1) {
                                dataDTOS.clear();
                                if (content.getData() != null && content.getData().size() > 0) {
                                    // A later non-empty page-1 result, for example one triggered
                                    // by RefreshBean, makes the list visible again.
                                    srlGoodsManage.setVisibility(View.VISIBLE);
                                    llEmpty.setVisibility(View.GONE);
                                    dataDTOS.addAll(content.getData());
                                    // Resets the footer's end-of-list state after a fresh first
                                    // page.
                                    mfvGoodsList.isMax(false);
                                    goodsListAdapter.setData(dataDTOS);
                                } else {
                                    //空页面
                                    srlGoodsManage.setVisibility(View.GONE);
                                    llEmpty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (content.getData() != null && content.getData().size() > 0) {
                                    //刷新部分
                                    int start = dataDTOS.size();
                                    // Appends, then tells the adapter where the new items start.
                                    // For example, with 10 items shown and page 2 returning 10,
                                    // start is 10 and the list grows to 20.
                                    dataDTOS.addAll(content.getData());
                                    goodsListAdapter.setData(start, dataDTOS);
                                    mfvGoodsList.isMax(false);
                                } else {
                                    // An empty later page marks the footer as having reached the
                                    // end.
                                    mfvGoodsList.isMax(true);
                                }
                            }
                        }
                    } else {
                        mfvGoodsList.isSuccess(false);
                        // Only a load-more bump is undone, so pageIndex never drops below 1.
                        if (pageIndex > 1) pageIndex--;
                        showTs(goodsListBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A network error marks the footer as failed and closes the spinner, and the
                // message is shown as a toast.
                mfvGoodsList.isSuccess(false);
                if (pageIndex == 1) {
                    srlGoodsManage.finishRefresh(true);
                } else {
                    srlGoodsManage.finishLoadMore(true);
                    // Only the load-more branch undoes the page bump. A failed refresh keeps
                    // pageIndex at 1.
                    pageIndex--;
                }
                showTs(msg);
            }
        });
    }

    /**
     * Creates the adapter over dataDTOS and maps its button callbacks onto actions chosen by the
     * two status codes.
     */
    private void initAdapter() {
        goodsListAdapter = new GoodsListAdapter(context, dataDTOS);
        goodsListAdapter.setOnItemBtnClickListener(new GoodsListAdapter.onItemBtnClickListener() {
            @Override
            public void editOffBtn(int pos) {
                // Edits drafts, rejected and frozen goods (0, 3, 4) and approved goods in the
                // warehouse (shelf 1). Approved goods on shelf (shelf 2) are taken off shelf
                // instead. Status 1 does nothing.
                switch (approveStatus) {
                    case 0:
                    case 3:
                    case 4:
                        //编辑
                        goToEdit(pos);
                        break;
                    case 2:
                        if (shelfStatus == 1) {
                            //仓库中商品
                            //编辑
                            goToEdit(pos);
                        } else if (shelfStatus == 2) {
                            //上架中商品
                            //下架
                            shelfGoods(pos, 1);
                        }
                        break;
                }
            }

            @Override
            public void upBtn(int pos) {
                // Deletes drafts and puts approved warehouse goods on shelf. Every other state
                // ignores this button.
                switch (approveStatus) {
                    case 0:
                        //删除草稿
                        delGoods(pos);
                        break;
                    case 2:
                        if (shelfStatus == 1) {
                            //仓库中商品
                            //上架
                            shelfGoods(pos, 2);
                        }
                        break;
                }
            }

            @Override
            public void itemClick(int pos) {
                // Drafts ignore item taps. Other goods open a preview by goodCode through a deep
                // link when Utils.checkApplication finds the Constants.QDD_PACKAGE_NAME package,
                // and otherwise open a web page in the browser.
                if (approveStatus != 0) {
                    if (Utils.checkApplication(context, Constants.QDD_PACKAGE_NAME)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp://qdd/qddapp/convertional/goodsDetail/preview?" + "goodCode=" + dataDTOS.get(pos).getGoodCode() + "&noOperation=true"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.renrevik.component&ckey=YOUR_CKEY"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });
        rvGoodsManage.setLayoutManager(new LinearLayoutManager(context));
        // The list's own size does not change with its items, so RecyclerView can skip full
        // relayouts on item changes.
        rvGoodsManage.setHasFixedSize(true);
        rvGoodsManage.setAdapter(goodsListAdapter);
    }

    // 商品管理中的商品删除草稿
    private void delGoods(int pos) {
        // The permission check is a substring match that includes the trailing comma. Without the
        // permission only a toast is shown.
        if (!Utils.getPermissions().contains("goods:delete,")) {
            showTs("您暂无权限，请联系店铺管理员");
            return;
        }
        CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, getString(R.string.del_shelf_dialog), getString(R.string.sure), getString(R.string.cancel));
        commonTwoBtnDialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
            @Override
            public void onClick() {
                // The item is looked up by position when the user confirms, not when the dialog
                // opens.
                delGoodsData(dataDTOS.get(pos).getId());
            }
        });
        commonTwoBtnDialog.show();
    }

    /**
     * Deletes a draft by id. Only a success whose content unboxes to true shows a toast and
     * reloads page 1 of this list; content must be a Boolean for the cast.
     */
    private void delGoodsData(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("goodId", id);
        HttpHelper.post(ApiUrl.deleteGoodDraftRequest, params, tag, new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                BaseResponse baseResponse = new Gson().fromJson(json.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()) {
                    if ((boolean) baseResponse.getContent()) {
                        showTs("删除成功");
                        pageIndex = 1;
                        loadGoodsListData();

                    }
                } else {
                    showTs(baseResponse.getMsg());
                }

            }

            @Override
            public void onError(int errorCode, String msg) {
                showTs(msg);
            }
        });
    }

    // 商品管理中的商品的编辑
    private void goToEdit(int pos) {
        // Without permission nothing is opened. Otherwise the H5 bridge route opens in edit mode
        // with the item's goodCode and id and the list's approveStatus as a string.
        if (!Utils.getPermissions().contains("goods:editGoods,")) {
            showTs("您暂无权限，请联系店铺管理员");
            return;
        }
        ARouter.getInstance()
                .build("/app/qddBusiness/h5/bridge")
                .withString("url", "https://em.shop.example/appfile/goods/bridge")
                .withBoolean("isShowBackBtn", true)
                .withBoolean("isShowShareBtn", false)
                .withBoolean("isShowProgressbar", false)
                .withBoolean("isShowTitle", false)
                .withString("editType", "edit")
                .withString("goodCode", dataDTOS.get(pos).getGoodCode())
                .withString("goodId", dataDTOS.get(pos).getId())
                .withString("approveStatus", approveStatus + "")
                .navigation();
    }

    /**
     * Sends the single id inside a JSON array together with the target state (1 takes off shelf, 2
     * puts on shelf). A confirmed success posts RefreshBean instead of reloading only this list,
     * so the source and destination tabs both refresh.
     */
    private void loadShelfStatus(String id, int mShelfStatus) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        Map<String, Object> params = new HashMap<>();
        params.put("shelfStatus", mShelfStatus);
        params.put("goodIds", jsonArray);
        HttpHelper.post(ApiUrl.shelfGoodByIds, params, tag, new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                BaseResponse baseResponse = new Gson().fromJson(json.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()) {
                    if ((boolean) baseResponse.getContent()) {
                        if (mShelfStatus == 1) {
                            showTs("下架成功");
                        } else {
                            showTs("上架成功");
                        }
                        RxBus.getDefault().post(new RefreshBean());
                    }
                } else {
                    showTs(baseResponse.getMsg());
                }

            }

            @Override
            public void onError(int errorCode, String msg) {
                showTs(msg);
            }
        });
    }

    // 商品管理中的商品的上下架
    private void shelfGoods(int pos, int mShelfStatus) {
        // Same permission pattern as the other actions. The dialog text follows the direction, and
        // any value other than 1 or 2 does nothing.
        if (!Utils.getPermissions().contains("goods:groundingShelves,")) {
            showTs("您暂无权限，请联系店铺管理员");
            return;
        }
        if (mShelfStatus == 1) {
            CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, getString(R.string.off_shelf_dialog), getString(R.string.sure), getString(R.string.cancel));
            commonTwoBtnDialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                @Override
                public void onClick() {
                    loadShelfStatus(dataDTOS.get(pos).getId(), mShelfStatus);
                }
            });
            commonTwoBtnDialog.show();
        } else if (mShelfStatus == 2) {
            CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, getString(R.string.put_on_shelf_dialog), getString(R.string.sure), getString(R.string.cancel));
            commonTwoBtnDialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                @Override
                public void onClick() {
                    loadShelfStatus(dataDTOS.get(pos).getId(), 2);
                }
            });
            commonTwoBtnDialog.show();
        }
    }

    /**
     * Must run before any view field is used. The views are looked up in rootView from
     * BaseFragment.
     */
    private void initView() {
        this.srlGoodsManage = (SmartRefreshLayout) this.rootView.findViewById(R.id.srl_goods_manage);
        this.rvGoodsManage = (RecyclerView) this.rootView.findViewById(R.id.rv_goods_manage);
        this.mfvGoodsList = (MyFooterView) this.rootView.findViewById(R.id.mfv_goods_list);
        this.llEmpty = (LinearLayout) this.rootView.findViewById(R.id.ll_empty);
        this.imgEmpty = (ImageView) this.rootView.findViewById(R.id.img_empty);
        this.tvEmpty = (TextView) this.rootView.findViewById(R.id.tv_empty);
    }

    @Override
    public void onDestroy() {
        // Unregisters the RefreshBean subscription added in initData before the fragment goes
        // away.
        if (subscribe != null) {
            RxSubscriptions.remove(subscribe);
        }
        super.onDestroy();
    }
}
