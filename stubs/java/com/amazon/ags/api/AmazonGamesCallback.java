// Stand-in for Amazon GameCircle's AmazonGamesCallback: what initialize answers.
package com.amazon.ags.api;

public interface AmazonGamesCallback
{
    void onServiceReady(AmazonGamesClient _Client);

    void onServiceNotReady(AmazonGamesStatus _Status);
}
