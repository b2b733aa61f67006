// Stand-in for the app's server: the service projects and booking codes. The index of projects
// (51080), the servants free for a booking (38867), the user's contacts (51199, 506, 2185, 2265,
// posted on /reg) and the order submit (57657), from Catalog, Contacts and Orders.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class PdtHandlers {

	public static final String PATH = "/pdt";

	public static final int NO_ADDRESS = 70;
	public static final int NO_TIME = 71;
	public static final int NO_ITEMS = 72;
	public static final int SERVANT_NOT_EXIST = 73;
	public static final int ITEM_NOT_SERVED = 74;
	public static final int SERVANT_BUSY = 75;
	public static final int CONTACT_NOT_EXIST = 76;

	/** Order states after which the servant's time is free again. */
	private static final int[] CLOSED = { 2, 4, 7, 9, 13, 16, 17, 22, 23 };

	public static void register(Dispatcher d) {
		d.register("/order", 51080, PdtHandlers::index);
		d.register(PATH, 38867, PdtHandlers::servants);
		d.register(RegHandlers.PATH, 51199, PdtHandlers::contacts);
		d.register(RegHandlers.PATH, 506, PdtHandlers::setDefault);
		d.register(RegHandlers.PATH, 2185, PdtHandlers::deleteContact);
		d.register(RegHandlers.PATH, 2265, PdtHandlers::addContact);
		d.register("/order", 57657, PdtHandlers::submit);
		Codes.define(NO_ADDRESS, "请填写服务地址");
		Codes.define(NO_TIME, "请选择服务时间");
		Codes.define(NO_ITEMS, "请选择服务项目");
		Codes.define(SERVANT_NOT_EXIST, "技师不存在");
		Codes.define(ITEM_NOT_SERVED, "该技师不提供所选项目");
		Codes.define(SERVANT_BUSY, "技师该时段已有预约");
		Codes.define(CONTACT_NOT_EXIST, "联系人不存在");
	}

	/**
	 * 51080: every project in newpdlist (with its activity lines) and in prds, in the same order;
	 * "how many chose it" counts the orders that hold the project.
	 */
	static Reply index(Request rq) throws Exception {
		rq.parse(Op.cs_indexs.parser());
		Catalog catalog = rq.state.area(Catalog.class);
		Orders orders = rq.state.area(Orders.class);
		Op.sc_indexs.Builder reply = Op.sc_indexs.newBuilder();
		synchronized (catalog) {
			for (Catalog.Project p : catalog.projects) {
				Op.sc_newproducts row = p.index();
				Data.tb_products_info info = row.getAct().toBuilder()
						.setHownums(p.hownums + ordersWith(orders, p.id)).build();
				reply.addNewpdlist(row.toBuilder().setAct(info));
				reply.addPrds(info);
			}
		}
		return Reply.of(51080, reply.build());
	}

	private static int ordersWith(Orders orders, long pdid) {
		int n = 0;
		for (Orders.Order order : orders.all()) {
			for (Orders.Item item : order.items) {
				if (item.pdid == pdid) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	/**
	 * 38867: the servants who serve every project asked for, of the gender asked for (2: any),
	 * and have no open order in the time asked for, nearest first. The app puts the longitude in
	 * lat and the latitude in lon.
	 */
	static Reply servants(Request rq) throws Exception {
		final Op.cs_getservar_forpd q = rq.parse(Op.cs_getservar_forpd.parser());
		Catalog catalog = rq.state.area(Catalog.class);
		Orders orders = rq.state.area(Orders.class);
		List<Catalog.Servant> free = new ArrayList<Catalog.Servant>();
		synchronized (catalog) {
			for (Catalog.Servant s : catalog.servants) {
				if (q.getGenderfor() != 2 && s.gender != q.getGenderfor()) {
					continue;
				}
				boolean servesAll = true;
				for (long pdid : q.getPdlistList()) {
					servesAll &= s.itemFor(pdid) != 0;
				}
				if (servesAll && !busy(orders, s.id, q.getOrderstart(), q.getOrderend())) {
					free.add(s);
				}
			}
		}
		Collections.sort(free, new Comparator<Catalog.Servant>() {
			@Override
			public int compare(Catalog.Servant a, Catalog.Servant b) {
				return Double.compare(Catalog.distance(q.getLon(), q.getLat(), a.latitude, a.longitude),
						Catalog.distance(q.getLon(), q.getLat(), b.latitude, b.longitude));
			}
		});
		Op.sc_servant.Builder reply = Op.sc_servant.newBuilder();
		for (Catalog.Servant s : free) {
			reply.addLists(s.full(q.getLon(), q.getLat()));
		}
		return Reply.of(38867, reply.build());
	}

	static boolean busy(Orders orders, String servant, long start, long end) {
		for (Orders.Order order : orders.ofServant(servant)) {
			if (isOpen(order) && order.start() < end && start < order.end()) {
				return true;
			}
		}
		return false;
	}

	static boolean isOpen(Orders.Order order) {
		for (int state : CLOSED) {
			if (order.state == state) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 57657: places the signed-in user's order with the servant named in rid, for the servant
	 * items in prdids (ids of the servant's own items), at the day and hour given. The reply is
	 * the new order, waiting for the servant (state 5) and unpaid.
	 */
	static Reply submit(Request rq) throws Exception {
		Op.cs_prorders q = rq.parse(Op.cs_prorders.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		Data.orders_info o = q.getOrder();
		Catalog catalog = rq.state.area(Catalog.class);
		Catalog.Servant servant = catalog.servant(o.getRid());
		if (servant == null) {
			return Reply.returncode(SERVANT_NOT_EXIST);
		}
		if (q.getPrdidsCount() == 0) {
			return Reply.returncode(NO_ITEMS);
		}
		if (o.getAddress().trim().isEmpty()) {
			return Reply.returncode(NO_ADDRESS);
		}
		if (o.getOrderdate() == 0) {
			return Reply.returncode(NO_TIME);
		}
		List<Orders.Item> items = new ArrayList<Orders.Item>();
		int minutes = 0;
		float total = 0;
		for (Op.cs_product product : q.getPrdidsList()) {
			long pdid = servant.projectOf(product.getId());
			if (pdid == 0 && servant.itemFor(product.getId()) != 0) {
				// order again sends the project's own id
				pdid = product.getId();
			}
			Catalog.Project p = catalog.project(pdid);
			if (p == null) {
				return Reply.returncode(ITEM_NOT_SERVED);
			}
			if (product.getNum() < 1) {
				return Reply.returncode(NO_ITEMS);
			}
			items.add(new Orders.Item(product.getId(), pdid, product.getNum(), p.price));
			minutes += product.getNum() * p.pricingbase;
			total += product.getNum() * p.price;
		}
		long start = o.getOrderdate() + o.getShours() * 3600L;
		Orders orders = rq.state.area(Orders.class);
		synchronized (orders) {
			if (busy(orders, servant.id, start, start + minutes * 60L)) {
				return Reply.returncode(SERVANT_BUSY);
			}
			Orders.Order order = orders.add(user.uid);
			order.servant = servant.id;
			order.items.addAll(items);
			order.otype = o.getOtype();
			order.address = o.getAddress();
			order.name = o.getName();
			order.phone = o.getPhone();
			order.gender = o.getGender();
			order.lon = o.getLon();
			order.lot = o.getLot();
			order.submitdate = System.currentTimeMillis() / 1000;
			order.orderdate = o.getOrderdate();
			order.shours = o.getShours();
			// the end hour: the start hour plus the service minutes, rounded up to whole hours
			order.duration = o.getShours() + (minutes + 59) / 60;
			order.minutes = minutes;
			order.price = total;
			order.totalprice = total;
			order.setState(5);
			return Reply.of(Reply.SC_CODE, Op.sc_code.newBuilder()
					.setReturncode(Data.returncode_info.newBuilder().setReturncode(Codes.OK))
					.setOinfo(order.info()).build());
		}
	}

	/**
	 * 51199: the signed-in user's contacts (none for a guest).
	 */
	static Reply contacts(Request rq) throws Exception {
		rq.parse(Op.cs_contactman.parser());
		User user = rq.user();
		Op.sc_contactman.Builder reply = Op.sc_contactman.newBuilder();
		if (user != null) {
			reply.addAllLists(rq.state.area(Contacts.class).of(user.uid));
		}
		return Reply.of(51199, reply.build());
	}

	/**
	 * 506: makes the contact id the user's default.
	 */
	static Reply setDefault(Request rq) throws Exception {
		Data.tb_contactman_info c = rq.parse(Data.tb_contactman_info.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		return Reply.returncode(rq.state.area(Contacts.class).setDefault(user.uid, c.getId())
				? Codes.OK : CONTACT_NOT_EXIST);
	}

	/**
	 * 2185: deletes the user's contact id.
	 */
	static Reply deleteContact(Request rq) throws Exception {
		Data.tb_contactman_info c = rq.parse(Data.tb_contactman_info.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		return Reply.returncode(rq.state.area(Contacts.class).delete(user.uid, c.getId())
				? Codes.OK : CONTACT_NOT_EXIST);
	}

	/**
	 * 2265: adds a contact for the signed-in user.
	 */
	static Reply addContact(Request rq) throws Exception {
		Data.tb_contactman_info c = rq.parse(Data.tb_contactman_info.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		rq.state.area(Contacts.class).add(user.uid, c);
		return Reply.returncode(Codes.OK);
	}
}
