/*
 * Exercises the SQL behind MsgDao, FirstInDao, UpdateListDao and ScNotifymsgDB. Each test writes
 * rows through a DAO and reads counts and lists back through the same DAO, so the assertions pin
 * unread counting, ordering and state changes.
 */
package com.eltaro.app.user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.activity.msg.dto.ChatMsg;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsg;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsgDB;
import com.eltaro.app.user.activity.user.UpdateListDao;
import com.eltaro.app.user.dto.FirstInDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The SQL of the local tables on Robolectric's SQLite, through the app's DAOs. A plain
 * Application keeps the app's background threads away from the tables under test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DaoSqlTest {

	/**
	 * Every DAO call in these tests reaches the database through this application context.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * DbOpenHelper keeps one helper per process; a fresh one opens this test's database.
	 */
	@Before
	public void freshDb() {
		DbOpenHelper.getInstance(context).closeDB();
	}

	/**
	 * Builds an unsaved chat row. In the queries below, msgtype 1 rows count as chat and msgtype 2
	 * rows as system notices.
	 */
	private ChatMsg chat(int msgtype, long orderId, String text, String tmpid, long time) {
		ChatMsg msg = new ChatMsg();
		msg.msgtype = msgtype;
		msg.orderId = orderId;
		msg.msgContent = text;
		msg.messageTime = time;
		msg.tmpid = tmpid;
		return msg;
	}

	@Test
	public void chatMessagesCountUnreadUntilRead() {
		MsgDao dao = new MsgDao();
		dao.addChatMsg(context, chat(1, 7, "it's me", "t1", 100));
		dao.addChatMsg(context, chat(1, 7, "second", "t2", 200));
		dao.addChatMsg(context, chat(1, 8, "other order", "t3", 300));
		dao.addChatMsg(context, chat(2, 0, "notice", "", 400));

		// Only the three msgtype 1 rows count as unread chat, and two of them belong to order 7.
		assertEquals(3, dao.querychatmsgCounts(context));
		assertEquals(2, dao.querychatmsgCount(context, 7));
		List<ChatMsg> order7 = dao.queryChatMsgs(context, 7, false);
		// Order 7's rows come back earliest first.
		assertEquals("it's me", order7.get(0).msgContent);
		// With order 0 and true, two rows come back out of the four saved.
		assertEquals(2, dao.queryChatMsgs(context, 0, true).size());

		// Marking order 7 read clears its two rows but leaves order 8's row in the total.
		dao.updatechatmsghasread(context, 7);
		assertEquals(0, dao.querychatmsgCount(context, 7));
		assertEquals(1, dao.querychatmsgCounts(context));

		// Updating t3 through updatechatmsgsend with 4 also takes that row out of the unread
		// count.
		dao.updatechatmsgsend(context, "t3", 4);
		assertEquals(0, dao.querychatmsgCounts(context));

		List<ChatMsg> notices = dao.querySysMsgs(context);
		assertEquals(1, notices.size());
		// Notices are deleted by the mid read back from the query.
		dao.delSysMsgs(context, notices.get(0).mid);
		assertTrue(dao.querySysMsgs(context).isEmpty());
	}

	@Test
	public void firstInIsRecordedPerUser() {
		FirstInDao dao = new FirstInDao(context);
		// isFirstIn is true only after save has run for that same user id.
		assertFalse(dao.isFirstIn(5L));
		dao.save(5L);
		assertTrue(dao.isFirstIn(5L));
		assertFalse(dao.isFirstIn(6L));
	}

	@Test
	public void updateListIsDueUntilStamped() {
		UpdateListDao dao = new UpdateListDao();
		// A fresh database holds three due entries, and entry 70002's action is MAIN.
		assertEquals(3, dao.getUpdateLst(context).size());
		assertEquals("MAIN", dao.queryColumn(context, 70002).getAction());

		// Stamping 70001 drops it from the due list; the rest stay in code order.
		UpdateListDao.updateColumn(context, 70001);
		List<UpdateListDao.UpdateDto> due = dao.getUpdateLst(context);
		assertEquals(2, due.size());
		assertEquals(70002, due.get(0).getCode());
		assertEquals(70003, due.get(1).getCode());
	}

	private ScNotifymsg notice(long id, int msgtype, String text) {
		ScNotifymsg nf = new ScNotifymsg();
		nf.setId(id);
		nf.setOrderid(9);
		nf.setMsgtype(msgtype);
		nf.setSenduid("u1");
		nf.setMsgcontext(text);
		// The timestamp equals the id, so ids also give the save order.
		nf.setTimesstamp(id);
		nf.setRbid("");
		return nf;
	}

	@Test
	public void orderNoticesReadBackAndChangeState() {
		ScNotifymsgDB db = new ScNotifymsgDB();
		db.save(context, notice(1, 1, "I'm on my way"));
		db.save(context, notice(2, 1, "five minutes"));
		db.save(context, notice(3, 101, "ok"));

		// queryCountByOrderId counts two rows for order 9 here, while all three rows are unread.
		assertEquals(2, db.queryCountByOrderId(context, 9));
		assertEquals(3, db.queryUnreadCount(context));
		// The type filter is a comma-separated list of msgtypes; results come back oldest first.
		List<ScNotifymsg> chat = db.queryByOrderId(context, 9, "1,101");
		assertEquals(3, chat.size());
		assertEquals("I'm on my way", chat.get(0).getMsgcontext());

		// Marking order 9 read clears its count, yet one row stays unread overall.
		db.updateStateByOrderId(context, 9);
		assertEquals(0, db.queryCountByOrderId(context, 9));
		assertEquals(1, db.queryUnreadCount(context));

		// State -1 on id 3 reads back through a query filtered to 101 alone. Deleting id 3 leaves
		// the two type-1 rows.
		db.updateStateById(context, 3, -1);
		assertEquals(-1, db.queryByOrderId(context, 9, "101").get(0).getState());
		db.deleteById(context, 3);
		assertEquals(2, db.queryByOrderId(context, 9, "1,101").size());
	}
}
