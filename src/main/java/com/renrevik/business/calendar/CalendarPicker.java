/*
 * Dialog that reads minDate, maxDate, startTime and endTime once in onCreate to set up the
 * CalendarView, so the setters must be called before the dialog is first shown. After that, taps
 * on the calendar move startTime and endTime forward, using pickingEnd to track which step comes
 * next. showRange redraws the label after each change. OK passes the range to the listener as
 * Dates, and Cancel only dismisses.
 */
package com.renrevik.business.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import com.renrevik.business.main.R;
import com.renrevik.business.main.base.utils.TimeDateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date-range dialog: the first tap on the calendar picks the start day, the second the end day
 * (the two are swapped when the second is earlier); OK reports the range, a lone start day counts
 * as a one-day range.
 */
public class CalendarPicker extends Dialog {
    private Date minDate;
    private Date maxDate;
    /**
     * Epoch millis; a value of 0 or less means unset, and both showRange and the OK button treat
     * it that way.
     */
    private long startTime;
    private long endTime;
    /**
     * False means the next tap starts a new range; true means the next tap closes the range begun
     * by the previous tap.
     */
    private boolean pickingEnd = false;
    private TextView tvRange;
    private OnRangeDatePickListener mOnRangeDatePickListener;

    public CalendarPicker(Activity activity) {
        super(activity);
    }

    public void setRangeDate(Date start, Date end) {
        minDate = start;
        maxDate = end;
    }

    public void setSelectedDate(long start, long end) {
        startTime = start;
        endTime = end;
    }

    public void setOnRangeDatePickListener(OnRangeDatePickListener listener) {
        mOnRangeDatePickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_picker);
        // The width is 90% of the screen, so a 1080 px wide display gives (int)(1080 * 0.9) = 972
        // px; the height wraps the content.
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);

        tvRange = findViewById(R.id.tv_calendar_range);
        CalendarView cvCalendar = findViewById(R.id.cv_calendar);
        if (maxDate != null) {
            cvCalendar.setMaxDate(maxDate.getTime());
        }
        if (minDate != null) {
            cvCalendar.setMinDate(minDate.getTime());
        }
        // The preselected start is scrolled to only when it is set and lies inside whichever of
        // the min and max bounds were applied above.
        if (startTime > 0 && (minDate == null || startTime >= minDate.getTime()) && (maxDate == null || startTime <= maxDate.getTime())) {
            cvCalendar.setDate(startTime, false, true);
        }
        showRange();

        cvCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // clear() drops the current time of day, so every tap yields local midnight of
                // that day and two taps on the same day give equal values.
                c.clear();
                c.set(year, month, dayOfMonth);
                long day = c.getTimeInMillis();
                if (!pickingEnd) {
                    startTime = day;
                    endTime = 0;
                    pickingEnd = true;
                } else {
                    // If the first tap is on the 10th and the second on the 3rd, start becomes the
                    // 3rd and end becomes the 10th.
                    if (day < startTime) {
                        endTime = startTime;
                        startTime = day;
                    } else {
                        endTime = day;
                    }
                    pickingEnd = false;
                }
                showRange();
            }
        });

        findViewById(R.id.tv_calendar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tv_calendar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no start picked, OK does nothing and the dialog stays open.
                if (startTime <= 0) {
                    return;
                }
                // With only a start picked, start and end are the same day.
                if (endTime <= 0) {
                    endTime = startTime;
                }
                dismiss();
                if (mOnRangeDatePickListener != null) {
                    mOnRangeDatePickListener.onRangeDatePicked(new Date(startTime), new Date(endTime));
                }
            }
        });
    }

    private void showRange() {
        if (startTime <= 0) {
            return;
        }
        String start = TimeDateUtils.dateToString(new Date(startTime), TimeDateUtils.FORMAT_ymd);
        // Until an end is picked, the label shows the start followed by a placeholder text in
        // place of the end.
        String end = endTime > 0 ? TimeDateUtils.dateToString(new Date(endTime), TimeDateUtils.FORMAT_ymd) : "请选择结束日期";
        tvRange.setText(start + " ~ " + end);
    }
}
