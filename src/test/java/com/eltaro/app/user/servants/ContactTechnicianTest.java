/*
 * Drives the chat screen end to end against StandInServer. A logged-in user, with an order
 * assigned to servant S1001, types a line, and the test waits until the server's ServantData holds
 * that line.
 */
package com.eltaro.app.user.servants;

import static com.eltaro.app.user.TestSupport.waitFor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.ContactTechnicainActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.util.MsgService;
import com.eltaro.app.user.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Orders;
import standin.ServantData;
import standin.StandInServer;
import standin.State;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class ContactTechnicianTest {

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
	}

	@Test
	public void aChatLineGoesToTheStandInsSocket() {
		State state = StandInServer.state();
		User user = state.addUser("13900001234");
		// Stores the login with a server-issued token, so that MsgService and the chat screen act
		// as this user.
		Preference.instance(AppApplication.getAppContext()).putLogin(user.info(), state.newToken(user));
		Orders.Order order = state.area(Orders.class).add(user.uid);
		order.servant = "S1001";
		// Starts the push client once. Waiting for sign-in before opening the chat keeps the send
		// from racing the connection.
		Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		waitFor(() -> StandInServer.pushServer().isSignedIn(user.uid));

		Intent intent = new Intent(AppApplication.getAppContext(), ContactTechnicainActivity.class)
				.putExtra("orderid", order.id);
		ContactTechnicainActivity chat = Robolectric.buildActivity(ContactTechnicainActivity.class, intent).setup().get();
		String name = state.area(standin.Catalog.class).servant("S1001").name;
		// Once the servant's name shows, the screen has loaded the order and can send.
		waitFor(() -> name.equals(((TextView) chat.findViewById(R.id.tv_name)).getText().toString()));
		((EditText) chat.findViewById(R.id.et_content)).setText("请八点到");
		chat.findViewById(R.id.btn_send).performClick();
		// The stored message carries the user's uid as sid and the servant id as uid, alongside
		// the order id.
		waitFor(() -> state.area(ServantData.class).chats.stream().anyMatch(m -> m.getMsg().equals("请八点到")
				&& m.getOrderid() == order.id && m.getSid().equals(user.uid) && m.getUid().equals("S1001")));
	}
}
