// Stand-in for the app's server: each user's contacts (name, phone, service address), kept by
// uid (rq.state.area(Contacts.class)); at most one of a user's contacts is the default.
package standin;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;

public class Contacts {

	private final List<Data.tb_contactman_info> contacts = new ArrayList<Data.tb_contactman_info>();
	private long nextId = 1;

	public synchronized List<Data.tb_contactman_info> of(String uid) {
		List<Data.tb_contactman_info> list = new ArrayList<Data.tb_contactman_info>();
		for (Data.tb_contactman_info c : contacts) {
			if (c.getUid().equals(uid)) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized Data.tb_contactman_info add(String uid, Data.tb_contactman_info contact) {
		Data.tb_contactman_info kept = contact.toBuilder().setId(nextId++).setUid(uid).build();
		contacts.add(kept);
		return kept;
	}

	/**
	 * Makes the user's contact id the default and every other one not; false when the user has
	 * no such contact.
	 */
	public synchronized boolean setDefault(String uid, long id) {
		if (find(uid, id) < 0) {
			return false;
		}
		for (int i = 0; i < contacts.size(); i++) {
			Data.tb_contactman_info c = contacts.get(i);
			if (c.getUid().equals(uid)) {
				contacts.set(i, c.toBuilder().setIsdefault(c.getId() == id ? 1 : 0).build());
			}
		}
		return true;
	}

	public synchronized boolean delete(String uid, long id) {
		int i = find(uid, id);
		if (i < 0) {
			return false;
		}
		contacts.remove(i);
		return true;
	}

	private int find(String uid, long id) {
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).getId() == id && contacts.get(i).getUid().equals(uid)) {
				return i;
			}
		}
		return -1;
	}
}
