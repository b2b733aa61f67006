/*
 * Checks how ProBufFactory turns raw byte frames into ProBuf results. decode reads frames built by
 * ProtoBufUtil.byteMerger, which puts a code before a protobuf body. executeByteForSocket reads
 * push frames from byteMerger_push, whose first four bytes hold the frame length. Each test builds
 * a message, frames it under a code, decodes it and reads the typed object back through getObj.
 * Together the tests pin which message type each code maps to, and the -20001 code and status the
 * factory reports when a frame can't be read.
 */
package com.eltaro.app.user.probuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltaro.app.user.util.ProtoBufUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import msg.protobuf.chat.Msg;
import msg.protobuf.data.Data;
import msg.protobuf.data.Op;
import msg.protobuf.im.Packet;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProBufFactoryTest {

	/**
	 * One factory serves each test method; JUnit makes a new test instance per method, so no state
	 * carries over between tests.
	 */
	private final ProBufFactory factory = new ProBufFactory();

	@Test
	public void decodePicksTheReplyTypeByCode() {
		Op.sc_code code = Op.sc_code.newBuilder()
				.setReturncode(Data.returncode_info.newBuilder().setReturncode(1)).build();
		// Status 0 marks a good decode, and code 103 selects Op.sc_code as the body's type.
		ProBuf proBuf = factory.decode(ProtoBufUtil.byteMerger(103, code.toByteArray()));
		assertEquals(103, proBuf.code);
		assertEquals(0, proBuf.status);
		assertEquals(1, ((Op.sc_code) proBuf.getObj()).getReturncode().getReturncode());

		Op.sc_orders orders = Op.sc_orders.newBuilder().addLists(Op.sc_order_info.newBuilder()
				.setOdif(Data.orders_info.newBuilder().setId(62L).setAddress("Road 1"))).build();
		// Code 62784 selects Op.sc_orders, and nested fields such as the order id and address
		// survive the round trip.
		proBuf = factory.decode(ProtoBufUtil.byteMerger(62784, orders.toByteArray()));
		Op.sc_orders back = (Op.sc_orders) proBuf.getObj();
		assertEquals(62L, back.getLists(0).getOdif().getId());
		assertEquals("Road 1", back.getLists(0).getOdif().getAddress());

		// 7298 reads an empty body as sc_code and a filled one as sc_servant.
		assertTrue(factory.decode(ProtoBufUtil.byteMerger(7298, new byte[0])).getObj() instanceof Op.sc_code);
		Op.sc_servant servant = Op.sc_servant.newBuilder().addLists(Op.sc_servant_info.newBuilder()
				.setSrinfo(Data.servant_info.newBuilder().setId("s1"))).build();
		// TechniciansTabTest's empty nearby case checks the result of this split from the screen
		// side.
		proBuf = factory.decode(ProtoBufUtil.byteMerger(7298, servant.toByteArray()));
		assertEquals("s1", ((Op.sc_servant) proBuf.getObj()).getLists(0).getSrinfo().getId());
	}

	@Test
	public void decodeFailsOnUnknownCodeShortBufferAndBadBody() {
		// An unknown code keeps its code but gets status -20001 and no object.
		ProBuf unknown = factory.decode(ProtoBufUtil.byteMerger(12345, new byte[0]));
		assertEquals(12345, unknown.code);
		assertEquals(-20001, unknown.status);
		assertNull(unknown.getObj());

		// A one-byte buffer cannot yield a code, so both code and status come back as -20001.
		ProBuf shortBuf = factory.decode(new byte[] { 1 });
		assertEquals(-20001, shortBuf.code);
		assertEquals(-20001, shortBuf.status);

		// A known code whose body does not parse as sc_code gives status -20001 and a null object,
		// not an exception.
		ProBuf bad = factory.decode(ProtoBufUtil.byteMerger(103, new byte[] { (byte) 0xff }));
		assertEquals(-20001, bad.status);
		assertNull(bad.getObj());
	}

	@Test
	public void pushFramesDecodeByTheCodeInTheHeader() {
		Msg.sc_notifymsg notify = Msg.sc_notifymsg.newBuilder().setMsgtype(1).setOrderid(9L)
				.setSenduid("s1").setMsgcontext("hello").build();
		byte[] frame = ProtoBufUtil.byteMerger_push(1002, notify.toByteArray());
		// The first four bytes, read big-endian, equal the whole frame's length, these four bytes
		// included.
		assertEquals(frame.length, ProtoBufUtil.big_bytesToInt(new byte[] { frame[0], frame[1], frame[2], frame[3] }));
		// executeByteForSocket takes the code from the push header; 1002 selects Msg.sc_notifymsg.
		ProBuf proBuf = factory.executeByteForSocket(frame);
		assertEquals(1002, proBuf.code);
		Msg.sc_notifymsg back = (Msg.sc_notifymsg) proBuf.getObj();
		assertEquals("hello", back.getMsgcontext());
		assertEquals(9L, back.getOrderid());

		Packet.cs_sc_heartbeat beat = Packet.cs_sc_heartbeat.newBuilder().setUid("u1").setTimestamp(5).build();
		// Code 1005 maps to Packet.cs_sc_heartbeat and 1001 to Packet.sc_logined.
		proBuf = factory.executeByteForSocket(ProtoBufUtil.byteMerger_push(1005, beat.toByteArray()));
		assertEquals("u1", ((Packet.cs_sc_heartbeat) proBuf.getObj()).getUid());
		proBuf = factory.executeByteForSocket(ProtoBufUtil.byteMerger_push(1001,
				Packet.sc_logined.newBuilder().setCodestate(200).build().toByteArray()));
		assertEquals(200, ((Packet.sc_logined) proBuf.getObj()).getCodestate());

		// The header claims 6 bytes (0,0,0,6 big-endian) but only 5 arrive, so the frame is
		// rejected with -20001 as code and status and no object.
		ProBuf shortFrame = factory.executeByteForSocket(new byte[] { 0, 0, 0, 6, 3 });
		assertEquals(-20001, shortFrame.code);
		assertEquals(-20001, shortFrame.status);
		assertNull(shortFrame.getObj());
	}
}
