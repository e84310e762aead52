/*
 * Exposes two Android mipmap resource ids, for an icon and a banner.
 */
package com.lanritec.mobileclient.web;

public final class ResourceIds
{
	public static final int iconResId = R.mipmap.ic_web;
	public static final int bannerResId = R.mipmap.black_pega_logo;
}
