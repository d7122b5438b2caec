/*
 * Checks the file, device-id and decoding helpers by calling them directly under Robolectric,
 * without the page bridge. Each test builds its input files under the shadow external storage, the
 * fixed /data/data package folder or the app's files dir, then checks results and side effects on
 * disk. The external folder is mounted before every test, and device-id checks clear the cached id
 * first so each lookup runs again.
 */
package com.telvito.webapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Rules that the file, device-id and decoding jobs rest on, called directly. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
	/**
	 * Package folder name with its trailing slash, so a relative path can be appended directly
	 * under either root.
	 */
	private static final String PKG = "com.telvito.childrenstudy/";
	private final Application app = RuntimeEnvironment.getApplication();
	private File ext, tmp;

	@Before
	public void mount() {
		// Marks shadow external storage as mounted before each test, so ext is a usable directory
		// for the file lookups.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ext = Environment.getExternalStorageDirectory();
		tmp = app.getFilesDir();
	}

	/**
	 * Creates missing parent folders and overwrites any existing file; returns the file so calls
	 * can be chained.
	 */
	private static File write(File f, String s) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(UTF_8));
		return f;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF_8);
	}

	/** FileLength/FileExist: the external package folder before the data dir, assets with isAssets, missing 0/false. */
	@Test
	public void fileLookups() throws Exception {
		String r = "cmdsfr/a.txt";
		File d = new File("/data/data/" + PKG + r);
		// The finally block removes the data-folder copy and its folder even when an assertion
		// fails.
		try {
			File e = write(new File(ext, PKG + r), "abc");
			assertTrue(YSFile.FileExist(app, r, false));
			write(d, "abcde");
			// Both copies exist here, and 3 is the external file's length, so the external folder
			// is looked up first.
			assertEquals(3, YSFile.FileLength(app, r, false));
			e.delete();
			assertEquals(5, YSFile.FileLength(app, r, false));
			assertTrue(YSFile.FileExist(app, r, false));
			d.delete();
			assertEquals(0, YSFile.FileLength(app, r, false));
			assertFalse(YSFile.FileExist(app, r, false));
			// The bundled test.mp4 asset is 140 bytes; isAssets=true looks only in assets.
			assertEquals(140, YSFile.FileLength(app, "test.mp4", true));
			assertTrue(YSFile.FileExist(app, "test.mp4", true));
			assertFalse(YSFile.FileExist(app, "none.mp4", true));
		} finally {
			d.delete();
			d.getParentFile().delete();
		}
	}

	/** GetFileList: plain files of the external then the data folder, by "*" or a name part; assets with isAssets. */
	@Test
	public void getFileList() throws Exception {
		File d = write(new File("/data/data/" + PKG + "cmdsgl/c.txt"), "c");
		try {
			write(new File(ext, PKG + "cmdsgl/a.txt"), "a");
			write(new File(ext, PKG + "cmdsgl/b.dat"), "b");
			new File(ext, PKG + "cmdsgl/dir.txt").mkdirs();
			// "txt" matches a.txt and c.txt but not b.dat, and dir.txt is skipped because it is a
			// directory.
			assertEquals(asList("a.txt", "c.txt"), YSFile.GetFileList(app, "cmdsgl", "txt", false));
			List<String> all = YSFile.GetFileList(app, "cmdsgl/", "*", false);
			assertEquals(3, all.size());
			assertTrue(all.containsAll(asList("a.txt", "b.dat")));
			// The data-folder file comes after the external ones.
			assertEquals("c.txt", all.get(2));
			assertEquals(asList("indexAndroid.html"), YSFile.GetFileList(app, "release/code/html", "index", true));
			// A folder that is missing in both roots gives an empty list rather than null.
			assertTrue(YSFile.GetFileList(app, "nodir", "*", false).isEmpty());
		} finally {
			d.delete();
			d.getParentFile().delete();
		}
	}

	/** CreateDirectory makes every prefix (false for null/empty), MoveFile moves, DelPath/DeletePath delete files only. */
	@Test
	public void directories() throws Exception {
		// The last path segment counts as a file name, so only a/b is created.
		assertTrue(YSFile.CreateDirectory(tmp + "/a/b/c.txt"));
		assertTrue(new File(tmp, "a/b").isDirectory());
		assertFalse(new File(tmp, "a/b/c.txt").exists());
		assertFalse(YSFile.CreateDirectory(null));
		assertFalse(YSFile.CreateDirectory(""));
		File f = write(new File(tmp, "a/f"), "1"), g = write(new File(tmp, "a/b/g"), "2"), m = new File(tmp, "a/m");
		YSFile.MoveFile(f.getPath(), m.getPath());
		assertFalse(f.exists());
		assertEquals("1", read(m));
		// Moving a source that no longer exists creates no target.
		YSFile.MoveFile(f.getPath(), tmp + "/a/n");
		assertFalse(new File(tmp, "a/n").exists());
		// DelPath removes m directly inside a but leaves g one level down, while DeletePath below
		// removes nested files and keeps their folders.
		YSFile.DelPath(tmp + "/a");
		assertFalse(m.exists());
		assertTrue(g.exists());
		YSFile.DeletePath(tmp.getPath());
		assertFalse(g.exists());
		assertTrue(g.getParentFile().isDirectory());
	}

	/**
	 * Clears the static cached id so GetDeviceID works it out again instead of returning the
	 * earlier value.
	 */
	private String id() {
		ReflectionHelpers.setStaticField(DeviceInfo.class, "m_devID", null);
		return DeviceInfo.GetDeviceID(app);
	}

	/** GetDeviceID: a saved id wins; with nothing saved a valid IMEI, else a generated "YS" id, is saved and cached. */
	@Test
	public void deviceId() throws Exception {
		File saved = new File(ext, "sys.ant.ys/sysinfo.dat");
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// The permission is granted so that the shadow TelephonyManager hands out the device id
		// set below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("356938035643809", id());
		assertEquals("{\"DevID\":\"356938035643809\"}", read(saved));
		write(saved, "{\"DevID\":\"OTHER\"}");
		// Overwriting the file has no effect while the cached id is still set.
		assertEquals("356938035643809", DeviceInfo.GetDeviceID(app));
		assertEquals("OTHER", id());
		// Each of these ids is rejected; deleting the saved file forces the fallback, which must
		// be "YS" plus 12 uppercase hex digits and is written back to the file.
		for (String bad : new String[] {"123456", "000001234567", null}) {
			saved.delete();
			shadowOf(tm).setDeviceId(bad);
			String id = id();
			assertTrue(id, id.matches("YS[0-9A-F]{12}"));
			assertEquals("{\"DevID\":\"" + id + "\"}", read(saved));
		}
	}

	/**
	 * Puts seven characters before Base64 of seven more characters followed by the text; this is
	 * the line format the decoder reads.
	 */
	private static String enc(String s) {
		return "1234567" + Base64.getEncoder().encodeToString(("abcdefg" + s).getBytes(UTF_8));
	}

	/** DecodeFile decodes each line, joins lines with CRLF, no trailing newline; an empty file gives an empty one. */
	@Test
	public void decodeFile() throws Exception {
		// Mixes CRLF and LF line ends, an empty payload and non-ASCII text.
		File src = write(new File(tmp, "s"), enc("one") + "\r\n" + enc("") + "\n" + enc("二 x") + "\n");
		File dst = write(new File(tmp, "d"), "old");
		// The existing "old" content is replaced, and success returns 1.
		assertEquals(1, AppJNI.DecodeFile(src.getPath(), dst.getPath()));
		assertEquals("one\r\n\r\n二 x", read(dst));
		write(src, "");
		AppJNI.DecodeFile(src.getPath(), dst.getPath());
		assertEquals("", read(dst));
		// A source file that does not exist returns 0.
		assertEquals(0, AppJNI.JNIDecodeFile(tmp + "/none", dst.getPath()));
	}
}
