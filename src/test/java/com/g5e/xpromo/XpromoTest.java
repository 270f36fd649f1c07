package com.g5e.xpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.requesters.VirtualCurrencyRequester;
import com.jirbo.adcolony.AdColony;
import com.swrve.sdk.SwrveInstance;

import host.AppRunner;
import host.Device;
import host.NativeGame;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import sdk.Sdk;

// The adapters as the native xpromo library drives them on the game's MainActivity.
@RunWith(AppRunner.class)
public class XpromoTest
{
	Activity m_game;
	/**
	 * Shaped like a Play purchase result; its data and signature strings show up again in the Tune
	 * and Swrve purchase calls.
	 */
	Bundle m_receipt = new Bundle();

	@Before
	public void start() throws Exception
	{
		m_game = Device.startGame();
		m_receipt.putString("INAPP_PURCHASE_DATA", "data");
		m_receipt.putString("INAPP_DATA_SIGNATURE", "sig");
		// The launch itself may record calls, which would otherwise end up in every comparison.
		Sdk.calls.clear();
		NativeGame.calls.clear();
	}

	/**
	 * The whole list is compared in order and then cleared, so each check covers only the calls
	 * made since the last one.
	 */
	static void sdk(String... _calls)
	{
		assertEquals(List.of(_calls), Sdk.calls);
		Sdk.calls.clear();
	}

	static String[] a(String... _entries)
	{
		return _entries;
	}

	@Test
	public void adjust()
	{
		AdjustBloatware l_adjust = new AdjustBloatware("app", true, "tok");
		l_adjust.onInitialize(m_game);
		l_adjust.onSuspend();
		l_adjust.onResume();
		// The third entry, 1.99, becomes the revenue in USD; the debug flag true selects sandbox
		// and VERBOSE, while false gives production and null (see reportRules).
		l_adjust.onReport(0, "", "inapp_purchase", a("product", "gems", "1.99"));
		sdk("Adjust.onCreate[app, sandbox, VERBOSE]", "Adjust.onPause[]", "Adjust.onResume[]", "Adjust.trackEvent[tok, 1.99, USD]");
	}

	@Test
	public void flurry()
	{
		FlurryBloatware l_flurry = new FlurryBloatware("key", true);
		l_flurry.onInitialize(m_game);
		l_flurry.onResume();
		// Entries are read as key-value pairs: "timed" with "true" makes a timed event and leaves
		// that pair out of the map.
		l_flurry.onReport(0, "", "shop", a("item", "sword"));
		l_flurry.onReport(0, "", "fight", a("timed", "true", "boss", "dragon"));
		// "timed" with "false" ends the timed event of that name instead of logging a new one.
		l_flurry.onReport(0, "", "fight", a("timed", "false"));
		// A key without a value gives an empty map, while no entries at all give a call with no
		// map (reportRules).
		l_flurry.onReport(0, "", "menu", a("item"));
		l_flurry.onSuspend();
		sdk("FlurryAgent.setLogEnabled[true]", "FlurryAgent.init[key]", "FlurryAgent.onStartSession[]", "FlurryAgent.logEvent[shop, {item=sword}, false]",
			"FlurryAgent.logEvent[fight, {boss=dragon}, true]", "FlurryAgent.endTimedEvent[fight]",
			"FlurryAgent.logEvent[menu, {}, false]", "FlurryAgent.onEndSession[]");
	}

