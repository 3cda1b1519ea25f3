/*
 * Shows an incoming reserved-order offer (time, estimated price, start and end addresses), reads
 * it aloud and counts down 30 seconds on a repeating one-second task. show(OrderInfoBean) fills
 * the views, starts the task and shows the window, as an overlay when permitted. Each tick runs on
 * the executor: it lowers secondsLeft, updates the confirm label on the UI thread, and every fifth
 * second asks the view model whether the order is closed. At zero it posts dismissDialog. The
 * isOpenTask flag guards starting, stopping and dismissing, so dismissDialog does nothing unless
 * the countdown was started.
 */
package com.zenvirix.order.components;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvirix.R;
import com.zenvirix.base.BaseActivity;
import com.zenvirix.order.DriverOrderMapViewModel;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.model.OrderInfoBean;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.DateConvertUtils;
import com.zaldeto.android.center.util.LogUtils;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.center.util.TimeUtil;
import com.zaldeto.android.center.windowmanager.WindowMangerUtil;
import com.zaldeto.android.thread.RepeatTask;
import com.zaldeto.android.thread.TimeoutThreadPoolExecutor;

import java.util.concurrent.TimeUnit;

public class BookOrderDialog extends Dialog {
    private View mView;

    private TextView tvTime;
    private TextView tvPrice;
    private TextView tvStartAdress;
    private TextView tvEndAdress;
    private Context mContext;
    private TextView tvSureBt;
    private LinearLayout cancelBt;
    private RelativeLayout sureBt;
    public LinearLayout progressDialog;
    private PollingOrderTask1S pollingOrderTask1S;
    private OrderInfoBean orderInfoBean;
    private DriverOrderMapViewModel viewModel;

    public BookOrderDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public BookOrderDialog(Context context, int themeId) {
        super(context, themeId);
        this.mContext = context;
        // Only this constructor builds the polling task and view model. Field initializers run
        // before the constructor body, so taskListener is already set when it is passed here. The
        // task starts with no delay and a period of 1000 ms.
        pollingOrderTask1S = new PollingOrderTask1S(BaseApplication.getInstance().getExecutor(),
                0, -1, 1 * 1000, TimeUnit.MILLISECONDS,
                taskListener);
        viewModel = new DriverOrderMapViewModel();
    }


    /**
     * Makes the dialog's window an application overlay, so that show() puts it above other apps.
     * Without overlay permission it returns and the dialog shows on its activity.
     */
    private void addWindows() {
        if (!WindowMangerUtil.canDrawOverlays(mContext)) return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        if (!WindowMangerUtil.canDrawOverlays(mContext)) return;
        getWindow().setAttributes(params);
    }


    private void removeWindows() {
        // dismiss() has already taken off a window that show() added.
        if (!getWindow().getDecorView().isAttachedToWindow()) return;
        WindowManager windowManager = ((WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE));
        windowManager.removeView(getWindow().getDecorView());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * Inflates the layout once and binds the click listener. Both show methods reuse mView
     * afterwards, so the listeners are bound only once.
     */
    private View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.book_order_dialog
                , null);
        tvTime = mView.findViewById(R.id.tv_time);
        tvPrice = mView.findViewById(R.id.tv_price);
        tvStartAdress = mView.findViewById(R.id.tv_start_adress);
        tvEndAdress = mView.findViewById(R.id.tv_end_adress);
        tvSureBt = mView.findViewById(R.id.tv_sure_bt);
        cancelBt = mView.findViewById(R.id.ll_cancel_bt);
        cancelBt.setOnClickListener(onClickListener);
        sureBt = mView.findViewById(R.id.rl_sure_bt);
        sureBt.setOnClickListener(onClickListener);
        progressDialog = mView.findViewById(R.id.ll_progress_dialog);
        return mView;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_cancel_bt:
                    dismissDialog();
                    break;

