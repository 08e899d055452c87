/*
 * Started service that logs the Hyphenate IM client in with credentials taken from the start
 * intent. Each start with both values present launches a worker thread. The login callback posts
 * an EaseMobRxBean to RxBus: success on a successful login, failure after the third failed
 * attempt, with a fresh thread for each retry.
 */
package com.renrevik.business.main.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.renrevik.business.main.base.bus.EaseMobRxBean;
import com.renrevik.business.main.base.bus.RxBus;

public class MyService extends Service {
	private static String TAG = "MyService";
	private String easeMobId;
	private String easeMobPwd;

	private MyThread mThread;
	private Thread thread;
	private int threadFlag = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves the previous credentials in the fields, so the last ones received
		// are reused.
		if (null != intent) {
			easeMobId = intent.getStringExtra("easeMobId");
			easeMobPwd = intent.getStringExtra("easeMobPwd");
		}
		if (!TextUtils.isEmpty(easeMobId) && !TextUtils.isEmpty(easeMobPwd)) {
			myStartService();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isReturn = false;

	private void myStartService() {
		// Resetting the counter gives every start command its own three-attempt budget.
		threadFlag = 0;
		mThread = new MyThread();
		thread = new Thread(mThread);
		thread.start();
	}

	public class MyThread implements Runnable {

		@Override
		public void run() {
			threadFlag++;
			loginEaseMI();
		}
	}

	/**
	 * Attempts are counted in MyThread.run. The first run sets threadFlag to 1; an error starts a
	 * new thread (2), another error starts one more (3), and a third error posts failure without
	 * retrying.
	 */
	public void loginEaseMI() {
		if (!TextUtils.isEmpty(easeMobId) && !TextUtils.isEmpty(easeMobPwd)) {
			EMClient.getInstance().login(easeMobId, easeMobPwd,
					new EMCallBack() {
						@Override
						public void onSuccess() {
							EaseMobRxBean bean = new EaseMobRxBean();
							bean.setSuccess(true);
							RxBus.getDefault().post(bean);
							isReturn = true;
							thread.interrupt();
						}

						@Override
						public void onProgress(int arg0, String arg1) {

						}

						@Override
						public void onError(int arg0, String arg1) {
							// 第三次尝试仍失败时通知登录失败，否则重新登录
							if (threadFlag == 3) {
								EaseMobRxBean bean = new EaseMobRxBean();
								bean.setSuccess(false);
								RxBus.getDefault().post(bean);
							} else {
								thread.interrupt();
								thread = new Thread(mThread);
								thread.start();
							}
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		threadFlag = 0;
		isReturn = false;
		try {
			thread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public class LocalBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}
}
