package com.seldelin.photos;

import android.os.Build;

import com.facebook.common.internal.Preconditions;

import com.seldelin.shared.BaseApplication;

import common.TaskRunnable;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import shared.TaskRunner;

public class PhotosApplication extends BaseApplication {
    public static final int DEFAULT_VALUE = 0;

    public final void onCreate() {
        super.onCreate();
        // Receiver registration runs on API 26 and above only, through TaskRunner rather than
        // inline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TaskRunner.execute("registerBroadcastReceiver", new TaskRunnable(14, this), false);
        }
    }

    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_COMPLETE is the highest level, so the caches are cleared only then.
        if (level >= TRIM_MEMORY_COMPLETE) {
            // Failures, including an uninitialized factory, are ignored.
            try {
                ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
                Preconditions.checkNotNull(factory, "ImagePipelineFactory was not initialized!");
                ImagePipeline imagePipeline = factory.getImagePipeline();
                // Every entry is cleared from both the bitmap and the encoded memory cache.
                imagePipeline.clearMemoryCaches();
            } catch (Exception unused) {
            }
        }
    }
}
