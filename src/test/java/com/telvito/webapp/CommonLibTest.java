/*
 * Tests the shared database, JSON, file, time, string and bitmap helpers under Robolectric. Each
 * database test builds a fresh words.db with the two rows from db(), whose scores "7" and "x1"
 * give one readable number and one unreadable one. Test files live in the app's cache dir.
 */
package com.telvito.webapp;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cynolix.common.DBCommon;
import com.cynolix.common.DB_Query;
import com.cynolix.common.YSJson;
import com.cynolix.common.ZrdCommon.BitmapEx;
import com.cynolix.common.ZrdCommon.FileEx;
import com.cynolix.common.ZrdCommon.StrEx;
import com.cynolix.common.ZrdCommon.TM;
import com.telvito.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {
	static class Word extends DBCommon.clsTbl {
		Word() {
			SetTblName("word");
			AddPKFld("id", "INTEGER");
			AddFld("name", "TEXT", false);
			AddFld("score", "TEXT", true);
		}
	}

	static class Rows extends DBCommon.clsQuery {
		Rows(DBCommon.clsApp db) {
			super(db);
		}

		/**
		 * Exposes the protected Query, which returns the number of rows read.
		 */
		int run(String sql) {
			return Query(sql);
		}
	}

	private static DBCommon.clsApp db(Word w) {
		DBCommon.clsApp db = new DBCommon.clsApp(RuntimeEnvironment.getApplication(), "words.db");
		db.AddTable(w);
		db.ActivateDB();
		assertTrue(db.SQL_Execute("INSERT INTO word VALUES(1,'cat','7')"));
		assertTrue(db.SQL_Execute("INSERT INTO word VALUES(2,'dog','x1')"));
		return db;
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	/** DBCommon creates the table, runs SQL (false when bad), reads values, records and rows, runs a SQL file up to its first bad line (false then, and for no file); GetVal closes its cursor. */
	@Test
	public void dbCommonTablesAndQueries() throws Exception {
		Word w = new Word();
		DBCommon.clsApp db = db(w);
		assertFalse(db.SQL_Execute("INSERT INTO nothing VALUES(1)"));
		// The condition is added to the SQL as given, so ORDER BY works, and the first row of the
		// result is used; a missing row or column gives the default.
		assertEquals("dog", w.GetVal("name", "id>0 ORDER BY id DESC", "?"));
		assertEquals("?", w.GetVal("name", "id=9", "?"));
		assertEquals("?", w.GetVal("nofield", "id=1", "?"));
		Cursor[] c = new Cursor[1];
		db.GetHelper().close();
		// The helper is reopened with a cursor factory that captures the cursor, so the next check
		// can see that GetVal closed it.
		db.GetHelper().setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((d, m, t, r) -> c[0] = new SQLiteCursor(m, t, r)).build());
		assertEquals("cat", w.GetVal("name", "id=1", "?"));
		assertTrue(c[0].isClosed());
		assertEquals(2, w.GetAllRec().size());
		Rows q = new Rows(db);
		assertEquals(2, q.run("SELECT * FROM word ORDER BY id"));
		assertEquals("dog", q.GetStr(1, "name"));
		// Row 2 lies past the end and gives "", while an unknown column gives null.
		assertEquals("", q.GetStr(2, "name"));
		assertNull(q.GetStr(0, "nofield"));
		// Trace: the rows start as [cat, dog]. Insert(9) appends at 2, and Insert(1) puts a row at
		// 1, giving [cat, new, dog, new]. SetStr names row 1 eel, row 4 is out of range, Delete(5)
		// does nothing and Delete(0) removes cat, leaving [eel, dog, new].
		assertEquals(2, q.Insert(9));
		assertEquals(1, q.Insert(1));
		assertTrue(q.SetStr(1, "name", "eel"));
		assertFalse(q.SetStr(4, "name", "fox"));
		q.Delete(5);
		q.Delete(0);
		assertEquals(3, q.GetCount());
		assertEquals("eel", q.GetStr(0, "name"));
		assertEquals("dog", q.GetStr(1, "name"));
		File sql = file("run.sql");
		Files.write(sql.toPath(), "INSERT INTO word VALUES(3,'eel',NULL)\nINSERT INTO bad\nINSERT INTO word VALUES(4,'fox',NULL)\n"
				.getBytes(StandardCharsets.UTF_8));
		// Line one runs, the bad second line stops the file with false, and line three never runs.
		assertFalse(db.SQL_ExecuteFile(sql.getPath()));
		assertFalse(db.SQL_ExecuteFile(file("none.sql").getPath()));
		// There are 3 rows: the two from db() plus id 3 from the file. The in-memory inserts above
		// were never written to the table.
		assertEquals(3, q.run("SELECT id FROM word"));
		long last = System.currentTimeMillis() + 1000;
		// With s_newid set a second ahead of the clock, NewId still returns one more than the last
		// id each time.
		ReflectionHelpers.setStaticField(DBCommon.clsTbl.class, "s_newid", last);
		assertEquals(last + 1, DBCommon.clsTbl.NewId());
		assertEquals(last + 2, DBCommon.clsTbl.NewId());
	}

	/** DB_Query returns the row count and reads strings, ints and doubles, with the default for a bad value. */
	@Test
	public void dbQueryTypedValues() throws Exception {
		Word w = new Word();
		DB_Query q = new DB_Query();
		q.SetSQLiteOpenHelper(db(w).GetHelper());
		assertEquals(2, q.Query("SELECT * FROM word ORDER BY id"));
		assertEquals("cat", q.GetStr("name", 0));
		// Score "7" reads as 7 and "x1" gives the default -1; id 2 reads as 2.0, and name "cat"
		// gives the default 0.5.
		assertEquals(7, q.GetInt("score", 0, -1));
		assertEquals(-1, q.GetInt("score", 1, -1));
		assertEquals(2.0, q.GetDouble("id", 1, 0), 0);
		assertEquals(0.5, q.GetDouble("name", 0, 0.5), 0);
		assertEquals(0, q.Query("SELECT * FROM word WHERE id=9"));
	}

	/** YSJson reads along a path, keeps its content on bad JSON, and SetVal creates missing levels keeping siblings. */
	@Test
	public void ysJsonPaths() throws Exception {
		YSJson j = new YSJson();
		assertEquals("", j.GetVal("a"));
		assertTrue(j.InitWithJSONString("{\"a\":{\"b\":{\"c\":\"1\"}},\"n\":5}"));
		// Bad JSON returns false but keeps the earlier content, which the next line still reads.
		assertFalse(j.InitWithJSONString("{oops"));
		// The key comes first, then the path of objects to walk; a missing level or a number value
		// gives "".
		assertEquals("1", j.GetVal("c", "a", "b"));
		assertEquals("", j.GetVal("c", "a", "x"));
		assertEquals("", j.GetVal("n"));
		assertTrue(j.SetVal("d", "2", "a", "b"));
		// Missing levels are created, q under a and then x and y from the top, while existing
		// siblings such as c stay.
		assertTrue(j.SetVal("w", "3", "a", "q"));
		assertTrue(j.SetVal("z", "4", "x", "y"));
		assertTrue(j.SetVal("top", "5"));
		assertEquals(new JSONObject("{\"a\":{\"b\":{\"c\":\"1\",\"d\":\"2\"},\"q\":{\"w\":\"3\"}},\"n\":5,\"x\":{\"y\":{\"z\":\"4\"}},\"top\":\"5\"}").toString(),
				j.GetJSONObject().toString());
	}

	/** FileEx downloads from the backend (false on 404), TM formats today, StrEx pads and joins. */
	@Test
	public void zrdFileTimeAndStrings() throws Exception {
		Backend.start();
		File f = file("var.json");
		assertTrue(FileEx.DownLoadFileFromHttp("http://cloud.example/CloudVar/GetVar.php?", f.getPath()));
		assertEquals("5", new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getString("Points_Add_WeiboShare"));
		assertFalse(FileEx.DownLoadFileFromHttp("http://cloud.example/none.php", f.getPath()));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), TM.GetY_M_D());
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), TM.GetYMD());
		SimpleDateFormat hms = new SimpleDateFormat("HHmmss");
		String before = hms.format(new Date()), time = TM.GetYDMhhmmss();
		// The time is taken between two HHmmss readings, so a second that ticks over between the
		// calls still passes.
		assertTrue(time, time.equals(before) || time.equals(hms.format(new Date())));
		// RightSpace and LeftSpace pad to the given width and leave longer text unchanged.
		assertEquals("ab   ", StrEx.RightSpace("ab", 5));
		assertEquals("abcdef", StrEx.RightSpace("abcdef", 3));
		assertEquals("  ab", StrEx.LeftSpace("ab", 4));
		assertEquals("ab", StrEx.LeftSpace("ab", 2));
		assertEquals("a", StrEx.AddListItem("", "a", ","));
		assertEquals("a,b", StrEx.AddListItem("a", "b", ","));
	}

	/**
	 * BitmapEx's static window onto the image, as x, y, width and height.
	 */
	private static int[] window() {
		return new int[] {BitmapEx.m_x, BitmapEx.m_y, BitmapEx.m_w, BitmapEx.m_h};
	}

	/** BitmapEx opens a PNG (turned to fit the view's orientation), ResizeImage(2) halves the window, Scroll clamps it; no file, no bitmap and OpenImageFile false. */
	@Test
	public void bitmapZoomAndScroll() throws Exception {
		File png = file("pic.png");
		try (FileOutputStream os = new FileOutputStream(png)) {
			Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		BitmapEx bx = new BitmapEx(view, 320, 470, png.getPath(), false);
		// With false, the 100x80 picture keeps its shape, so the window covers the whole image.
		assertArrayEquals(new int[] {0, 0, 100, 80}, window());
		assertTrue(bx.ResizeImage(2));
		// Zoom 2 halves the window to 50x40 and centres it: x = (100 - 50) / 2 = 25 and y = (80 -
		// 40) / 2 = 20.
		assertArrayEquals(new int[] {25, 20, 50, 40}, window());
		assertTrue(bx.Scroll(1000, -50));
		// Scrolling is clamped to the image: x stops at 100 - 50 = 50 and y at 0, and the reverse
		// scroll stops at x 0 and y 80 - 40 = 40.
		assertArrayEquals(new int[] {50, 0, 50, 40}, window());
		assertTrue(bx.Scroll(-1000, 1000));
		assertArrayEquals(new int[] {0, 40, 50, 40}, window());
		new BitmapEx(view, 320, 470, png.getPath(), true);
		// With true, the picture is turned to 80x100 to match the upright 320x470 view.
		assertArrayEquals(new int[] {0, 0, 80, 100}, window());
		assertFalse(BitmapEx.OpenImageFile(file("none.png").getPath(), false));
		new BitmapEx(view, 320, 470, file("none.png").getPath(), false);
		assertNull(BitmapEx.m_bmOrg);
	}
}
