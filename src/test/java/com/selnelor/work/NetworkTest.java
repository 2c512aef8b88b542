/*
 * Exercises the network layer under Robolectric: a request entity turned into JSON, an order-list
 * call sent through the shared request queue with the session UUID header, and the parser that
 * turns a reply into a response entity. The helper post builds each call and waits until the
 * listener has stored a parsed reply.
 */
package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.volley.Response;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.order.OrderListRequest;
import com.selnelor.work.entity.order.OrderListResponse;
import com.selnelor.work.entity.user.LoginRequest;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.UrlUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request bodies, the JSON call with its session header, and the reply parser. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void requestJsonCarriesSubclassFieldsAndVersionCode() throws Exception {
		// toJsonObj must carry the subclass's own account and the versionCode kept by the base
		// request.
		LoginRequest login = new LoginRequest();
		login.setAccount("wangfang");
		login.setVersionCode(7);
		JSONObject json = login.toJsonObj();
		assertEquals("wangfang", json.getString("account"));
		assertEquals(7, json.getInt("versionCode"));
	}

	@Test
	public void jsonCallPassesSessionHeaderAndParsesReply() throws Exception {
		StandIn.server();
		StandIn.login("wangfang", "123456");
		// The UUID saved by login is the session key the call sends; any other value gets code 202
		// instead of 200.
		String uuid = PrefManager.getInstance(RuntimeEnvironment.getApplication()).getLocalUUID();
		assertEquals("200", post(uuid).getCode());
		assertFalse(post(uuid).getData().isEmpty());
		assertEquals("202", post("unknown").getCode());
	}

	@Test
	public void parserGivesNullForReplyItCannotRead() throws Exception {
		// A data value of the wrong shape makes formJson return null rather than throw.
		assertNull(WMHJsonParser.formJson(new JSONObject("{\"data\":5}"), OrderListResponse.class));
	}

	private OrderListResponse post(String uuid) throws Exception {
		OrderListRequest request = new OrderListRequest();
		request.setStart(0);
		request.setFetch(10);
		// A one-element array lets the anonymous listener hand its result out, since captured
		// locals must be effectively final.
		final OrderListResponse[] reply = new OrderListResponse[1];
		WMHJsonRequest call = new WMHJsonRequest(UrlUtils.getOrderListUrl(), request.toJsonObj(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						reply[0] = WMHJsonParser.formJson(response, OrderListResponse.class);
					}
				}, null);
		call.addHeader(WMHttpHeader.KEY_UUID, uuid);
		WMHNetworkLoader.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(call);
		// The wait ends only once reply[0] is set; a reply the parser cannot read leaves it null,
		// so the wait goes on.
		StandIn.await(() -> reply[0] != null);
		return reply[0];
	}
}
