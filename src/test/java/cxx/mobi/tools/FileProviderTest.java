/*
 * Round-trips a file through FileProvider: a file in the files folder gets a content Uri, and
 * reading that Uri back returns the same bytes.
 */
package cxx.mobi.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

	@Test
	public void fileInFilesFolderGetsContentUriThatReadsBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getFilesDir(), "share.txt");
		byte[] bytes = "shared bytes".getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), bytes);

		Uri uri = FileProvider.getUriForFile(context, "com.quavivel.cxx.hw.fileprovider", file);

		assertEquals("content", uri.getScheme());
		// The read goes through the ContentResolver, so it succeeds only if a provider is
		// registered under the same authority passed to getUriForFile.
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
