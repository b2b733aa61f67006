/*
 * Background loop started on its own thread as soon as the object is constructed. Each pass asks a
 * fresh UpdateListDao which tasks are due and broadcasts each one's action and code. It then
 * stamps the run time so the task waits a full interval again.
 */
package com.eltaro.app.user.application;

import android.content.Context;
import android.util.Log;

import com.eltaro.app.user.activity.user.UpdateListDao;
import com.eltaro.app.user.util.BroadcastUtil;

import java.util.List;

/**
 * 后台服务
 */
public class CenterControl implements Runnable {

    private String TAG = CenterControl.class.getName();

    public static CenterControl instance;

    private boolean isRun = true;

    private long sleeptime = 120000;

    Context context;

    public CenterControl(Context context) {
        this.context = context;
        new Thread(this).start();
    }

    /**
     * Creates the object, and with it the thread, only on the first call. Later calls return the
     * same instance and ignore their context.
     */
    public static CenterControl getInstance(Context context) {
        if (instance == null) {
            instance = new CenterControl(context);
        }
        return instance;
    }

    @Override
    public void run() {
        while (isRun) {
            List<UpdateListDao.UpdateDto> listupdate = (new UpdateListDao()).getUpdateLst(context);
            Log.e(TAG, "更新列表大小：" + listupdate.size());
            for (UpdateListDao.UpdateDto update : listupdate) {
                BroadcastUtil.senMainBroadcast(context, update.getAction(), update.getCode(), null);
                UpdateListDao.updateColumn(context, update.getCode());
                try {
                    // Ten seconds pass after each broadcast, then a minute between passes, so a
                    // pass with three due tasks takes about 90 s. An interrupt is printed and the
                    // loop carries on.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
