/*
 * Checks that the app's FileProvider, under the authority package name plus ".shareProvider",
 * serves an image written into each of four app folders with the right MIME type and the exact
 * bytes.
 */
package provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareProviderTest {
    /** FileProvider keeps each authority's folders in a static cache, which outlives a test's data folders. */
    @Before
    public void forgetEarlierTestsFolders() throws Exception {
        // The field is private, so it is made accessible before being cleared. The next
        // getUriForFile call then builds the roots afresh.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void servesTheSharedImageFromTheGamesFolders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // getUriForFile throws for a file outside the authority's configured roots, so each folder
        // proves that it is covered.
        for (File dir : new File[]{app.getExternalFilesDir(null), app.getExternalCacheDir(), app.getFilesDir(), app.getCacheDir()}) {
            File image = new File(dir, "shot.png");
            Files.write(image.toPath(), png);
            // as AndShare asks for it
            Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".shareProvider", image);
            // The type is worked out from the .png extension of the file name.
            assertEquals("image/png", app.getContentResolver().getType(uri));
            // Reading through the content resolver must return the same bytes that were written.
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(png, in.readAllBytes());
            }
        }
    }
}
