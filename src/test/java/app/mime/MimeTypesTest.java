/*
 * Checks that MimeTypes.getMimeType resolves a path's extension to a MIME type and returns null
 * when there is no usable extension.
 */
package app.mime;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeTypesTest {
    @Test
    public void mimeTypeComesFromOverridesPlatformMapThenTable() {
        assertEquals("image/heic", MimeTypes.getMimeType("/a/x.heic"));
        // Upper-case extensions such as JPG and MKV still resolve, so the lookup ignores letter
        // case.
        assertEquals("image/jpeg", MimeTypes.getMimeType("/a/x.JPG"));
        assertEquals("video/x-matroska", MimeTypes.getMimeType("clip.MKV"));
        assertEquals("model/gltf-binary", MimeTypes.getMimeType("scene.glb"));
    }

    @Test
    public void pathsWithoutKnownExtensionHaveNoType() {
        // A trailing dot leaves an empty extension, which is expected to give null just like a
        // path with no dot or an unknown extension.
        assertNull(MimeTypes.getMimeType("clip."));
        assertNull(MimeTypes.getMimeType("/a/clip"));
        assertNull(MimeTypes.getMimeType("x.zzz"));
    }
}
