/*
 * Shows a paged list of verification records filtered by a date range, starting with today. The
 * request reads the shared paging and date fields, so each caller sets pageIndex and the range
 * before calling loadRecordData. Page 1 replaces the shared list and updates the total count;
 * later pages append to it. The spinner that gets finished, refresh or load-more, is chosen by the
 * current pageIndex. A calendar picker limited to roughly the past year up to now changes the
 * range and reloads from page 1.
 */
package com.renrevik.business.main.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.calendar.CalendarPicker;
import com.renrevik.business.calendar.OnRangeDatePickListener;
import com.renrevik.business.calendar.calendar.utils.DateUtils;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.WriteOffRecordBean;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.TimeDateUtils;
import com.renrevik.business.main.base.view.MyFooterView;
import com.renrevik.business.main.home.adapter.WriteOffRecordAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 核销记录
@Route(path = "/app/qddBusiness/writeOffRecord")
public class WriteOffRecordActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView tvTitleName;
    private TextView tvRightName;
    private View viewBar;

    private TextView tvSelectTime;
    private SmartRefreshLayout srlRecord;
    private RecyclerView rvRecord;
    private MyFooterView mfvRecord;
    private LinearLayout llEmpty;
    private ImageView imgEmpty;
    private TextView tvEmpty;
    private LinearLayout llSelectTime;
    private TextView tvRecordAllNum;

    private WriteOffRecordAdapter writeOffRecordAdapter;

    /**
     * The same list instance is handed to the adapter once and then changed in place, so it must
     * only be cleared or appended to, never reassigned.
     */
    private List<WriteOffRecordBean.ContentBean.DataDTO> dataDTOS = new ArrayList<>();

    //pageIndex	int	分页编号
    private int pageIndex = 1;
    //pageSize	int	分页大小
    private int pageSize = 10;
    //createTime	string	核销时间  yyyy-MM-dd~yyyy-MM-dd

    private String startTime;
    private String endTime;
    /**
     * startTime and endTime are yyyy-MM-dd strings, and createTime joins them with a tilde; the
     * request sends createTime inside the search object.
     */
    private String createTime;


    @Override
    public int getLayoutId() {
        return R.layout.main_write_off_record;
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
        tvTitleName.setText(getString(R.string.write_off_record));
        tvEmpty.setText(getString(R.string.empty_write_off_record));
        imgEmpty.setImageResource(R.mipmap.icon_empty_record);
        // The adapter is attached before any load, because the response handler notifies it.
        initAdapter();

        // Load-more advances pageIndex before requesting, and a failed request moves it back.
        // Refresh returns to page 1, whose response replaces the list.
        srlRecord.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex ++;
                loadRecordData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadRecordData();
            }
        });
        tvSelectTime.setText("今天");
        try {
            // Both ends of the range are today, so the first request covers a single day, matching
            // the label set just above.
            startTime = TimeDateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
            endTime = TimeDateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
            createTime = startTime +"~"+endTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The first load is issued before the remaining listeners are attached, so it goes out as
        // soon as the screen opens.
        loadRecordData();
        initListener();
    }

    private void initAdapter() {
        writeOffRecordAdapter = new WriteOffRecordAdapter(context, dataDTOS);
        rvRecord.setLayoutManager(new LinearLayoutManager(context));
        // The list's own size does not depend on its contents, so the layout can skip re-measuring
        // when rows change.
        rvRecord.setHasFixedSize(true);
        rvRecord.setAdapter(writeOffRecordAdapter);

    }

    /**
     * Sends pageIndex and pageSize at top level, with the date range nested as createTime inside a
     * search JSON object.
     */
    private void loadRecordData() {
        Map<String,Object> params = new HashMap<>();
        // 分页编号
        params.put("pageIndex", pageIndex);
        // 分页大小
        params.put("pageSize", pageSize);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("createTime", createTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("search", jsonObject);
        HttpHelper.post(ApiUrl.getOrderVerifyPageList, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // Page 1 means a refresh, the first load or a new date range, so the refresh
                // spinner is finished; any other page finishes the load-more spinner.
                if (pageIndex == 1){
                    srlRecord.finishRefresh(true);
                } else {
                    srlRecord.finishLoadMore(true);
                }
                WriteOffRecordBean recordBean = new Gson().fromJson(object.toString(), WriteOffRecordBean.class);
                if (recordBean != null){
                    if (recordBean.isSuccess()){
                        mfvRecord.isSuccess(true);
                        if (recordBean.getContent() !=null){
                            WriteOffRecordBean.ContentBean content = recordBean.getContent();

                            // Only page 1 updates the total count and replaces the rows. An empty
                            // first page hides the refresh layout and shows the empty view
                            // instead.
                            if (pageIndex == 1){
                                // 共计核销N笔
                                tvRecordAllNum.setText("共计核销" + recordBean.getContent().getTotalCount() + "笔");
                                dataDTOS.clear();
                                if (content.getData()!=null && content.getData().size() > 0){
                                    srlRecord.setVisibility(View.VISIBLE);
                                    llEmpty.setVisibility(View.GONE);
                                    dataDTOS.addAll(content.getData());
                                    mfvRecord.isMax(false);
                                    writeOffRecordAdapter.setData(dataDTOS);
                                } else {
                                    srlRecord.setVisibility(View.GONE);
                                    llEmpty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (content.getData() !=null && content.getData().size() > 0){
                                    // start is the row count before appending. With 10 rows and 10
                                    // new ones, the adapter is told of 10 insertions at positions
                                    // 10 to 19.
                                    int start = dataDTOS.size();
                                    dataDTOS.addAll(content.getData());
                                    writeOffRecordAdapter.setData(start,dataDTOS);
                                    mfvRecord.isMax(false);
                                } else {
                                    // An empty later page marks the footer as having reached the
                                    // end.
                                    mfvRecord.isMax(true);
                                }
                            }
                        }
                    } else {
                        mfvRecord.isSuccess(false);
                        // Rolls back the page advanced by load-more, but never below 1.
                        if (pageIndex > 1) pageIndex--;
                        showTs(recordBean.getMsg());
                    }
                }

            }

            @Override
            public void onError(int errorNo, String strMsg) {
                // Errors still stop the matching spinner so the layout does not stay in its
                // loading state, and mark the footer failed.
                mfvRecord.isSuccess(false);
                if (pageIndex == 1){
                    srlRecord.finishRefresh(true);
                } else {
                    srlRecord.finishLoadMore(true);
                    pageIndex--;
                }
                showTs(strMsg);
            }
        });
    }

    private void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The selectable range runs from 12 months ago up to now. The start is moved to the day
        // that DateUtils.firstDayOfMonthIndex gives for that month.
        llSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarPicker picker = new CalendarPicker(context);
                Date date = new Date(System.currentTimeMillis());
                Calendar c = Calendar.getInstance(Locale.CHINA);
                c.setTime(date);
                c.add(Calendar.MONTH, -12);
                c.set(Calendar.DATE, DateUtils.firstDayOfMonthIndex(c.getTime()));
                Date start = c.getTime();


                Calendar c2 = Calendar.getInstance(Locale.CHINA);
                c2.setTime(date);
                Date end = c2.getTime();
                picker.setRangeDate(start, end);

                // Preselects the range currently in use, parsed back from the stored yyyy-MM-dd
                // strings.
                try {
                    picker.setSelectedDate(TimeDateUtils.stringToLong(startTime,"yyyy-MM-dd"),
                            TimeDateUtils.stringToLong(endTime,"yyyy-MM-dd"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                picker.setOnRangeDatePickListener(new OnRangeDatePickListener() {
                    @Override
                    public void onRangeDatePicked(Date startDate, Date endDate) {
                        startTime = TimeDateUtils.dateToString(startDate, "yyyy-MM-dd");
                        endTime = TimeDateUtils.dateToString(endDate, "yyyy-MM-dd");
                        createTime = startTime +"~"+endTime;
                        // A single-day range shows just that date, so picking today replaces the
                        // initial today label with the date itself.
                        if (startTime.equals(endTime)){
                            tvSelectTime.setText(startTime);
                        } else {
                            tvSelectTime.setText(createTime);
                        }
                        // A new range always restarts from page 1, so the response replaces the
                        // list instead of appending to it.
                        pageIndex = 1;
                        loadRecordData();
                    }
                });
                picker.show();
            }
        });
    }

    private void initView() {
        tvSelectTime = findViewById(R.id.tv_select_time);
        tvRecordAllNum = findViewById(R.id.tv_record_all_num);
        srlRecord = findViewById(R.id.srl_record);
        rvRecord = findViewById(R.id.rv_record);
        viewBar = findViewById(R.id.view_bar);
        imgBack = findViewById(R.id.img_back);
        tvTitleName = findViewById(R.id.tv_title_name);
        tvRightName = findViewById(R.id.tv_right_name);
        mfvRecord = findViewById(R.id.mfv_record);
        llEmpty = findViewById(R.id.ll_empty);
        imgEmpty = findViewById(R.id.img_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        llSelectTime = findViewById(R.id.ll_select_time);
    }
}
