/*
 * Stand-in for ShareSDK's OnekeyShareTheme: the look of the share screen a caller picks (kept, not used here).
 */
package cn.sharesdk.onekeyshare;

/**
 * Only CLASSIC here; the library also has SKYBLUE.
 */
public enum OnekeyShareTheme {
	CLASSIC
}
