/*
 * In the .amzn.full variant an unlock succeeds at once: BeginUnlockPurchase returns true and the
 * last native call reports level3 with code 0.
 */
package com.bravilor.inbetween;

import static org.junit.Assert.*;

import host.AppRunner;
import host.Device;
import host.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.Variant(".amzn.full")
public class AmazonFullStoreTest
{
    @Test
    public void unlockGrants() throws Exception
    {
        SBStore l_Store = Device.<MainActivity>startGame().CreateStore();
        assertTrue(l_Store.BeginUnlockPurchase("level3", false));
        assertEquals("StoreEndPurchase[level3, 0]", NativeGame.calls.get(NativeGame.calls.size() - 1));
    }
}
