/*
 * Bundles several unrelated callbacks into one class: a permission-result handler, a Runnable, an
 * insets listener, a cache writer, an accessibility command and an image decoder. Only run() looks
 * at c, choosing between printing a photo, deleting a file, opening a market page and calling a
 * remote settings service. Every other method ignores c and casts g to the type it needs. Each use
 * must therefore be paired with a target of the matching type, or the cast fails with
 * ClassCastException.
 */
package com.google.android.material.search;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.widget.Toast;

import insets.NeverCreatedCallback;

import animatedbase.AnimatedImageData;
import animatedimages.AnimatedImageBuilder;
import animatedimages.AnimatedImageLoader;
import animationsupport.FactorySupplier;
import java.io.OutputStream;

import com.seldelin.photos.fragments.PhotosFullSizeFragment;
import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.SeldelinBaseApps;
import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;
import utils.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import contacts.ContactsSelectorBinding;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import androidx.core.graphics.Insets;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;
import insets.InsetsEntry;
import insets.InsetsTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import market.MarketOpener;
import com.facebook.common.memory.PooledByteBuffer;
import app.selector.PhotoViewModel;
import com.seldelin.photos.R;
import androidx.print.PrintHelper;
import com.facebook.common.references.CloseableReference;
import androidx.activity.result.ActivityResultCallback;
import settings.SettingsService;
import settings.SettingsServiceProxy;
import com.facebook.common.internal.ByteStreams;
import com.facebook.common.internal.Closeables;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import com.facebook.cache.common.WriterCallback;

public final class MultiCallback implements ImageDecoder, Runnable, ActivityResultCallback<Boolean>, AccessibilityViewCommand, WriterCallback, OnApplyWindowInsetsListener {
    // c selects which callback this instance acts as, g is the object it acts on
    public final int c;
    public final Object g;

    public MultiCallback(int type, Object target) {
        this.c = type;
        this.g = target;
    }

    @Override
    public void onActivityResult(Boolean result) {
        ((ContactsSelectorBinding) this.g).onPermissionResult(result);
    }

