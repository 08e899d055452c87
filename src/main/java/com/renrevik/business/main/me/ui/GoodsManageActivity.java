/*
 * Hosts the goods management screen: a horizontal tab strip above a ViewPager of six
 * GoodsListFragmentNew pages, one per status tab. The arrays mTitles, mApproveStatus and
 * mShelfStatus are read at the same tab index, and initData builds the fragments in that order
 * before wiring the tabs and the pager. A tab click moves the pager, and a page change moves and
 * highlights the tab. lastLabelIndex and mTabSel are kept equal so that either path stays in step.
 * The publish button opens the H5 bridge in add mode after a permission check.
 */
package com.renrevik.business.main.me.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.CenterLayoutManager;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.me.adapter.GoodsStatusTabAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/qddBusiness/goodsManage")
public class GoodsManageActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView tvTitleName;
    private TextView tvPublishGoods;
    private ViewPager vpGoodsManage;
    private RecyclerView rvGoodsStatusTab;
    private View viewBar;
    /**
     * The three arrays must stay the same length. Tab i gets a fragment built from
     * mApproveStatus[i] and mShelfStatus[i]; for example, index 1 gives approve 2 and shelf 1, the
     * off-shelf list.
     */
    private String[] mTitles = new String[]{"上架中", "仓库中", "草稿中", "待审核", "审核拒绝", "冻结"};
    private int[] mApproveStatus = new int[]{2, 2, 0, 1, 3, 4};//审核状态 0为待提交 1为审核中 2为已通过 3为已拒绝 4为已冻结
    /**
     * A shelf value matters only where the approve value is 2. The 0 entries are never sent by the
     * fragment.
     */
    private int[] mShelfStatus = new int[]{2, 1, 0, 0, 0, 0};//上下架状态 1为下架 2为上架
    private List<Fragment> fragments = new ArrayList<>();
    private GoodsStatusTabAdapter goodsStatusTabAdapter;
    private CenterLayoutManager centerLayoutManager;

    //标签的点击位置
    private int lastLabelIndex = 0;

    // 选中tab位置
    private int mTabSel = 0;

    @Override
    public int getLayoutId() {
        return R.layout.main_act_goods_manage;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        ImmersionBar.with(this)
                .statusBarView(viewBar)
                .statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();
        tvTitleName.setText(getString(R.string.goods_list));
        // The fragments list ends up in tab order, which getItem relies on.
        for (int i = 0; i < mTitles.length; i++) {
            fragments.add(GoodsListFragmentNew.newInstance(mApproveStatus[i], mShelfStatus[i]));
        }
        initTab();
        initViewpager();
        initListener();
    }

    private void initTab() {
        goodsStatusTabAdapter = new GoodsStatusTabAdapter(context, mTitles, mTabSel);
        goodsStatusTabAdapter.setOnLabelClickListener(new GoodsStatusTabAdapter.OnLabelClickListener() {
            @Override
            public void onClick(int position) {
                // Clicking the tab that is already selected only records the position.
                if (position != lastLabelIndex) {
                    centerLayoutManager.smoothScrollToPosition(rvGoodsStatusTab, new RecyclerView.State(), position);
                    vpGoodsManage.setCurrentItem(position);
                }
                lastLabelIndex = position;
            }
        });
        centerLayoutManager = new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvGoodsStatusTab.setLayoutManager(centerLayoutManager);
        // mTabSel is still 0 here, so the strip starts at the first tab.
        centerLayoutManager.smoothScrollToPosition(rvGoodsStatusTab, new RecyclerView.State(), mTabSel);
        rvGoodsStatusTab.setAdapter(goodsStatusTabAdapter);
        rvGoodsStatusTab.scrollToPosition(0);
    }

    private void initViewpager() {
        vpGoodsManage.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instance prebuilt in initData for that position.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });
        // A limit of 5 plus the current page covers all six pages, so each fragment stays alive
        // and subscribed to RefreshBean, and a shelf change made on one tab refreshes the others.
        vpGoodsManage.setOffscreenPageLimit(5);
        vpGoodsManage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes: scrolls the selected tab toward the
                // centre, records it and highlights it in the adapter.
                centerLayoutManager.smoothScrollToPosition(rvGoodsStatusTab, new RecyclerView.State(), position);
                mTabSel = position;
                lastLabelIndex = mTabSel;
                goodsStatusTabAdapter.setData(mTabSel);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void removeFragment(ViewGroup container, int position) {
        final String tag = getFragmentTag(container.getId(), position);
        final android.app.Fragment currentFragment = getFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(currentFragment);
        ft.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    private String getFragmentTag(int viewId, int id) {
        String fragmentTag = "";
        try {
            Method makeFragmentName = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", int.class, long.class);
            makeFragmentName.setAccessible(true);
            fragmentTag = (String) makeFragmentName.invoke(this, viewId, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentTag;
    }

    private void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPublishGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the add permission only a toast is shown. Otherwise the bridge opens
                // with editType "add" and no goods identifiers.
                if (!Utils.getPermissions().contains("goods:addGoods,")) {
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
                        .withString("editType", "add")
                        .navigation();
            }
        });
    }

    private void initView() {
        vpGoodsManage = (ViewPager) findViewById(R.id.vp_goods_manage);
        tvPublishGoods = (TextView) findViewById(R.id.tv_publish_goods);
        viewBar = findViewById(R.id.view_bar);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        rvGoodsStatusTab = (RecyclerView) findViewById(R.id.rv_goods_status_tab);
    }
}
