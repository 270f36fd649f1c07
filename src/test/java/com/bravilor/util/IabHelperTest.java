/*
 * Checks how IabHelper reads response codes and descriptions, and how handleActivityResult turns
 * each answer of the buy screen into the code its purchase listener receives.
 */
package com.bravilor.util;

import static android.app.Activity.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import host.AppRunner;
import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class IabHelperTest
{
    @Test
    public void mapsResponseCodes()
    {
        Bundle l_Answer = new Bundle();
        // A missing RESPONSE_CODE reads as 0, a Long is narrowed to int, and a String gives -1002.
        assertEquals(0, IabHelper.getResponseCode(l_Answer));
        l_Answer.putLong("RESPONSE_CODE", 7);
        assertEquals(7, IabHelper.getResponseCode(l_Answer));
        l_Answer.putString("RESPONSE_CODE", "7");
        assertEquals(-1002, IabHelper.getResponseCode(l_Answer));
        assertEquals("IabResult: Buying (response: 7:Item Already Owned)", new IabResult(7, "Buying").toString());
        assertEquals("-1005:User cancelled", IabHelper.getResponseDesc(-1005));
        // Codes without a description still print as code:Unknown.
        assertEquals("-1009:Unknown", IabHelper.getResponseDesc(-1009));
    }

    @Test
    public void handlesTheBuyScreensAnswers()
    {
        Device.connectServices();
        IabHelper l_Helper = new IabHelper(Device.app(), "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
        // Setup needs connected services; the listener fails the test if setup does not succeed.
        l_Helper.startSetup(_Result -> assertTrue(_Result.isSuccess()));
        Device.idle(0);
        Activity l_Activity = Robolectric.buildActivity(Activity.class).setup().get();
        // paid, but signed by no key that the placeholder names
        Intent l_Paid = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"level2\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        // Trace of the six answers, each after a fresh launch: canceled without data gives -1005;
        // OK without data gives -1002; OK with RESPONSE_CODE 7 gives 7; OK with an empty intent
        // gives -1008; OK with the paid purchase gives -1003, as its signature is not accepted;
        // result code 5 gives -1006.
        Object[][] l_Answers = { { RESULT_CANCELED, null }, { RESULT_OK, null },
                { RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7) }, { RESULT_OK, new Intent() },
                { RESULT_OK, l_Paid }, { 5, l_Paid } };
        List<Integer> l_Codes = new ArrayList<>();
        for (Object[] l_Answer : l_Answers)
        {
            l_Helper.launchPurchaseFlow(l_Activity, "level2", 10001, (_Result, _Purchase) -> l_Codes.add(_Result.getResponse()), "");
            // A different request code is not this flow's answer: it returns false and leaves the
            // flow pending.
            assertFalse(l_Helper.handleActivityResult(10002, RESULT_OK, l_Paid));
            assertTrue(l_Helper.handleActivityResult(10001, (Integer) l_Answer[0], (Intent) l_Answer[1]));
        }
        // Once the last flow has ended, even a matching request code is refused.
        assertFalse(l_Helper.handleActivityResult(10001, RESULT_OK, l_Paid));
        assertEquals(List.of(-1005, -1002, 7, -1008, -1003, -1006), l_Codes);
    }
}
