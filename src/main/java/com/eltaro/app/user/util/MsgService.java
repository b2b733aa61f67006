/*
 * Keeps one TCP connection to the message server for the signed-in user, logs in over it, and
 * turns incoming protobuf packets into stored chat records, notifications and broadcasts.
 * onStartCommand runs startSocket on a worker thread. startSocket connects, starts the reader
 * thread from setReplyListener, and writes a login packet through setData. The reader thread
 * parses each chunk, and resultHandler posts a what code to mHandler, which runs on the main
 * thread and sends replies through setDataInBackground. When a read ends or a write fails,
 * CONNECT_BOOM is posted, which starts the ReConnect timer until a successful login reply clears
 * isReconnect.
 */
package com.eltaro.app.user.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.eltaro.app.user.activity.fragment.ContactTechnicainActivity;
import com.eltaro.app.user.activity.fragment.MsgFragmentActivity;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.activity.msg.dto.ChatMsg;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.probuf.ProBufFactory;
import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import msg.protobuf.chat.Msg;
import msg.protobuf.data.Op;
import msg.protobuf.im.Packet;

public class MsgService extends Service {

	private static final String TAG = "MsgService";

	/**
	 * Set in onStartCommand, not onCreate, so getInstance returns null until the service has been
	 * started at least once.
	 */
	static MsgService instance = null;

	/**
	 * Base context of the running service, shared with the static message handlers below for
	 * preferences, the database and broadcasts.
	 */
	static Context context = null;

	private static MediaPlayer player;

	private static List<String> mMsgContents = new ArrayList<String>();

	/**
	 * One timer for the whole service; onDestroy cancels it so no reconnect tick runs after
	 * teardown.
	 */
	private static Timer mTimer = new Timer();

	// 是否需要重连
	private static boolean isReconnect = false;
	// 防刷机制
	private static long voiceContrl = 0;

	/**
	 * Reader thread of the current socket; each new connection interrupts the previous one before
	 * replacing it.
	 */
	private static Thread repleThread;

