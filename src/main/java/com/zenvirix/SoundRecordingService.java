/*
 * Records microphone audio for one order into an AMR file while the service is started. onCreate
 * fixes the base directory, each start command reads the order id extra and starts a recorder
 * unless one already exists, and onDestroy stops and releases it. Binding is not supported, since
 * onBind returns null.
 */
package com.zenvirix;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.zaldeto.android.center.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SoundRecordingService extends Service {

    /**
     * Key of the start-intent extra carrying the order id, which goes into both the directory and
     * the file name.
     */
    public static final String ORDER_ID_EXTRA = "orderIdEExtra";
    /**
     * Static so other classes can reach the latest recording; each start that passes the null
     * check replaces it, even if prepare then fails.
     */
    public static File mAudioRecordFile;
    public String fileParentPath = "";
    private String orderId;
    private MediaRecorder mediaRecorder;
    private FileOutputStream mFileOutputStream;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can restart a sticky service with a null intent; then no recording starts, and
        // the inherited return value keeps the default restart behaviour.
        if (intent != null) {
            orderId = intent.getStringExtra(ORDER_ID_EXTRA);
            doStart();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so this path is set before doStart builds
        // on it; getFilesDir is app-private storage.
        fileParentPath = this.getFilesDir() +"/Bmdj/driver/sound/";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doStop();
    }

    private long startRecorderTime;
    /**
     * 开始录音，录音文件保存在订单目录下
     */
    private void doStart() {
        try {
            // While a recorder exists, later starts open no new file. doStop, run from onDestroy,
            // clears it, and so does a failed start.
            if (mediaRecorder == null) {
                synchronized (this){
                    if (mediaRecorder == null) {
                        startRecorderTime=System.currentTimeMillis();
                        // Example: order A1 started at time 1700 gives
                        // <files>/Bmdj/driver/sound/A1/1700_A1.amr; a null order id becomes the
                        // text null in both places.
                        mAudioRecordFile = new File(fileParentPath + orderId + "/" + startRecorderTime+"_"+orderId + ".amr"); // 录音开始时间_订单号
                        if (!mAudioRecordFile.getParentFile().exists())
                            mAudioRecordFile.getParentFile().mkdirs();
                        mAudioRecordFile.createNewFile();

                        //创建 MediaRecorder 对象
                        mediaRecorder = new MediaRecorder();
                        //设置录音的输入源
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        // 声道设置：1单声道，2立体声（双声道）
                        mediaRecorder.setAudioChannels(1);
                        // 采样率：8000Hz
                        mediaRecorder.setAudioSamplingRate(8000);
                        // 输出格式：AMR_NB
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                        // 音频编码格式：AMR_NB
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        //设置输出文件的路径
                        mediaRecorder.setOutputFile(mAudioRecordFile.getPath());
                        //准备录音
                        mediaRecorder.prepare();
                        //开始录音
                        mediaRecorder.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            // A recorder that failed to prepare or start is released, so a later start tries again.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    private void doStop(){
        // Nothing to do when no recorder exists, for example after a null intent or a failed
        // start.
        if (mediaRecorder == null)
            return;
        try {
            // 停止录音
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            // stop throws when no audio data has arrived yet, such as right after start; the
            // recorder is still reset and released, and the file may then hold no usable audio.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
