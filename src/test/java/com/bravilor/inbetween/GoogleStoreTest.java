/*
 * Checks the Google Play store path of MainActivity. It covers buying, cancelling, restoring and
 * unlocking, a billing setup that fails when services are not connected, and an owned purchase
 * that fails verification. Results show as dialog texts and as StoreEndPurchase calls to the
 * native game.
 */
package com.bravilor.inbetween;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import host.AppRunner;
import host.BillingService;
import host.Device;
import host.NativeGame;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class GoogleStoreTest
{
    MainActivity m_Game;

    @Before
    public void start() throws Exception
    {
        m_Game = Device.startGame();
        NativeGame.calls.clear();
    }

    // Runs _Job on the game's thread while the main thread runs, as the native game calls the store
    static void onGameThread(Runnable _Job) throws Exception
    {
        // The job may block until the main thread answers, so the main looper is pumped every 5 ms
        // for up to 1000 rounds (about 5 seconds) while the job runs. A job still alive after that
        // fails the test, and a last idle runs what the job posted before ending.
        Thread l_Thread = new Thread(_Job);
        l_Thread.start();
        for (int i = 0; i < 1000 && l_Thread.isAlive(); i++)
        {
            Device.idle(0);
            Thread.sleep(5);
        }
        assertFalse(l_Thread.isAlive());
        Device.idle(0);
    }

    // The texts of the dialogs still showing
    static String showing()
    {
        // Empty when no dialog is showing; the messages of several dialogs run together.
        String l_Texts = "";
        for (Dialog l_Dialog : ShadowDialog.getShownDialogs())
            if (l_Dialog.isShowing())
                l_Texts += ((TextView) l_Dialog.findViewById(android.R.id.message)).getText();
        return l_Texts;
    }

    @Test
    public void buysRestoresAndUnlocks() throws Exception
    {
        // Without connected services, as in setupFailureAlerts, billing setup fails and an alert
        // shows.
        Device.connectServices();
        onGameThread(() -> m_Game.GetStore().BeginPurchase("level2"));
        assertEquals("level2", BillingService.cancelBuy(m_Game));
        Device.idle(0);
        // A cancelled buy releases the helper, shows no alert and makes no native call.
        assertNull(GoogleStoreProvider.m_Instance.mHelper);
        assertEquals("", showing());

        onGameThread(() -> m_Game.GetStore().RestorePurchases());
        assertEquals("No records found", showing());

        // The unlock answers at once, before DestroyStore clears the static instance, and is the
        // only native call in this test.
        assertTrue(m_Game.GetStore().BeginUnlockPurchase("level3", false));
        m_Game.GetStore().DestroyStore();
        assertNull(GoogleStoreProvider.m_Instance);
        assertEquals(List.of("StoreEndPurchase[level3, 0]"), NativeGame.calls);
    }

    @Test
    public void setupFailureAlerts() throws Exception
    {
        onGameThread(() -> m_Game.GetStore().BeginPurchase("level2"));
        assertEquals("Problem setting up in-app billing: check login", showing());
    }

    @Test
    public void ownedItemFailsVerificationWithoutTheKey() throws Exception
    {
        Device.connectServices();
        BillingService.setOwned("level2");
        onGameThread(() -> m_Game.GetStore().BeginPurchase("level2"));
        // Owned but not verified: the buy screen never opens, so cancelBuy finds no pending SKU
        // and the native game hears nothing.
        assertEquals("Error purchasing: check your internet connection", showing());
        assertNull(BillingService.cancelBuy(m_Game));
        assertTrue(NativeGame.calls.isEmpty());
    }
}