                case R.id.rl_sure_bt:
                    // Confirm acts only after show(OrderInfoBean) has stored an order. The button
                    // stays disabled until the next show(OrderInfoBean) enables it again.
                    if (orderInfoBean != null) {
                        sureBt.setEnabled(false);
                        progressDialog.setVisibility(View.VISIBLE);
                        viewModel.appointmentOrder(PreferenceHelper.getUserToken(), orderInfoBean.getOrderNo());
                    }
                    break;
            }
        }
    };

    /**
     * Called once per tick on the executor thread. Worked count: show(OrderInfoBean) sets 30.
     * Ticks then lower it to 29, 28 and so on down to 0, and bookOrderIsClose runs at 25, 20, 15,
     * 10, 5 and 0, six times in all. The 31st tick finds 0 and posts the dismissal.
     */
    private TaskListener taskListener = new TaskListener() {
        @Override
        public void appTaskRun1s() {
            if (secondsLeft == 0) {
                // Dismissing touches views and the window, so it is posted to the UI thread
                // instead of run on the executor.
                BaseActivity.baseActivity.runOnUiThread(() -> dismissDialog());
            } else {
                secondsLeft--;
                updateUI();
                if (secondsLeft % 5 == 0 && orderInfoBean != null) {
                    viewModel.bookOrderIsClose(PreferenceHelper.getUserToken(), orderInfoBean.getOrderNo());
                }
            }

        }

    };
    /**
     * Volatile because show(OrderInfoBean) writes it on the UI thread while the task thread reads
     * and lowers it.
     */
    private volatile int secondsLeft = 0;

    @SuppressLint("SetTextI18n")
    private void updateUI() {
        BaseActivity.baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the remaining seconds inside the confirm label.
                tvSureBt.setText("点击接单(" + secondsLeft + "s)");
            }
        });

    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void show() {
        setContentView(mView == null ? initView() : mView);
        super.show();
    }

    public void show(OrderInfoBean orderInfoBean) {
        // secondsLeft is set before startTask, so the first tick, which has no initial delay,
        // counts down from 30.
        setContentView(mView == null ? initView() : mView);
        try {
            secondsLeft = 30;
            startTask();
            this.orderInfoBean = orderInfoBean;
            String timeDate = DateConvertUtils.
                    formatTodayOrTomorrowOrAfterTomorrowDate(DateConvertUtils.
                            timeStampToDate(orderInfoBean.getUseCarTime(), TimeUtil.DATE_TIME_FORMAT), TimeUtil.DATE_TIME_FORMAT);
            // Closing TTS first stops any announcement still playing before the new order is read.
            TTSUtils.getInstance().closeTTS();
            TTSUtils.getInstance().playText(timeDate +
                    "预估费用" + orderInfoBean.getEstimatePrice() + "元" +
                    "从" + orderInfoBean.getStartAddress() + "到" + orderInfoBean.getEndAddress());

            tvTime.setText(timeDate);
            tvPrice.setText(orderInfoBean.getEstimatePrice() + "元");
            tvStartAdress.setText(orderInfoBean.getStartAddress());
            tvEndAdress.setText(orderInfoBean.getEndAddress());
            sureBt.setEnabled(true);
            // Sets the overlay window type before show(), so it is in place when the window is
            // added.
            addWindows();
            show();
        } catch (Exception e) {
            e.printStackTrace();
            stopTask();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Set by startTask and cleared by stopTask. dismissDialog also uses it as its "dialog is live"
     * check.
     */
    public boolean isOpenTask = false;

    /**
     * A second call, such as cancel after the timeout has already dismissed, finds the flag
     * cleared and does nothing. Steps run in this order: hide the progress, dismiss, stop the
     * task, then remove any overlay window still attached.
     */
    public void dismissDialog() {
        if (isOpenTask) {
            progressDialog.setVisibility(View.GONE);
            dismiss();
            stopTask();
            removeWindows();
        }
    }

    public void startTask() {
        if (!isOpenTask) {
            pollingOrderTask1S.start();
            isOpenTask = true;
        }
    }

    public void stopTask() {
        if (isOpenTask) {
            pollingOrderTask1S.cancel(true);
            isOpenTask = false;
        }
    }

    /**
     * Runs the listener on each repeat and logs any exception it throws, so a failing tick does
     * not propagate out of run.
     */
    public static class PollingOrderTask1S extends RepeatTask {
        private TaskListener listener;

        public PollingOrderTask1S(TimeoutThreadPoolExecutor executor, long initialDelay, int count,
                                  long period, TimeUnit unit, TaskListener listener) {
            super(executor, initialDelay, count, period, unit);
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                listener.appTaskRun1s();
            } catch (Exception e) {
                LogUtils.e("PollingOrderTask1S","======> PollingOrderTask1S error" + e.getMessage());
            }
        }
    }

    public interface TaskListener {
        public void appTaskRun1s();
    }
}
