/*
 * Dialog with three wheels for picking a year, month and day no later than a reference date,
 * reporting the pick as strings through Callback when OK is pressed. The constructor records the
 * reference date (today or a given Calendar) via initData; setData must then fill the selected
 * date and the years, months and days arrays before the dialog is shown, because initView builds
 * adapters over those arrays and positions the wheels from the selected values. After that, wheel
 * listeners update mYear, mMonth and mDay, and updateMonth and updateDay shrink or grow the month
 * and day lists to fit the chosen year and month.
 */
package com.zaldeto.android.center.view.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.zaldeto.android.center.R;
import com.zaldeto.android.center.view.timepicker.datewheel.DateWheelView;

import java.util.Calendar;

public class ChooseDateDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private DateWheelView yearDateWheelView;
    private DateWheelView monthDateWheelView;
    private DateWheelView dayDateWheelView;
    private Button btnOk;
    private TextView tvDay;
    private TextView tv_title;
    private ImageView dateBack;

    private int mYear, mMonth, mDay; //选中的年月日
    private int currentYear, currentMonth, currentDay; //当前的年月日

    /**
     * The adapters below read these fields directly, so the arrays are the wheels' data.
     */
    private String[] years;
    private String[] months;
    private String[] days;
    private String ensureText; //ok键的文字
    /**
     * Read only in initView, so setIsShowTitle and setEnsureText take effect only when called
     * before the dialog is first shown.
     */
    private boolean isShowTitle=false;

    private YearAdapter yearAdapter;
    private MonthAdapter monthAdapter;
    private DayAdapter dayAdapter;

    private Callback chooseDateListener;

    public ChooseDateDialog(Context context) {
        super(context, R.style.AreaDialog);
        this.mContext = context;
        initData();
    }

    public ChooseDateDialog(Context context, Calendar calendar) {
        super(context, R.style.AreaDialog);
        this.mContext = context;
        initData(calendar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_date);
        initView();
    }

    private void initView() {
        LinearLayout layout = findViewById(R.id.dialog_layout);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Stretches the dialog layout to the full screen width reported by ScreenUtils.
        layoutParams.width = ScreenUtils.getScreenWidth();
        tv_title=findViewById(R.id.tv_title);
        dateBack=findViewById(R.id.date_back);
        btnOk=findViewById(R.id.btn_ok);
        dateBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        if(isShowTitle){
            tv_title.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(ensureText)){
            btnOk.setText(ensureText);
        }
        //年
        yearDateWheelView = findViewById(R.id.wv_year);
        monthDateWheelView = findViewById(R.id.wv_month);
        yearAdapter = new YearAdapter();
        yearDateWheelView.setAdapter(yearAdapter);

        //日
        dayDateWheelView = findViewById(R.id.wv_day);
        tvDay = findViewById(R.id.tv_day);

        // Index is the offset from the first listed year; with years running from currentYear-99
        // to currentYear, a selected year of currentYear-1 lands at index 98.
        yearDateWheelView.setCurrentItem(mYear - Integer.valueOf(years[0]));
        // A year change can change how many months and days are allowed, so both lists are
        // recomputed, month first because updateDay reads mMonth.
        yearDateWheelView.setOnItemSelectedListener(position -> {
            mYear = Integer.valueOf(years[yearDateWheelView.getCurrentItem()]);
            updateMonth();
            updateDay();

        });

        //月份
        monthAdapter = new MonthAdapter();
        monthDateWheelView.setAdapter(monthAdapter);
        // mMonth is 1-based while wheel indexes start at 0; the same holds for mDay below.
        monthDateWheelView.setCurrentItem(mMonth - 1);
        monthDateWheelView.setOnItemSelectedListener(position -> {
            mMonth = Integer.valueOf(months[monthDateWheelView.getCurrentItem()]);
            updateDay();
        });

        //日期
        dayAdapter = new DayAdapter();
        dayDateWheelView.setAdapter(dayAdapter);
        dayDateWheelView.setCurrentItem(mDay - 1);
        dayDateWheelView.setOnItemSelectedListener(position -> {
            mDay = Integer.valueOf(days[dayDateWheelView.getCurrentItem()]);
        });
    }

    /**
     * 设置日期是否可见
     */
    public void setDayVisibility(boolean visibility){
        // Uses views found in initView, so call it only after the dialog has been created; with
        // the day wheel hidden, mDay keeps its last value and is still reported.
        dayDateWheelView.setVisibility(visibility?View.VISIBLE:View.GONE);
        tvDay.setVisibility(visibility?View.VISIBLE:View.GONE);
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        initData(calendar);
    }

    //初始化数据
    public void initData(Calendar calendar) {
        // Calendar.MONTH is zero-based, so currentMonth is shifted to 1-12; these values bound the
        // wheels and are not the selection.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        currentYear = year;
        currentMonth = month + 1;
        currentDay = day;
    }

    /**
     * In the reference year months are limited to 1..currentMonth, any other year gets 12. The
     * adapter is replaced only when the count changes, and if the old index no longer exists the
     * wheel snaps to the last month; e.g. currentMonth 5 with index 7 gives index 4 and mMonth 5.
     * Otherwise mMonth keeps its previous value.
     */
    private void updateMonth() {
        int currentItem = monthDateWheelView.getCurrentItem();
        int oldLength = months.length;
        int newLength = 0;

        if (mYear == currentYear) {
            newLength = currentMonth;
        } else {
            newLength = 12;
        }

        months = new String[newLength];
        for(int i = 0; i < newLength; i++) {
            months[i] = String.valueOf(i + 1);
        }

        if (oldLength != newLength) {
            monthAdapter = new MonthAdapter();
            monthDateWheelView.setAdapter(monthAdapter);
            if (currentItem >= newLength) {
                monthDateWheelView.setCurrentItem(newLength - 1);
                mMonth = newLength;
            }
        }
    }

    private void updateDay() {
        // Returns early for calls made before initView has found the day wheel.
        if (dayDateWheelView == null) {
            return;
        }
        int currentItem = dayDateWheelView.getCurrentItem();
        int oldLength = days.length;
        int newLength = 30;

        // February has 29 days when the year is divisible by 4 but not by 100, or divisible by
        // 400; a year divisible by 100 but not 400 gets 28.
        switch (mMonth) {
            case 1: case 3: case 5: case 7: case 8: case 10: case 12:
                newLength = 31;
                break;
            case 4: case 6: case 9: case 11:
                newLength = 30;
                break;
            case 2:
                newLength = (mYear%4 == 0&&mYear%100 != 0 || mYear%400 == 0)?29:28;
                break;
        }

        // In the reference year and month only days up to currentDay are offered, overriding the
        // month length.
        if (mYear == currentYear && mMonth == currentMonth) {
            newLength = currentDay;
        }

        if (oldLength != newLength) {
            days = new String[newLength];
            for (int i = 0; i < newLength; i++) {
                days[i] = String.valueOf(i + 1);
            }
            dayAdapter = new DayAdapter();
            dayDateWheelView.setAdapter(dayAdapter);
            // As in updateMonth, an out-of-range selection clamps to the last day; e.g. day 31
            // (index 30) moving to February of a common year gives index 27 and mDay 28.
            if (currentItem >= newLength) {
                dayDateWheelView.setCurrentItem(newLength - 1);
                mDay = newLength;
            }
        }
    }

    /**
     * Expects a zero-based month as Calendar.MONTH gives and must run after initData, which the
     * constructors call, because the lists are bounded by currentYear, currentMonth and
     * currentDay. It sets the selection and builds all three label arrays.
     */
    public void setData(int year, int month, int day) {
        this.mYear = year;
        this.mMonth = month + 1;
        this.mDay = day;

        years = new String[100];
        for (int i = 0; i < 100; i++) {
            // The 100 years end at the reference year: i = 0 gives currentYear - 99 and i = 99
            // gives currentYear.
            years[i] = String.valueOf(currentYear - 100 + 1 + i);
        }

        int monthSize = 12;
        if (mYear == currentYear) {
            monthSize = currentMonth;
        }
        months = new String[monthSize];
        for (int i = 0; i < monthSize; i++) {
            months[i] = String.valueOf(i + 1);
        }

        int daySize;
        switch (mMonth) {
            case 1: case 3: case 5: case 7: case 8: case 10: case 12:
                daySize = 31;
                break;
            case 4: case 6: case 9: case 11:
                daySize = 30;
                break;
            case 2:
                daySize = (mYear%4 == 0&&mYear%100 != 0 || mYear%400 == 0)?29:28;
                break;
            default:
                daySize = 31;
        }
        if (mYear == currentYear && mMonth == currentMonth) {
            daySize = currentDay;
        }
        days = new String[daySize];
        for (int i = 0; i < daySize; i++) {
            days[i] = String.valueOf(i + 1);
        }
    }

    public void setChooseDateListener(Callback chooseDateListener) {
        this.chooseDateListener = chooseDateListener;
    }

    /**
     * 设置ok键的文字
     */
    public void setEnsureText(String ensureText) {
        this.ensureText = ensureText;
    }

    /**
     * 设置是否显示标题
     */
    public void setIsShowTitle(boolean showTitle) {
        this.isShowTitle = showTitle;
    }

    @Override
    public void onClick(View view) {
        // Both the back icon and OK dismiss the dialog, but only OK reports the selection; the
        // month is 1-based and the strings carry no zero padding.
        if(view.getId()==R.id.btn_ok){
            if (chooseDateListener != null) {
                chooseDateListener.onChooseBack(String.valueOf(mYear),String.valueOf(mMonth),String.valueOf(mDay));
            }
        }
        dismiss();
    }

    /**
     * The three adapters differ only in which array field they read, and they read it on every
     * call rather than copying it.
     */
    private class YearAdapter extends DateWheelView.WheelAdapter {

        @Override
        protected int getItemCount() {
            return years.length;
        }

        @Override
        protected String getItem(int position) {
            return years[position];
        }
    }

    private class MonthAdapter extends DateWheelView.WheelAdapter {

        @Override
        protected int getItemCount() {
            return months.length;
        }

        @Override
        protected String getItem(int position) {
            return months[position];
        }
    }

    private class DayAdapter extends DateWheelView.WheelAdapter {

        @Override
        protected int getItemCount() {
            return days.length;
        }

        @Override
        protected String getItem(int position) {
            return days[position];
        }
    }

    /**
     * Receives the chosen date as decimal strings, e.g. "3" for March.
     */
    public interface Callback {
        void onChooseBack(String year, String month, String day);
    }

}