	public static MsgService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		instance = this;
		context = this.getBaseContext();
		// Connecting does network I/O, which Android forbids on the main thread where
		// onStartCommand runs.
		new Thread(new Runnable() {
			public void run() {
				try {
					startSocket();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set first so that a CONNECT_BOOM or timer tick arriving during teardown does not start a
		// new connection; startSocket and the handler both check it.
		destroyed = true;
		mTimer.cancel();
		if (repleThread != null) {
			repleThread.interrupt();
		}
		// Read once into a local because setData may set the field to null on another thread.
		Socket current = socket;
		if (current != null) {
			try {
				current.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("MsgServiceonDestroy");
	}

	/**
	 * Starts as an unconnected socket; setData sets it to null after a write failure, and
	 * startSocket creates a fresh one.
	 */
	private Socket socket = new Socket();

	/**
	 * Volatile because the reader, timer and sender threads read it while onDestroy writes it on
	 * the main thread.
	 */
	private volatile boolean destroyed = false;

	/**
	 * 建立一个socket连接
	 *
	 * @throws IOException
	 */
	private synchronized void startSocket() throws IOException {
		// Synchronized on the service, the same monitor as setData, so only one connect attempt or
		// write runs at a time; the nested setData call at the end re-enters the same lock. It
		// returns without connecting when destroyed, when no UID is stored, or when the current
		// socket is still connected and open.
		boolean isLogined = false;
		if (destroyed) {
			return;
		}
		String uid = Preference.instance(context).getString(
				"UID");
		if (CheckUtil.isNull(uid)) {
			System.out.println("MsgServic未登录");
			return;
		}
		if (socket == null) {
			socket = new Socket();
		}
		if (socket.isConnected() && !socket.isClosed()) {
			isLogined = true;
		}

		if (isLogined) {
			System.out.println("MsgServic已经登录登录");
			return;
		}
		L.e("socket 登录");
		SocketAddress rermoteAddr = new InetSocketAddress(ContantsUtil.TEMPHOST,
				ContantsUtil.TEMPSOCKETPORT);
		// A Socket cannot connect again after a failed connect or a close, so each attempt uses a
		// new one.
		socket.close();
		socket = new Socket();
		// Blocks for up to 60000 ms; a timeout or refusal throws IOException out to the caller,
		// whose catch only prints it.
		socket.connect(rermoteAddr, 60000);

		socket.setKeepAlive(true);
		socket.setTcpNoDelay(true);

		// 开启回复内容监听
		setReplyListener(socket.getInputStream());
		// 开始登录
		Packet.cs_login.Builder cs_login = Packet.cs_login.newBuilder();
		cs_login.setTertype(0);
		cs_login.setUid(Preference.instance(context).getString(
				"UID"));
		cs_login.setApptype(200);
		byte[] res = cs_login.build().toByteArray();
		// Request code 1001 carries the login packet; if this write fails, setData's own failure
		// path posts CONNECT_BOOM.
		setData(1001, res,"");
	}

	/**
	 * The reader thread is bound to the socket current at call time, so a later replacement of the
	 * field does not redirect this loop.
	 */
	private void setReplyListener(final InputStream result) {
		if(repleThread!=null){
			repleThread.interrupt();
		}
		final Socket current = socket;
		repleThread=new Thread(new Runnable() {
			public void run() {
				boolean isConnected = true;
				// Connection state is checked once at start; if the socket is already closed or
				// its input is shut down, the thread exits at once without posting anything.
				if (current.isConnected() && !current.isClosed()) {
					isConnected = true;
				}else{
					isConnected=false;
				}
				if (isConnected && !current.isInputShutdown()) {
					byte[] buff = new byte[2048];
					int length;
					try {
						ProBufFactory proBufFactory=new ProBufFactory();
						// Each chunk of up to 2048 bytes is parsed as it arrives. A -1 (peer
						// closed) or an IOException closes the socket and posts
						// CONNECT_BOOM.
						while ((length = result.read(buff, 0, 2048)) > -1) {
							ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
							swapStream.write(buff, 0, length);
							byte[] in2b = swapStream.toByteArray();
							ProBuf proBuf = proBufFactory.executeByteForSocket(in2b);
							// Chunks whose status fails checkStatusOk are logged and dropped, and
							// reading continues.
							if (CheckUtil.checkStatusOk(proBuf.status)) {
								resultHandler(proBuf);
							} else {
								System.out.println("数据异常!"+proBuf.status);
							}
						}
						result.close();
						mHandler.sendEmptyMessage(CONNECT_BOOM);
					} catch (IOException e) {
						e.printStackTrace();
						try {
							result.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Message message = new Message();
						message.what = CONNECT_BOOM;
						mHandler.sendMessage(message);
					}
				}
			}
		});
		repleThread.start();
	}

	/**
	 * setData on a new thread, for callers on the main thread, where socket I/O is not allowed.
	 */
	private void setDataInBackground(final int requestCode, final byte[] data, final String tmpid) {
		new Thread(new Runnable() {
			public void run() {
				setData(requestCode, data, tmpid);
			}
		}).start();
	}

	/**
	 * Frames the payload with its request code through byteMerger_push and writes it on the
	 * current socket. Code 1002, a chat message, reconnects first if the socket is gone. It
	 * records the send result on the row with tmpid: state 3 after a successful write and 4 after
	 * a failure, each followed by broadcast 22025.
	 */
	private synchronized void setData(int requestCode, byte[] data,String tmpid) {
		final byte[] result = ProtoBufUtil.byteMerger_push(requestCode, data);
		try {
			if(requestCode == 1002 && (socket ==null || socket.isClosed())){
				startSocket();
			}
			if (socket == null) {
				// After a failed reconnect the field can still be null; throwing sends control
				// into the failure path below.
				throw new IOException("socket closed");
			}
			OutputStream output = socket.getOutputStream();
			output.write(result);
			output.flush();
			if(requestCode == 1005){
				System.out.println("发送了心跳");
			}else if(requestCode == 1002){
				new MsgDao().updatechatmsgsend(context,tmpid, 3);
				BroadcastUtil.senMainBroadcast(context, "MAIN",22025 , null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(requestCode == 1002){
				new MsgDao().updatechatmsgsend(context, tmpid, 4);
				BroadcastUtil.senMainBroadcast(context, "MAIN", 22025, null);
			}
			// The broken socket is dropped so the next startSocket builds a new one.
			if(socket != null){
					try {
						socket.close();
						socket = null;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
			// A Toast needs a Looper, so it is posted to mHandler instead of being shown from this
			// worker thread.
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "网络信号弱~,请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			});
			Message message = new Message();
			message.what = CONNECT_BOOM;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Maps a parsed packet to a message for mHandler. Login, logout and send replies are handled
	 * here and leave what at 0, which matches no case in the handler. Unknown packet types become
	 * GET_ERR.
	 */
	private void resultHandler(ProBuf proBuf) {
		Object obj = proBuf.getObj();
		Message message = mHandler.obtainMessage();
		if (message == null) {
			message = new Message();
		}
		if (obj instanceof Packet.sc_logined) {
			// 登录结果
			Packet.sc_logined sc_logined = (Packet.sc_logined) obj;
			if (sc_logined.getCodestate() == 200) {
				// 登录成功
				System.out.println("登录成功!!!!");
				// A login reply with code 200 stops ReConnect from calling startSocket on its
				// later ticks.
				isReconnect = false;
			} else {
				System.out.print("登录失败");
			}
		} else if (obj instanceof Msg.sc_notiflylist) {
			message.what = MsgService.GET_MESSAGE_LIST;
			message.obj = obj;
		} else if (obj instanceof Msg.sc_notifymsg) {

			message.what = GET_MESSAGE;
			message.obj = obj;
		} else if (obj instanceof Packet.cs_sc_logout) {
			System.out.println("退出账号");
			// The account signed in elsewhere: the main screen asks for a new sign-in.
			Preference.instance(context).putBoolean("ISTIMEOUT", true);
			BroadcastUtil.senMainBroadcast(context, "MAIN", BroadcastUtil.MSG.MAIN_TIMEOUT, null);
		}else if (obj instanceof Packet.sc_msg) {
			System.out.println("消息发送成功!!!");
			Packet.sc_msg sc_msg = (Packet.sc_msg) obj;
		}else if (obj instanceof Packet.cs_sc_heartbeat) {
			// 接收到心跳,回复心跳
			System.out.println("接收到心跳");
			message.what = GET_HEARBEAT;
		}else if (obj instanceof Packet.sc_servant_act) {
			System.out.println("收到了活动");
			message.what = GET_ACT;
			message.obj = obj;
		} else {
			message.what = GET_ERR;
		}

		MsgService.this.mHandler.sendMessage(message);
	}

	/**
	 * 消息回调Handler
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		// Bound to the Looper of the thread that builds the service, the main thread, so every
		// case runs there; socket writes are therefore sent through setDataInBackground.
		@Override
		public boolean handleMessage(Message msg) {
			mMsgContents.clear();
			System.out.println("收到消息状态: " + msg.what);

			switch (msg.what) {
				case 51:
					Toast.makeText(AppApplication.getAppContext(), "与服务器断开连接,请检查网络设置", 0).show();
					break;
				case GET_HEARBEAT: {
					// 回复心跳
					Packet.cs_sc_heartbeat.Builder cs_sc_heartbeat = Packet.cs_sc_heartbeat
							.newBuilder();
					// Concatenating with "" turns a missing UID into the text null instead of
					// passing null to the builder.
					cs_sc_heartbeat.setUid(Preference.instance(AppApplication.getAppContext()).getString("UID") + "");
					cs_sc_heartbeat
							.setTimestamp((int) (Calendar.getInstance().getTimeInMillis() / 1000));
					byte[] res = cs_sc_heartbeat.build().toByteArray();
					setDataInBackground(1005, res,"");
				}
					break;
				case GET_MESSAGE_LIST: {
					System.out.println("得到消息列表");
					Msg.sc_notiflylist msglist = (Msg.sc_notiflylist) msg.obj;
					// One try wraps the whole loop, so an exception from one message skips the
					// rest of the list.
					try {
						for (Msg.sc_notifymsg nm : msglist.getMsglistList()) {
							messageReceiver(nm);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					showPushDialog();
				}
				break;

				case GET_MESSAGE:// 接收到消息
					final Msg.sc_notifymsg notifymsg = (Msg.sc_notifymsg) msg.obj;
					System.out.println("notifymsg: "+msg.what);
					try {
						messageReceiver(notifymsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showPushDialog();
					pushNotify(notifymsg);
					break;
				case GET_ERR:
					System.out.println("爆炸了");
					break;
				case CONNECT_BOOM:
					// After onDestroy this case is ignored, so no new timer is created.
					if (destroyed) {
						break;
					}
					System.out.println("重连.......");
					isReconnect = true;
					ReConnect();
					break;
				case SEND_CHAT:
					MsgEvent event = (MsgEvent)msg.obj;
					// Only forwards events with a non-zero request code and non-empty data.
					if(event.requestCode != 0 && event.data != null && event.data.length >0){
						setDataInBackground(event.requestCode, event.data,"");
					}
					break;
				case SEND:
					L.e("updatechatmsgsend"+msg.obj.getClass());
					if(msg.obj != null){
						if(msg.obj instanceof ChatMsg){
							// Wraps the ChatMsg in a one-entry cs_msgtolist and sends it as 1002
							// with its tmpid, so setData can mark that stored row as sent or
							// failed. Objects of other types are ignored.
							ChatMsg cm = (ChatMsg)msg.obj;
							// 发送cs_msgtomsg，包含sid、uid、msg、orderid
							Msg.cs_msgtomsg.Builder cs_msgtomsg = Msg.cs_msgtomsg.newBuilder();
							cs_msgtomsg.setSid(cm.sid);
							cs_msgtomsg.setUid(cm.uid);
							cs_msgtomsg.setMsg(cm.msgContent);
							cs_msgtomsg.setOrderid(cm.orderId);
							Msg.cs_msgtolist.Builder cs_msgtolist = Msg.cs_msgtolist.newBuilder();
							cs_msgtolist.addList(cs_msgtomsg);
							byte[] res = cs_msgtolist.build().toByteArray();
							L.e("updatechatmsgsend"+cm.tmpid);
							setDataInBackground(1002,res,cm.tmpid);
						}

					}
					break;
				case GET_ACT:
					Packet.sc_servant_act servantAct = (Packet.sc_servant_act) msg.obj;
					break;
			}
			return false;
		}

	});

	/**
	 * Dispatches on msgtype: 0 goes to the order handler, 1 to chat, 2 to system, and 4 to
	 * handlePaomadangMsg. Any other type is dropped without being stored.
	 */
	public static void messageReceiver(Msg.sc_notifymsg notifymsg) {
		switch (notifymsg.getMsgtype()) {
			case 0:
				handleOrderMsg(notifymsg);
				break;
			case 1:
				handleChatMsg(notifymsg);
				break;
			case 2:
				handleSysMsg(notifymsg);
				break;
			case 4:
				handlePaomadangMsg(notifymsg);
				break;
			default:
				break;
		}
	}

	/**
	 * Looks up the order by id over HTTP before storing anything. The record is saved with msgtype
	 * 0 and hasSent 0, notified, and broadcast as 22019 only when the reply is an sc_orderinfo;
	 * errors are ignored.
	 */
	private static  void handleOrderMsg(final Msg.sc_notifymsg notifymsg){
		System.out.println("收到了订单消息");
		Op.get_action.Builder get_action = Op.get_action
				.newBuilder();
		get_action.setId(notifymsg.getOrderid());
		byte[] resualt = get_action.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GETORDER, resualt),
				new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf proBuf) {

					}

					@Override
					public void callback(ProBuf proBuf) {
						if (proBuf.getObj() instanceof Op.sc_orderinfo) {
							Op.sc_orderinfo sc_orderinfo = (Op.sc_orderinfo) proBuf
									.getObj();
							ChatMsg chatMsg = new ChatMsg();
							chatMsg.msgtype = 0;//订单信息0
							chatMsg.orderoptype = sc_orderinfo.getOinfo().getState();
							chatMsg.sid = notifymsg.getSenduid();
							chatMsg.uid = Preference.instance(context).getString("UID");
							chatMsg.orderId = notifymsg.getOrderid();
							chatMsg.msgContent = notifymsg.getMsgcontext();
							chatMsg.messageTime = System.currentTimeMillis() / 1000;
							chatMsg.customerName = sc_orderinfo.getSvinfo().getSrinfo().getName();
							chatMsg.avatar = sc_orderinfo.getSvinfo().getSrinfo().getAvatar();
							chatMsg.startHour = sc_orderinfo.getOinfo().getShours();
							chatMsg.endHour = sc_orderinfo.getOinfo().getDuration();
							chatMsg.ordertime = sc_orderinfo.getOinfo().getOrderdate();
							chatMsg.hasSent = 0;
							new MsgDao().addChatMsg(context, chatMsg);
							Bundle bd = new Bundle();
							bd.putSerializable("data", chatMsg);
							APKUtil.sendNotification(context, "orderid", chatMsg.orderId,
									"你的订单" + chatMsg.orderId + "状态更新",
									MsgFragmentActivity.class);
							//更新订单消息
							BroadcastUtil.senMainBroadcast(context, "MAIN", 22019, bd);
						}
					}
				});
	}
 	/**
 	 * Same order lookup as handleOrderMsg, but it stores msgtype 1 with hasSent 1, broadcasts
 	 * 22018, and opens ContactTechnicainActivity from a notification that shows the message text.
 	 */
 	private static  void handleChatMsg(final Msg.sc_notifymsg notifymsg){
		Op.get_action.Builder get_action = Op.get_action
				.newBuilder();
		get_action.setId(notifymsg.getOrderid());
		byte[] resualt = get_action.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GETORDER, resualt),
				new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf proBuf) {}
					@Override
					public void callback(ProBuf proBuf) {
						if (proBuf.getObj() instanceof Op.sc_orderinfo) {
							Op.sc_orderinfo sc_orderinfo = (Op.sc_orderinfo) proBuf
									.getObj();
							ChatMsg chatMsg = new ChatMsg();
							chatMsg.sid = notifymsg.getSenduid();
							chatMsg.msgtype = 1;
							chatMsg.uid = Preference.instance(context)
									.getString("UID");
							chatMsg.orderId = notifymsg.getOrderid();
							chatMsg.msgContent = notifymsg.getMsgcontext();
							chatMsg.messageTime = System.currentTimeMillis() / 1000;
							chatMsg.customerName = sc_orderinfo.getSvinfo()
									.getSrinfo().getName();
							chatMsg.avatar = sc_orderinfo.getSvinfo().getSrinfo()
									.getAvatar();
							chatMsg.startHour = sc_orderinfo.getOinfo().getShours();
							chatMsg.endHour = sc_orderinfo.getOinfo().getDuration();
							chatMsg.ordertime = sc_orderinfo.getOinfo().getOrderdate();
							chatMsg.hasSent = 1;
							new MsgDao().addChatMsg(context, chatMsg);
							Bundle bd = new Bundle();
							bd.putSerializable("data", chatMsg);
							BroadcastUtil.senMainBroadcast(context, "MAIN", 22018, bd);
							APKUtil.sendNotification(context, "orderid", chatMsg.orderId,
									chatMsg.msgContent,
									ContactTechnicainActivity.class);
						}
					}
				});
	}
	/**
	 * System messages need no order lookup: the record is stored at once with sender, text and the
	 * current time in seconds, then notified and broadcast as 22019.
	 */
	private static  void handleSysMsg(final Msg.sc_notifymsg notifymsg){
		System.out.println("系统消息");
		ChatMsg chatMsg1 = new ChatMsg();
		ChatMsg chatMsg = new ChatMsg();
		chatMsg.msgtype = 2;
		chatMsg.sid = notifymsg.getSenduid();//系统消息
		chatMsg.msgContent = notifymsg.getMsgcontext();
		chatMsg.messageTime = System.currentTimeMillis() / 1000;
		new MsgDao().addChatMsg(context, chatMsg);
		Bundle bd = new Bundle();
		bd.putSerializable("data", chatMsg);
		APKUtil.sendNotification(context, "orderid", chatMsg.orderId, "有新的系统消息",
				MsgFragmentActivity.class);
		//更新订单消息
		BroadcastUtil.senMainBroadcast(context, "MAIN", 22019, bd);
	}
	/**
	 * Stored as msgtype 4 and broadcast as 22020, with no notification.
	 */
	private static  void handlePaomadangMsg(final Msg.sc_notifymsg notifymsg){
		System.out.println("系统消息");
		ChatMsg chatMsg = new ChatMsg();
		chatMsg.msgtype = 4;//跑马灯
		chatMsg.sid = notifymsg.getSenduid();
		chatMsg.msgContent = notifymsg.getMsgcontext();
		chatMsg.messageTime = System.currentTimeMillis() / 1000;
		new MsgDao().addChatMsg(context, chatMsg);
		Bundle bd = new Bundle();
		bd.putSerializable("data", chatMsg);
		BroadcastUtil.senMainBroadcast(context, "MAIN", 22020, bd);
	}

	public static void voicePlay(int raw) {
	}

	private static void showPushDialog() {
	}


	/**
	 * Finds this app's process by package name and reports true only when its importance is
	 * IMPORTANCE_BACKGROUND; if no entry matches, it returns false.
	 */
	private static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	private static void pushNotify(Msg.sc_notifymsg notifymsg) {
	}

	/**
	 * 重连机制
	 */
	private void ReConnect() {
		// A cancelled Timer can never schedule again, so the old one is cancelled and replaced;
		// this keeps at most one reconnect task running.
		mTimer.cancel();
		mTimer = new Timer();
		// Starts immediately and repeats until cancelled. While isReconnect is true, each tick
		// calls startSocket and then sends urgent data on the socket; any exception there triggers
		// another startSocket.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if(isReconnect){
						startSocket();
					}
					socket.sendUrgentData(0x1006);                    //发送心跳包
				} catch (Exception e) {
					e.printStackTrace();
					//重连
					try {
						startSocket();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}, 0, 5000);           //每5秒执行一次
	}

	/**
	 * Unlike the SEND_CHAT path, this writes on the caller's thread, and only for events with type
	 * 255, a non-zero request code and non-empty data.
	 */
	public void onEvent(MsgEvent event) {

		if(event.type == 255 && event.requestCode != 0 && event.data != null && event.data.length >0){
			setData(event.requestCode, event.data,"");
		}
	}

	/**
	 * 该方法必须存在，而且方法名不能修改，否则将导致事件不能顺利接收
	 *
	 * @param event
	 */
	public void onEventMainThread(MsgEvent event) {
	}

	/**
	 * Handler what codes used inside this service, separate from the request codes passed to
	 * setData.
	 */
	public static final int GET_MESSAGE = 0x1111;// 信息类型
	public static final int GET_ACT = 0x1114;// 信息类型
	public static final int GET_MESSAGE_LIST = 0x1113;// 信息类型
	public static final int GET_HEARBEAT = 0x1112;// 信息类型
	public static final int GET_ERR = 0x1110;// 信息类型
	public static final int CONNECT_BOOM = 0x1109;// 连接错误
	public static final int SEND_CHAT = 0x1115;// 发送消息

	public static final int SEND = 0x1116;

}
