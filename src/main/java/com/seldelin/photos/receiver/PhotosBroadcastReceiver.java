/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.seldelin.photos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhotosBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context context, final Intent intent)
	{}
}
