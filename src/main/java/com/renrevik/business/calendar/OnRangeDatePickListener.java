/*
 * Receives the picked range when OK is pressed in CalendarPicker.
 */
package com.renrevik.business.calendar;

import java.util.Date;

public interface OnRangeDatePickListener {

    void onRangeDatePicked(Date startDate, Date endDate);
}
