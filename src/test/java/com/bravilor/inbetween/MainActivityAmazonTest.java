/*
 * Checks what the .amzn variant starts with: no push registration, and no store until CreateStore.
 * It also checks MainActivity's achievement calls, which go to the achievements client and stop
 * after FinishGameCircle.
 */
package com.bravilor.inbetween;

import static org.junit.Assert.*;

import com.arellomobile.android.push.PushManager;

import host.AppRunner;
import host.Device;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppRunner.class)
@AppRunner.Variant(".amzn")
public class MainActivityAmazonTest
{
	@Test
	public void start() throws Exception
	{
		MainActivity l_Game = Device.startGame();
		// No push (a tag goes nowhere); the store waits for CreateStore
		MainActivityTest.game(() -> MainActivity.sendTag("level", 3));
		assertFalse(PushManager.registrations.containsKey(l_Game.getPackageName()));
		assertNull(l_Game.GetStore());
		assertNotNull(l_Game.CreateStore());
	}

	@Test
	public void gameCircle() throws Exception
	{
		MainActivity l_Game = Device.startGame();
		// Runs on a game thread like the other native calls; agsClient is read only after it.
		MainActivityTest.game(MainActivity::InitGameCircle);
		Map<String, Float> l_Progress = l_Game.agsClient.getAchievementsClient().progress;
		MainActivity.UpdateGameCircleAchievement("win", 50);
		// 150 is refused and logged under the GameCircle tag, leaving the stored progress at 50.
		MainActivity.UpdateGameCircleAchievement("win", 150);
		assertEquals("Can't update achievement: win", ShadowLog.getLogsForTag("GameCircle").get(0).msg);

		// The overlay prints the progress; after FinishGameCircle calls do nothing
		PrintStream l_Out = System.out;
		ByteArrayOutputStream l_Printed = new ByteArrayOutputStream();
		// Swaps System.out to capture what the overlay prints; it is restored before the asserts.
		System.setOut(new PrintStream(l_Printed));
		MainActivity.ShowGameCircleOverlay();
		MainActivity.FinishGameCircle();
		MainActivity.ShowGameCircleOverlay();
		MainActivity.UpdateGameCircleAchievement("win2", 10);
		System.setOut(l_Out);
		// One line only: the overlay prints nothing after FinishGameCircle, and win2 never reaches
		// the progress map.
		assertEquals("[GameCircle] achievements {win=50.0}", l_Printed.toString().trim());
		assertEquals(Map.of("win", 50f), l_Progress);
	}
}
