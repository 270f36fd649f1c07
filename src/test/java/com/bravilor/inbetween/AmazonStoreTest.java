/*
 * Drives the .amzn store through SBStore, and also directly through AmazonStoreProvider's purchase
 * callback, checking the StoreEndPurchase calls that the native game receives.
 */
package com.bravilor.inbetween;

import static com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus.*;
import static org.junit.Assert.*;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import host.AppRunner;
import host.Device;
import host.NativeGame;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.Variant(".amzn")
public class AmazonStoreTest
{
    SBStore m_Store;

    @Before
    public void start() throws Exception
    {
        m_Store = Device.<MainActivity>startGame().CreateStore();
        // Drops the calls made while starting, so the list holds store results only.
        NativeGame.calls.clear();
    }

    @Test
    public void buysRestoresAndUnlocks() throws Exception
    {
        // Owned in the stub, so level2 ends with 0 while level1 ends with 1, and the restore
        // reports level2 again with 0.
        PurchasingManager.setOwned("level2");
        m_Store.BeginPurchase("level1");
        m_Store.BeginPurchase("level2");
        m_Store.RestorePurchases();
        // Unlike the .amzn.full variant, an unlock here is refused.
        assertFalse(m_Store.BeginUnlockPurchase("level3", false));
        Device.idle(0);
        // After DestroyStore the level4 purchase yields no call, so the list stops at three.
        m_Store.DestroyStore();
        m_Store.BeginPurchase("level4");
        Device.idle(0);
        assertEquals(List.of("StoreEndPurchase[level1, 1]", "StoreEndPurchase[level2, 0]", "StoreEndPurchase[level2, 0]"),
                NativeGame.calls);
    }

    @Test
    public void purchaseStatesAndRequestIdFallback()
    {
        AmazonStoreProvider l_Provider = new AmazonStoreProvider();
        // Trace: request 7 with no receipt falls back to this map and gives level7 with 0; a
        // receipt's SKU wins over the map, so INVALID_SKU gives level8 with 1; unknown request 9
        // without a receipt reports nothing.
        l_Provider.m_RequestIdToProductIdMap.put("7", "level7");
        l_Provider.onPurchaseResponse(new PurchaseResponse("7", null, ALREADY_ENTITLED));
        l_Provider.onPurchaseResponse(new PurchaseResponse("7", new Receipt("level8"), INVALID_SKU));
        l_Provider.onPurchaseResponse(new PurchaseResponse("9", null, SUCCESSFUL));
        assertEquals(List.of("StoreEndPurchase[level7, 0]", "StoreEndPurchase[level8, 1]"), NativeGame.calls);
    }
}