	@Test
	public void fyber()
	{
		FyberBloatware l_fyber = new FyberBloatware("app", "tok", false);
		// Before onInitialize the request is answered at once with event 3 and nothing is shown.
		l_fyber.onShowOffer("rewarded_video");
		l_fyber.onInitialize(m_game);
		// After onInitialize an interstitial request records nothing here.
		l_fyber.onShowOffer("interstitial");
		for (String l_status : a("CLOSE_FINISHED", "CLOSE_ABORTED", "ERROR"))
		{
			l_fyber.onShowOffer("rewarded_video");
			Intent l_ad = shadowOf(m_game).getNextStartedActivityForResult().intent;
			// Each video first records 2 when shown, then CLOSE_FINISHED records 0, CLOSE_ABORTED
			// 1 and ERROR 3, which matches the expected list in order.
			shadowOf(m_game).receiveResult(l_ad, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", l_status));
			Device.idle(0);
		}
		// A currency credit records 0 with the deal as JSON: the item name and the quantity, here
		// 5.
		VirtualCurrencyRequester.credit("gems", 5);
		String l_video = ", rewarded_video, ";
		assertEquals(List.of("onOfferEvent[3" + l_video + "null]", "onOfferEvent[2" + l_video + "null]", "onOfferEvent[0" + l_video + "null]",
			"onOfferEvent[2" + l_video + "null]", "onOfferEvent[1" + l_video + "null]", "onOfferEvent[2" + l_video + "null]", "onOfferEvent[3" + l_video + "null]",
			"onOfferEvent[0" + l_video + "{\"type\":\"ads_deal\",\"ads_deal\":{\"items\":[{\"item\":\"gems\",\"qty\":5}]}}]"), NativeGame.calls);
		Sdk.calls.clear();
		l_fyber.onSuspend();
		// The suspend before configure records nothing; after it, pause and resume go through, and
		// resume carries the activity's name.
		AdColony.configure(m_game, "", "colony");
		l_fyber.onSuspend();
		l_fyber.onResume();
		sdk("AdColony.configure[colony]", "AdColony.pause[]", "AdColony.resume[MainActivity]");
	}

	@Test
	public void hasOffers()
	{
		HasOffersBloatware l_tune = new HasOffersBloatware("key", true, "com.other", "tutorial");
		l_tune.onInitialize(m_game);
		l_tune.onResume();
		// This adapter matches the second argument, not the third: "tutorial" equals the name
		// given to the constructor and is measured as tutorial_complete, while "level" records
		// nothing.
		l_tune.onReport(0, "tutorial", "", a());
		l_tune.onReport(0, "level", "", a());
		// The price is in cents: 199 turns into 1.99.
		l_tune.onPurchase(m_receipt, "gems", 199, "tok");
		sdk("Tune.init[YOUR_TUNE_ADVERTISER_ID, key]", "Tune.setDebugMode[true]", "Tune.setReferralSources[MainActivity]", "Tune.setPackageName[com.other]",
			"Tune.measureSession[]", "Tune.measureEvent[tutorial_complete]", "Tune.measureEvent[[inapp_purchase:gems, 1.99, USD, data, sig, [[gems, 1.99, 1]]]]");
	}

	@Test
	public void pushwoosh()
	{
		// The constructor throws an Error, not an Exception, so assertThrows has to name Error.
		assertEquals("[xpromo] error: Pushwoosh SDK detected, remove it", assertThrows(Error.class, () -> new PushwooshBloatware("key")).getMessage());
	}

	@Test
	public void singular()
	{
		SingularBloatware l_singular = new SingularBloatware("key", "app", true);
		l_singular.onInitialize(m_game);
		l_singular.onSuspend();
		l_singular.onResume();
		// A null receipt is accepted: revenue is still recorded from the sku and 199 cents.
		l_singular.onPurchase(null, "gems", 199, "tok");
		sdk("Singular.initialize[key, app, true]", "Singular.onPause[]", "Singular.onResume[]", "Singular.trackRevenue[gems, 1, 1.99]");
	}

	@Test
	public void swrve()
	{
		SwrveBloatware l_swrve = new SwrveBloatware(7, "key", "udid");
		// Before onInitialize there is no resource manager to ask, and the answer is null.
		assertNull(l_swrve.getResourceAttribute("sword", "damage"));
		l_swrve.onInitialize(m_game);
		// A button pressed in a Swrve message goes to the game as onEvent with the action and the
		// button.
		SwrveInstance.pressButton("offer", "shop");
		l_swrve.onPurchase(m_receipt, "gems", 199, "tok");
		l_swrve.onReport(0, "", "inapp_purchase", a("product", "gems", "1.99"));
		// Two identical reports after one purchase record only one Swrve.iap call.
		l_swrve.onReport(0, "", "inapp_purchase", a("product", "gems", "1.99"));
		l_swrve.onReport(0, "", "inc_level", a("level", "4"));
		// Item from entry 1, quantity from entry 3, currency from entry 5 and price from entry 7
		// give purchase[sword, gold, 30, 2].
		l_swrve.onReport(0, "", "item_buy_for_resource", a("i", "sword", "q", "2", "r", "gold", "p", "30"));
		l_swrve.onReport(0, "", "resource_change", a("r", "gold", "", "", "s", "10", "a", "3", "b", "4", "c", "5"));
		l_swrve.onShowOffer("offer");
		SwrveInstance.getInstance().getResourceManager().put("sword", "damage", "12");
		assertEquals("12", l_swrve.getResourceAttribute("sword", "damage"));
		sdk("Swrve.onCreate[7, key, push 000000000000 user udid]", "Swrve.iapPlay[gems, 1.99, USD, data, sig]", "Swrve.iap[1, gems, 1.99, USD]",
			"Swrve.userUpdate[{level=4}]", "Swrve.purchase[sword, gold, 30, 2]", "Swrve.currencyGiven[gold, 2]", "Swrve.event[offer]");
		assertEquals(List.of("onEvent[offer, shop]"), NativeGame.calls);
	}

	@Test
	public void reportRules()
	{
		// reports before onInitialize are dropped; revenue and price come from the last of 3+ entries, else 0
		AdjustBloatware l_adjust = new AdjustBloatware("app", false, "tok");
		SwrveBloatware l_swrve = new SwrveBloatware(7, "key", "udid");
		// Both adapters drop these reports because neither has been initialized yet.
		l_adjust.onReport(0, "", "inapp_purchase", a("p", "gems", "1"));
		l_swrve.onReport(0, "", "inapp_purchase", a("p", "gems", "1"));
		l_adjust.onInitialize(m_game);
		// Two entries are too few for a price, so 0.0 is sent; four entries take the last one,
		// 2.5.
		l_adjust.onReport(0, "", "inapp_purchase", a("gems", "1.99"));
		l_adjust.onReport(0, "", "inapp_purchase", a("p", "gems", "x", "2.5"));
		l_swrve.onInitialize(m_game);
		l_swrve.onReport(0, "", "inapp_purchase", a("p", "gems"));
		// too few entries for the positions read: nothing
		l_swrve.onReport(0, "", "inc_level", a());
		// Seven entries are one short of the 8 that reading entry 7 needs, and 11 are one short of
		// the 12 that resource_change used above; neither is recorded.
		l_swrve.onReport(0, "", "item_buy_for_resource", new String[7]);
		l_swrve.onReport(0, "", "resource_change", new String[11]);
		// the timed-event split: "true"/"false" in entry 1 and the pairs after it
		FlurryBloatware l_flurry = new FlurryBloatware("key", false);
		l_flurry.onInitialize(m_game);
		l_flurry.onReport(0, "", "a", a());
		l_flurry.onReport(0, "", "b", a("t", "true"));
		// Entry 1 is "yes", not "true" or "false", so the event is not timed and both entries form
		// the pair true=yes.
		l_flurry.onReport(0, "", "c", a("true", "yes"));
		sdk("Adjust.onCreate[app, production, null]", "Adjust.trackEvent[tok, 0.0, USD]", "Adjust.trackEvent[tok, 2.5, USD]",
			"Swrve.onCreate[7, key, push 000000000000 user udid]", "Swrve.iap[1, gems, 0.0, USD]", "FlurryAgent.setLogEnabled[false]",
			"FlurryAgent.init[key]", "FlurryAgent.logEvent[a, false]", "FlurryAgent.logEvent[b, true]", "FlurryAgent.logEvent[c, {true=yes}, false]");
	}
}
