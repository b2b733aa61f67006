/*
 * Adapts an asynchronous request to the blocking request(url) that RemoteHandler calls. The
 * subclass writes the response into the given StringBuilder and counts the latch down, while the
 * calling thread waits for that signal.
 */
package com.eltaro.app.user.widget.version;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SyncRemoteHandler extends RemoteHandler {

	/**
	 * 请求远程信息实现
	 *
	 * @param url
	 * @param buff
	 * @param latch
	 */
	public abstract void request(String url, final StringBuilder buff, final CountDownLatch latch);

	@Override
	public final String request(final String url) throws IOException {
		final StringBuilder buff = new StringBuilder();
		final Lock lock = new ReentrantLock();
		lock.lock();
		final CountDownLatch latch = new CountDownLatch(1);
		try {
			// 调用 request(url, buff, latch) 然后等待信号
			request(url, buff, latch);
			// If interrupted, this returns whatever the buffer holds so far.
			latch.await();
		} catch (final InterruptedException e) {
		} finally {
			lock.unlock();
		}

		// 异步完成之后，buff 中就获取了结果
		return buff.toString();
	}

}
