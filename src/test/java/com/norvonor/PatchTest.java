/*
 * Drives Patch.patch, which unpacks a zip of per-ABI library zips plus data into the PatchNew
 * folder and answers null on success or an error text. The helpers build zips in memory from name
 * and content pairs, nesting one zip as the content of another. One test follows a good patch to
 * its result and cleanup; the other gives each bad input its own message.
 */
package com.norvonor;

import static org.cocos2dx.lua.thirdsdk.Play.launch;
import static org.cocos2dx.lua.thirdsdk.Play.launcher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchTest {
    private static final String[] ABIS = {"arm64-v8a", "armeabi-v7a"};

    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments alternate name, content; an odd count throws
            // ArrayIndexOutOfBoundsException at i + 1.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                // ISO-8859-1 maps each byte to one char and back, so a zip carried as a String, as
                // patchZip does, keeps its exact bytes.
                zip.write(namesAndContents[i + 1].getBytes("ISO-8859-1"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static File patchZip(Activity activity, String libName) throws IOException {
        String lib = new String(zip(libName, "elf"), "ISO-8859-1");
        File file = new File(activity.getFilesDir(), "patch.zip");
        try (OutputStream out = new FileOutputStream(file)) {
            // Both ABI entries hold the same inner zip whose single file is libName; with
            // "libil2cpp.so" Patch accepts it, and any other name makes its data check fail.
            out.write(zip("lib_" + ABIS[0] + "_libil2cpp.so.zip", lib, "lib_" + ABIS[1] + "_libil2cpp.so.zip", lib,
                    "Data/level1.bytes", "level"));
        }
        return file;
    }

    @Test
    public void patchIsAppliedAndCleanedUp() throws Exception {
        Activity activity = launch(launcher()).get();
        // An old il2cpp folder with content is planted under external files so the test can see
        // Patch delete it, folder and all.
        File oldIl2cpp = new File(activity.getExternalFilesDir(null), "il2cpp");
        assertTrue(new File(oldIl2cpp, "old").mkdirs());
        File patch = patchZip(activity, "libil2cpp.so");

        // null means the patch succeeded.
        assertNull(Patch.patch(patch.getPath()));

        File patched = new File(activity.getFilesDir(), "PatchNew");
        assertTrue(new File(patched, "libil2cpp.so").isFile());
        assertTrue(new File(patched, "Data/level1.bytes").isFile());
        // The inner library zips are removed once their library is unpacked; only the .so and the
        // data stay.
        assertFalse(new File(patched, "lib_" + ABIS[0] + "_libil2cpp.so.zip").exists());
        assertFalse(new File(patched, "lib_" + ABIS[1] + "_libil2cpp.so.zip").exists());
        assertFalse(oldIl2cpp.exists());
        // A successful patch also deletes the zip it was given.
        assertFalse(patch.exists());
    }

    @Test
    public void eachFaultHasItsError() throws Exception {
        Activity activity = launch(launcher()).get();
        File patch = new File(activity.getFilesDir(), "patch.zip");

        // No zip exists yet at this path, so the first fault is the missing file.
        assertEquals("zip file:" + patch.getPath() + " can't find!", Patch.patch(patch.getPath()));

        try (OutputStream out = new FileOutputStream(patch)) {
            out.write(zip("../x", "outside"));
        }
        // An entry that climbs out with "../" is refused with this message, and nothing appears at
        // files/x, where it would land from PatchNew.
        assertEquals("unzip error 1:entry outside target dir: ../x", Patch.patch(patch.getPath()));
        assertFalse(new File(activity.getFilesDir(), "x").exists());

        try (OutputStream out = new FileOutputStream(patch)) {
            out.write(zip("Data/level1.bytes", "level"));
        }
        // A zip with only data and no library zips fails on the missing file.
        assertTrue(Patch.patch(patch.getPath()).startsWith("file not found:"));

        // Rewrites the same patch.zip, now with inner zips holding libother.so instead of
        // libil2cpp.so.
        patchZip(activity, "libother.so");
        assertTrue(Patch.patch(patch.getPath()).startsWith("usedata error:"));
        // A failed patch keeps its zip, unlike the successful one.
        assertTrue(patch.exists());
    }
}
