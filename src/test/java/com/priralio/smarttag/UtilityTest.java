/*
 * Exercises Utility.unzip, Utility.getCTN and ParcelableObject directly, without any screen. The
 * zip is built in a temporary folder, the phone number comes from the telephony shadow once the
 * phone permissions are granted, and the parcel test writes and reads a real Parcel.
 */
package com.priralio.smarttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.priralio.smarttag.util.ParcelableObject;
import com.priralio.smarttag.util.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The helpers in util/ that no screen reaches yet. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unzipMakesNestedFoldersThatHaveNoEntriesOfTheirOwn() throws Exception {
        // The archive holds only file entries, with no entries for the folders a, a/b or a/d; each
        // file's content is its own name, so the read-back shows which entry landed where.
        File zip = folder.newFile("tags.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"a/b/c.txt", "a/d/e.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File dir = folder.newFolder("out");
        // Arguments are the target folder first and the archive second; true means it extracted
        // everything.
        assertTrue(Utility.unzip(dir.getPath(), zip.getPath()));
        assertEquals("a/b/c.txt", new String(Files.readAllBytes(new File(dir, "a/b/c.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("a/d/e.txt", new String(Files.readAllBytes(new File(dir, "a/d/e.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void ctnOfAPhoneWithoutALineNumberIsEmpty() {
        // Both phone permissions are granted before the number is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing line number gives an empty string rather than null; the test fixes
        // +821012345678 as giving 010012345678.
        shadowOf(telephony).setLine1Number(null);
        assertEquals("", Utility.getCTN());
        shadowOf(telephony).setLine1Number("+821012345678");
        assertEquals("010012345678", Utility.getCTN());
    }

    @Test
    public void parceledObjectReadsItsOwnValueAndLeavesTheNextInPlace() {
        Parcel parcel = Parcel.obtain();
        // The object is followed by a string, so reading it must consume exactly what writing it
        // produced.
        parcel.writeParcelable(new ParcelableObject("card"), 0);
        parcel.writeString("after");
        // Another instance made before the read must not change the value that is read back.
        new ParcelableObject("other");
        parcel.setDataPosition(0);
        ParcelableObject read = parcel.readParcelable(ParcelableObject.class.getClassLoader());
        assertEquals("card", read.getObject());
        assertEquals("after", parcel.readString());
        parcel.recycle();
    }
}
