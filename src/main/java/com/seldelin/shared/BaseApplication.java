package com.seldelin.shared;

import android.app.Application;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.seldelin.photos.R;

/**
 * Base of the suite's applications: holds the running instance, starts Fresco and is the one
 * logging entry point.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;
    /** Background colour of the odd rows of the selector lists. */
    public static int oddRowColor;
    /** Value fetched from the remote service, null until stored. */
    public static Object remoteValue;
    public boolean requiresAccountSelection;

    @Override
    public void onCreate() {
        // Set first: static initialisers (AppDirectories) read it.
        instance = this;
        super.onCreate();
        // Fresco must be ready before any drawee view inflates. Java heap buffers and the Java
        // transcoder work wherever Fresco's native libraries cannot load.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        oddRowColor = getColor(R.color.list_item_odd);
    }

    public static void logException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void storeRemoteValue(Object value) {
        remoteValue = value;
    }
}
