// Stand-in for Amazon GameCircle's AmazonGamesFeature: the features that initialize starts.
package com.amazon.ags.api;

public enum AmazonGamesFeature
{
    Achievements
}
