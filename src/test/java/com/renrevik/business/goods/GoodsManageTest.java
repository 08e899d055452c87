/*
 * Drives goods management, opened from home's shortcut, for two seeded stores: six status pages in
 * a ViewPager, each a fragment with a refreshable list, kept in step with a tab RecyclerView. open
 * signs in, launches the app and drains the started intents so that each test's nextStarted sees
 * only its own launches. titles binds every adapter position into a new holder, so whole lists are
 * compared whatever is laid out. Shelving, unshelving and deleting go through a confirm dialog
 * that sure checks and accepts.
 */
package com.renrevik.business.goods;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renrevik.business.AppTest;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.SplashActivity;
import com.renrevik.business.main.WebViewBridgeActivity;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.me.ui.GoodsManageActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: goods management, entered from home's goods shortcut. */
@SuppressWarnings("unchecked")
public class GoodsManageTest extends AppTest {
    /**
     * Phone numbers of the two seeded accounts; open signs each into its first store.
     */
    private static final String DEMO = "13800000001", FRUIT = "13800000006";
    private GoodsManageActivity goods;

    @Test
    public void browseByStatusTabsPagingEmptyAndRefresh() throws Exception {
        open(FRUIT, "test12345");
        ViewPager vp = goods.findViewById(R.id.vp_goods_manage);
        RecyclerView tabs = goods.findViewById(R.id.rv_goods_status_tab);
        assertEquals(6, vp.getAdapter().getCount());
        assertEquals(6, tabs.getAdapter().getItemCount());
        // Sync runs both ways: a tab tap moves the pager, and moving the pager recolours tab 1
        // with color_027aff.
        tabs.getChildAt(2).performClick();
        assertEquals(2, vp.getCurrentItem());
        vp.setCurrentItem(1);
        idle(300);
        int sel = goods.getResources().getColor(R.color.color_027aff);
        assertEquals(sel, ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_textview)).getCurrentTextColor());
        assertEquals(Arrays.asList("当季水果拼盘"), titles(0));
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, page(1).findViewById(R.id.srl_goods_manage).getVisibility());
        assertEquals("暂无商品", ((TextView) page(1).findViewById(R.id.tv_empty)).getText().toString());
        ((SmartRefreshLayout) page(0).findViewById(R.id.srl_goods_manage)).autoLoadMore();
        idle(1500);
        assertEquals("没有更多数据了", ((TextView) ((ViewGroup) page(0).findViewById(R.id.mfv_goods_list)).getChildAt(0)).getText().toString());
        // The call moves good 11 off page 0 without the screen noticing; only after autoRefresh is
        // page 0 left empty.
        call(ApiUrl.shelfGoodByIds, "shelfStatus", 1, "goodIds", new JSONArray().put("11")); // changed elsewhere; a pull shows it
        ((SmartRefreshLayout) page(0).findViewById(R.id.srl_goods_manage)).autoRefresh();
        idle(1500);
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void aFailedSecondPageComesOnTheNextPullWithOnlyItsRowsInserted() throws Exception {
        // Nine goods added to the demo store's three on-shelf goods make 12: the first page shows
        // 10, and the second page must add only the remaining 2.
        for (int i = 1; i <= 9; i++) server.addGood("M0001", "新品" + i);
        open(DEMO, "demo1234");
        RecyclerView rv = page(0).findViewById(R.id.rv_goods_manage);
        assertEquals(10, rv.getAdapter().getItemCount());
        // A one-element array lets the anonymous observer add to the count.
        int[] inserted = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        nextPageAfterAFailure(page(0).findViewById(R.id.srl_goods_manage), rv, "/goods/QddGoodsInfo/getGoodList", 12);
        assertEquals(2, inserted[0]);
    }

    @Test
    public void unshelveAndShelveReloadEveryPage() throws Exception {
        open(DEMO, "demo1234");
        assertEquals(Arrays.asList("100元代金券", "单人午市套餐", "双人招牌套餐"), titles(0));
        // Unshelving reloads both pages, so 100元代金券 appears at the end of page 1, and re-shelving
        // 夜宵烧烤拼盘 puts it at the front of page 0.
        click(row(0, 0), R.id.tv_goods_edit_off);
        sure(R.string.off_shelf_dialog);
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("单人午市套餐", "双人招牌套餐"), titles(0));
        assertEquals(Arrays.asList("夜宵烧烤拼盘", "四人家庭套餐", "100元代金券"), titles(1));
        click(row(1, 0), R.id.tv_goods_up);
        sure(R.string.put_on_shelf_dialog);
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("夜宵烧烤拼盘", "单人午市套餐", "双人招牌套餐"), titles(0));
        assertEquals(Arrays.asList("四人家庭套餐", "100元代金券"), titles(1));
    }

    @Test
    public void deleteDraftReloadsThePage() throws Exception {
        open(FRUIT, "test12345");
        assertEquals(Arrays.asList("水果礼篮（草稿）"), titles(2));
        // On the drafts page tv_goods_up is the delete action, as the del_shelf_dialog question
        // confirms.
        click(row(2, 0), R.id.tv_goods_up);
        sure(R.string.del_shelf_dialog);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void editAndPublishOpenTheBridgeOrToastWithoutPermission() throws Exception {
        open(DEMO, "demo1234");
        click(row(1, 0), R.id.tv_goods_edit_off);
        Intent edit = nextStarted();
        assertEquals(WebViewBridgeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("https://em.shop.example/appfile/goods/bridge", edit.getStringExtra("url"));
        assertEquals("edit", edit.getStringExtra("editType"));
        // The edit intent carries page 1's first row: good id 5, code G5 and approve status 2.
        assertEquals("5", edit.getStringExtra("goodId"));
        assertEquals("G5", edit.getStringExtra("goodCode"));
        assertEquals("2", edit.getStringExtra("approveStatus"));
        click(goods.getWindow().getDecorView(), R.id.tv_publish_goods);
        Intent add = nextStarted();
        assertEquals(WebViewBridgeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("editType"));
        assertNull(add.getStringExtra("goodId"));
        // With permissions set to only goods:goodsManage, editing on page 4 shows the
        // no-permission toast and starts nothing.
        Utils.setPermissions("goods:goodsManage,");
        click(row(4, 0), R.id.tv_goods_edit_off);
        assertEquals("您暂无权限，请联系店铺管理员", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void previewOpensTheConsumerAppOrItsStorePage() throws Exception {
        open(DEMO, "demo1234");
        row(0, 0).performClick();
        // Without the consumer app installed, a preview opens its store page; once installed, an
        // openapp deep link for G3 is used, and a draft row on page 2 starts nothing.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.renrevik.component&ckey=YOUR_CKEY", nextStarted().getDataString());
        PackageInfo consumer = new PackageInfo();
        consumer.packageName = "com.renrevik.component";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(consumer);
        row(0, 0).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("openapp://qdd/qddapp/convertional/goodsDetail/preview?goodCode=G3&noOperation=true", open.getDataString());
        row(2, 0).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void eachPageListsOnlyItsStatusOfTheStore() throws Exception {
        open(DEMO, "demo1234");
        assertEquals(Arrays.asList("100元代金券", "单人午市套餐", "双人招牌套餐"), titles(0));
        assertEquals(Arrays.asList("夜宵烧烤拼盘", "四人家庭套餐"), titles(1));
        assertEquals(Arrays.asList("早餐套餐（草稿）", "新品试吃券（草稿）"), titles(2));
        assertEquals(Arrays.asList("生日蛋糕套餐"), titles(3));
        assertEquals(Arrays.asList("酒水畅饮套餐"), titles(4));
        assertEquals(Arrays.asList("节日限定礼盒"), titles(5));
    }

    @Test
    public void deletingAGoodNoLongerADraftIsRefused() throws Exception {
        open(DEMO, "demo1234");
        // The server's approve status for good 7 is changed to 1, so deleting it from the drafts
        // page is refused, and a refresh shows it on page 3.
        server.setGoodApproveStatus(7, 1);
        click(row(2, 0), R.id.tv_goods_up);
        sure(R.string.del_shelf_dialog);
        assertEquals("只能删除草稿中的商品", ShadowToast.getTextOfLatestToast());
        ((SmartRefreshLayout) page(3).findViewById(R.id.srl_goods_manage)).autoRefresh();
        idle(1500);
        assertEquals(Arrays.asList("生日蛋糕套餐", "早餐套餐（草稿）"), titles(3));
    }

    /** Confirms the dialog the tap opened, after checking its question. */
    private void sure(int question) throws Exception {
        View d = dialog().getWindow().getDecorView();
        // The dialog title is compared with the expected string resource, so a dialog for the
        // wrong action fails here.
        assertEquals(goods.getString(question), ((TextView) d.findViewById(R.id.tv_common_title)).getText().toString());
        click(d, R.id.tv_sure);
        idle(1500);
    }

    /** Logs in, starts the app from its launcher and opens goods management from home's shortcut. */
    private void open(String phone, String password) throws Exception {
        signIn(phone, password, server.storesOf(phone).get(0));
        launch(SplashActivity.class, new Intent());
        idle(1500);
        MainActivity main = follow(nextStarted());
        idle(1500);
        click(main.getWindow().getDecorView(), R.id.ll_commodity_management);
        goods = follow(nextStarted());
        // After the goods screen settles, every intent still queued is taken off, so later
        // nextStarted calls see only what the test starts.
        idle(1500);
        while (nextStarted() != null) ;
    }

    private View page(int i) {
        ViewPager vp = goods.findViewById(R.id.vp_goods_manage);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
    }

    private View row(int page, int i) {
        return ((RecyclerView) page(page).findViewById(R.id.rv_goods_manage)).getChildAt(i);
    }

    /** The titles of every row of a page, bound as the list binds them. */
    private List<String> titles(int page) {
        RecyclerView rv = page(page).findViewById(R.id.rv_goods_manage);
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each row is bound into a new holder of view type 0, so rows that are not on screen
            // are read as well.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
            a.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.tv_goods_title)).getText().toString());
        }
        return out;
    }
}
