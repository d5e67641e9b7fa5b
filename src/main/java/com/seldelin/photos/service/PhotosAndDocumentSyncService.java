/*
 * Service that cannot be bound, does nothing when created, and returns START_STICKY from every
 * start request.
 */
package com.seldelin.photos.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PhotosAndDocumentSyncService extends Service
{
	@Override
	public final IBinder onBind(final Intent intent)
	{
		return null;
	}

	@Override
	public final void onCreate()
	{}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		return START_STICKY;
	}
}
