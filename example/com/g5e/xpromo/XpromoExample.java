/*
 * Drives the game's SDK adapters the way the native side would, either as a JUnit test under
 * AppRunner or from main through Device.run. It starts the game activity and builds the receipt
 * and purchase arguments. It then takes every adapter through onInitialize and onResume before any
 * report, purchase or offer call, and through onSuspend and onShutdown at the end. The rewarded
 * video is completed by hand through the activity's Robolectric shadow. Last, it prints the calls
 * gathered in Sdk.calls and NativeGame.calls, so the output is the record of what each call above
 * produced.
 */
package com.g5e.xpromo;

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

import org.junit.Test;
import org.junit.runner.RunWith;

import sdk.Sdk;

// The README's example: plays the native xpromo library's part on MainActivity as the launcher starts
// it, then prints what each SDK stand-in and the native side received.
@RunWith(AppRunner.class)
public class XpromoExample
{
	public static void main(String[] _args)
	{
		Device.run(XpromoExample.class);
	}

	@Test
	public void run() throws Exception
	{
		Activity l_activity = Device.startGame();
		Bundle l_receipt = new Bundle();
		l_receipt.putString("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}");
		l_receipt.putString("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// Report arguments here are written as alternating names and values, as in every onReport
		// call below.
		String[] l_purchase = { "product", "gems", "1.99" };

		try
		{
			// Built only to show what its constructor does; an Error it throws is printed and the
			// run goes on with the other adapters.
			new PushwooshBloatware("pushwoosh-app");
		}
		catch (Error l_error)
		{
			System.out.println("PushwooshBloatware: " + l_error.getMessage());
		}
		AdjustBloatware l_adjust = new AdjustBloatware("adjust-app", true, "purchase-token");
		FlurryBloatware l_flurry = new FlurryBloatware("flurry-key", true);
		FyberBloatware l_fyber = new FyberBloatware("fyber-app", "fyber-token", false);
		HasOffersBloatware l_tune = new HasOffersBloatware("tune-key", true, "", "tutorial_done");
		SingularBloatware l_singular = new SingularBloatware("singular-key", "singular-app", true);
		SwrveBloatware l_swrve = new SwrveBloatware(1234, "swrve-key", "player-1");
		IActivityListener[] l_adapters = { l_adjust, l_flurry, l_fyber, l_tune, l_singular, l_swrve };
		// Each adapter is initialized with the activity and resumed, in array order, before
		// anything is reported to it.
		for (IActivityListener l_adapter : l_adapters)
		{
			l_adapter.onInitialize(l_activity);
			l_adapter.onResume();
		}

		l_adjust.onReport(0, "", "inapp_purchase", l_purchase);
		l_flurry.onReport(0, "", "level_start", new String[] { "level", "3" });
		l_flurry.onReport(0, "", "boss_fight", new String[] { "timed", "true", "boss", "dragon" });
		l_flurry.onReport(0, "", "boss_fight", new String[] { "timed", "false" });
		l_tune.onReport(0, "tutorial_done", "tutorial", new String[0]);
		l_tune.onPurchase(l_receipt, "gems", 199, "purchase-token");
		// This purchase is made with no receipt Bundle, unlike the two around it.
		l_singular.onPurchase(null, "gems", 199, "purchase-token");
		l_swrve.onPurchase(l_receipt, "gems", 199, "purchase-token");
		l_swrve.onReport(0, "", "inapp_purchase", l_purchase);
		l_swrve.onReport(0, "", "inc_level", new String[] { "level", "4" });
		l_swrve.onReport(0, "", "item_buy_for_resource", new String[] { "item", "sword", "qty", "1", "res", "gold", "price", "30" });
		l_swrve.onReport(0, "", "resource_change", new String[] { "res", "gold", "", "", "spent", "30", "won", "10", "bought", "50", "gift", "5" });
		l_swrve.onShowOffer("daily_offer");
		SwrveInstance.pressButton("daily_offer", "open_shop");
		SwrveInstance.getInstance().getResourceManager().put("sword", "damage", "12");
		System.out.println("sword damage: " + l_swrve.getResourceAttribute("sword", "damage"));

		// the rewarded video: shown, watched to its end (the ad's result and its credit)
		l_fyber.onShowOffer("rewarded_video");
		// Requires that onShowOffer started an activity for result; otherwise
		// getNextStartedActivityForResult gives null and this line fails.
		Intent l_ad = shadowOf(l_activity).getNextStartedActivityForResult().intent;
		shadowOf(l_activity).receiveResult(l_ad, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
		VirtualCurrencyRequester.credit("gems", 5);
		AdColony.configure(l_activity, "", "adcolony-app");

		// Teardown goes in the same array order, each adapter suspended before it is shut down.
		for (IActivityListener l_adapter : l_adapters)
		{
			l_adapter.onSuspend();
			l_adapter.onShutdown();
		}
		Device.idle(0);
		System.out.println("\nThe SDK stand-ins received:");
		Sdk.calls.forEach(System.out::println);
		System.out.println("\nThe native side received:");
		NativeGame.calls.forEach(System.out::println);
	}
}
