// Stand-in for Amazon GameCircle's AmazonGamesStatus: why the service is not ready (never sent here,
// as the stand-in is always ready).
package com.amazon.ags.api;

public enum AmazonGamesStatus
{
}