    @Override
    public void run() {
        int type = this.c;
        Object target = this.g;
        switch (type) {
            case 3:
                PhotosFullSizeFragment photosFullSizeFragment = (PhotosFullSizeFragment) target;
                // Any failure while printing shows the error message and is logged.
                try {
                    PrintHelper printer = new PrintHelper(photosFullSizeFragment.requireContext());
                    // Scale mode 1 is PrintHelper.SCALE_MODE_FIT, which fits the whole image on
                    // the page without cropping.
                    printer.setScaleMode(1);
                    try {
                        printer.printBitmap(photosFullSizeFragment.getString(R.string.shared_app_name_seldelin), ((PhotoViewModel) photosFullSizeFragment.viewModel).media.uri);
                    } catch (FileNotFoundException notFound) {
                        // printBitmap throws FileNotFoundException when the URI cannot be opened;
                        // this gets the same toast and log as any other failure caught below.
                        AppUtils.showToast(Toast.LENGTH_SHORT, BaseApplication.instance.getString(R.string.gmailify_err_error));
                        BaseApplication.logException("displayPrintDialog", notFound);
                    }
                } catch (Exception printError) {
                    // Also reached for failures outside the print call, such as requireContext
                    // throwing when the fragment is no longer attached.
                    AppUtils.showToast(Toast.LENGTH_SHORT, BaseApplication.instance.getString(R.string.gmailify_err_error));
                    BaseApplication.logException("displayPrintDialog", printError);
                }
                return;
            case 4:
                File file = (File) target;
                try {
                    // The checks short-circuit: null first, then existence. A false result from
                    // delete also counts as failure, so the success toast appears only after an
                    // actual removal.
                    if (file == null || !file.exists() || !file.delete()) {
                        AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.photos_select_document_fragment_document_delete_error));
                        return;
                    } else {
                        AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.photos_select_document_fragment_document_delete_success));
                        return;
                    }
                } catch (Exception deleteError) {
                    return;
                }
            case 10:
                // target must be an Activity; the market page opened is always the one for the
                // HOME package, whichever caller runs this.
                MarketOpener.openMarket(SeldelinBaseApps.HOME.getPackageName(), (Activity) target);
                return;
            default:
                try {
                    SettingsServiceProxy proxy = (SettingsServiceProxy) ((SettingsService) target);
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The interface token must be written first so the remote stub can verify
                        // the descriptor before it reads the call.
                        data.writeInterfaceToken("com.seldelin.home.settings.ISettingsService");
                        // Transaction code 102 with flags 0 is a blocking two-way call, so reply
                        // is filled before transact returns.
                        proxy.remote.transact(102, data, reply, 0);
                        // Rethrows any exception the remote side wrote into the reply; it is
                        // caught below and logged rather than escaping run().
                        reply.readException();
                    } finally {
                        // Both parcels come from the pool and are recycled here even when transact
                        // or readException throws.
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable settingsError) {
                    BaseApplication.logException("displayQuickSettings", settingsError);
                }
                return;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        InsetsTracker tracker = (InsetsTracker) this.g;
        ArrayList entries = tracker.entries;
        // Insets.max keeps the larger value on each side, so a left of 0 under one mask and 24
        // under the other gives a left of 24.
        Insets visibleInsets = Insets.max(windowInsets.getInsets(519), windowInsets.getInsets(64));
        // The same merge, ignoring visibility, gives values that do not change when system bars
        // are hidden.
        Insets stableInsets = Insets.max(windowInsets.getInsetsIgnoringVisibility(519), windowInsets.getInsetsIgnoringVisibility(64));
        // The tracker and its entries are touched only when either merged value differs from the
        // stored one, so repeated dispatches of identical insets do nothing.
        if (!visibleInsets.equals(tracker.insets) || !stableInsets.equals(tracker.stableInsets)) {
            tracker.insets = visibleInsets;
            tracker.stableInsets = stableInsets;
            for (int index = entries.size() - 1; index >= 0; index--) {
                ArrayList items = ((InsetsEntry) entries.get(index)).items;
                int lastIndex = items.size() - 1;
                if (lastIndex >= 0) {
                    throw NeverCreatedCallback.failure(lastIndex, items);
                }
            }
        }
        return windowInsets;
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        InputStream inputStream = (InputStream) this.g;
        try {
            // The input stream is closed whether or not the copy succeeds; the output stream is
            // left open for the caller that supplied it.
            ByteStreams.copy(inputStream, outputStream);
        } finally {
            Closeables.closeQuietly(inputStream);
        }
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        return ((BottomSheetDragHandleView) this.g).b();
    }

    @Override
    public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo quality, ImageDecodeOptions options) {
        AnimatedFactoryV2Impl animatedFactory = (AnimatedFactoryV2Impl) this.g;
        // The builder is created on the first decode and stored on the factory, so later calls
        // reuse it.
        if (animatedFactory.e == null) {
            FactorySupplier supplier = new FactorySupplier(animatedFactory, 2);
            animatedFactory.e = new AnimatedImageBuilder(supplier, animatedFactory.a, animatedFactory.k);
        }
        Bitmap.Config config = options.bitmapConfig;
        AnimatedImageLoader webpDecoder = AnimatedImageBuilder.webpDecoder;
        // webpDecoder is a static field; when it is null, decoding fails with
        // UnsupportedOperationException.
        if (webpDecoder != null) {
            CloseableReference<PooledByteBuffer> bytesReference = encodedImage.getByteBufferRef();
            try {
                PooledByteBuffer buffer = bytesReference.get();
                // Heap-backed buffers expose a ByteBuffer; otherwise the bytes are read from
                // native memory using the pointer and size.
                AnimatedImageData imageData = buffer.getByteBuffer() != null ? webpDecoder.decodeFromBuffer(buffer.getByteBuffer(), options) : webpDecoder.decodeFromNativeMemory(buffer.getNativePtr(), buffer.size(), options);
                return AnimatedImageBuilder.buildImage(encodedImage.getSource(), options, imageData);
            } finally {
                // Closing the reference releases the pooled buffer even when decoding throws.
                bytesReference.close();
            }
        } else {
            throw new UnsupportedOperationException("To encode animated webp please add the dependency to the animated-webp module");
        }
    }
}
