/*
 * Wraps an Android SQLite database: clsApp collects clsTbl definitions by name, then ActivateDB
 * builds a clsHelper over that same map, which hands itself to every registered table and, the
 * first time the database file is created, runs each table's CREATE TABLE. Tables then run SQL,
 * look up single values or copy rows into lists of column-name-to-string maps through that helper.
 * clsQuery holds such a row list for reading and editing in memory. AddTable calls belong before
 * ActivateDB, and a clsQuery must be built after it, since both bind the helper at that moment.
 */
package com.cynolix.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynolix.common.ZrdCommon.ZrdLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Serves only as a holder for the nested classes; it has no members of its own.
 */
public abstract class DBCommon
{
	public static class clsApp
	{
		Context 						m_context;              //上下文
		String							m_strDBName;			//数据库名字
		clsHelper       				m_dbhelper;
		/**
		 * Keyed by each table's GetTblName at AddTable time, so a second table with the same name
		 * replaces the first; this same map object is handed to clsHelper and read again by its
		 * onCreate.
		 */
		Map<String, clsTbl>             m_mapTbl;               //表映射

		public clsApp()
		{
			m_mapTbl = new HashMap<String, clsTbl>();	//表映射
		}
		public clsApp(Context context, String strDBName)
		{
			m_mapTbl = new HashMap<String, clsTbl>();	//表映射
			m_context = context;
			m_strDBName = strDBName;
		}
		public void AddTable(clsTbl tbl)
		{
			m_mapTbl.put(tbl.GetTblName(), tbl);
		}
		public clsTbl GetTable(String tbl)
		{
			return m_mapTbl.get(tbl);
		}
		public void ActivateDB()
		{
			// SQLiteOpenHelper opens nothing here, so tables are created on the first
			// getReadableDatabase call from SQL_Execute, a query or a table. A table added after
			// this call is still created if added before that first open, since the helper keeps
			// this map, but it never receives the helper.
			m_dbhelper = new clsHelper(m_context, m_strDBName, m_mapTbl);
		}
		public clsHelper GetHelper()
		{
			return m_dbhelper;
		}
		/**
		 * Each line is run as one statement. Reading stops at the first line that fails. The
		 * logged counter starts at 0 and counts only successful lines. Returns false when a line
		 * fails or the file can't be read.
		 */
		public boolean SQL_ExecuteFile(String fileSrc)
		{
			try
			{
        		FileReader fRead = new FileReader(fileSrc);
        		BufferedReader read = new BufferedReader(fRead);
        		int i = 0;
        		String str;
        		while((str = read.readLine())!=null)
        		{
        			if( SQL_Execute(str) == false )
        			{
        				ZrdLog.Log("RunSQL Err:"+str);
        				read.close();
        				return false;
        			}
        			ZrdLog.Log("成功执行行号："+Integer.toString(i++));
        		}
        		read.close();
			}
			catch (Exception e)
			{
				ZrdLog.Log(e.getMessage());
				return false;
			}
			return true;
		}
		public boolean SQL_Execute(String strSql)
		{
			boolean bRet = false;
			ZrdLog.Log("SQL_Execute:" + strSql);
			SQLiteDatabase db;
			try
			{
				// A failure to open returns false. SQLiteOpenHelper normally returns a writable
				// database here, so execSQL below can change data.
				db = m_dbhelper.getReadableDatabase();
			}
			catch (SQLiteException e)
			{
				ZrdLog.Log("Error=" + e.getMessage() + "   SQL IS:" + strSql);
				return bRet;
			}
			try
			{
				ZrdLog.Log("SQL IS: " + strSql);
				db.execSQL(strSql);
				ZrdLog.Log("SQL OK: " + strSql);
				bRet = true;
			}
			catch (SQLException e)
			{
				ZrdLog.Log("Error=" + e.getMessage() + "   SQL IS:" + strSql);
			}
			return bRet;
		}
	}

	public static class clsHelper extends SQLiteOpenHelper
	{
	    /**
	     * Becomes true only when onCreate runs, which happens on the first open of a new file, not
	     * at construction; it stays false when the file already existed.
	     */
	    boolean    m_bCreate= false;
	    boolean    m_bUpdate= false;
		Map<String, clsTbl> m_mapTbl;               //表映射

		public clsHelper(Context context)
		{
			super(context, "MyDb", null, 1);
			ZrdLog.Log("DbConstruct");
		}
		public clsHelper(Context context, String strDbName, Map<String, clsTbl> mapTbl)
		{
			super(context, strDbName, null, 1);
			ZrdLog.Log("DBHelper");
			m_mapTbl = mapTbl;
			Set<String>	keys = m_mapTbl.keySet();
			Iterator<String> it = keys.iterator();

			while( it.hasNext() )
			{
				clsTbl tbl = m_mapTbl.get(it.next());
				// Each table stores this helper so its own SQL_Execute, GetVal and similar calls
				// open the same database.
				tbl.SetSQLiteOpenHelper(this);
			}
		}

		/**
		 * Only records that an upgrade was requested; no schema is changed here.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			ZrdLog.Log("onUpgrade");
			m_bUpdate = true;
		}
		public boolean IsCreate()
		{
			return m_bCreate;
		}
		public boolean IsUpdate()
		{
			return m_bUpdate;
		}
		/**
		 * m_mapTbl is set only by the three-argument constructor. Tables are created on the db
		 * passed in rather than through their helper, since reopening the database from inside
		 * onCreate isn't allowed. A failing CREATE is logged and skipped, and m_bCreate is still
		 * set.
		 */
		public void onCreate(SQLiteDatabase db)
		{
			ZrdLog.Log("onCreate");
			Set<String>	keys = m_mapTbl.keySet();
			Iterator<String> it = keys.iterator();
	
			while( it.hasNext() )
			{
				clsTbl tbl = m_mapTbl.get(it.next());
				tbl.Create(db);
			}
			ZrdLog.Log("onCreate");
			m_bCreate = true;
		}
	}

	public static class clsQuery
	{
		ArrayList<Map<String, String>> m_data = new ArrayList<Map<String, String>>();
		clsHelper		m_dbhelper;
		public clsQuery(clsApp db)
		{
	    	// Captured once, so the clsApp must already have run ActivateDB or this stays null.
	    	m_dbhelper = db.GetHelper();
		}
		/**
		 * Replaces m_data with one map per result row, keyed by column name, every value read as a
		 * string (SQL NULL gives null). On an SQL error it logs and returns the current size,
		 * which is the old rows if opening failed before the clear.
		 */
		protected int Query(String strSql)
		{
			try
			{
				SQLiteDatabase db = m_dbhelper.getReadableDatabase();
				m_data.clear();
				ZrdLog.Log("Sql=" + strSql);
				Cursor rs = db.rawQuery(strSql, null);
				if (rs.getCount() > 0)
				{
					rs.moveToFirst();
					do
					{
						Map<String, String> item = new HashMap<String, String>();
						for (int i = 0; i < rs.getColumnCount(); i++)
						{
							item.put(rs.getColumnName(i), rs.getString(i));
						}
						m_data.add(item);
					} while (rs.moveToNext());
				}
				rs.close();
			}
			catch (SQLException e)
			{
				ZrdLog.Log("Error=" + e.getMessage());
			}
			return m_data.size();
		}
		public int Insert(int pos)
		{
			Map<String, String> item = new HashMap<String, String>();
			// Out-of-range positions append: with 3 rows, pos 7 or -1 both insert at 3 and return
			// 3.
			if( pos < 0 || pos > m_data.size() )
				pos = m_data.size();
			m_data.add(pos, item);
			return pos;
		}
		public void Delete(int pos)
		{
			if( pos < 0 || pos >= m_data.size() )
				return;
			m_data.remove(pos);
		}
		public int GetCount()
		{
			return m_data.size();
		}
		public String GetStr(int idx, String strFld)
		{
			// A bad row index gives "", while a field absent from an existing row gives null.
			if( idx < 0 || idx >= m_data.size() )
				return "";
			return m_data.get(idx).get(strFld);
		}
		public boolean SetStr(int idx, String fld, String val)
		{
			if( idx < 0 || idx >= m_data.size() )
				return false;
			// Changes only the in-memory map; nothing is written to the database.
			m_data.get(idx).put(fld, val);
			return true;
		}

		public void ShowAllRec()
		{
			for (int i = 0; i < m_data.size(); i++)
			{
				String msg = "";
				// The header is taken once from the first row's key order; each row then prints
				// its own map's values, right-aligned in 10-character columns.
				if (i == 0)
				{
					Set<String> keys = m_data.get(i).keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext())
					{
						msg += String.format("%10s", it.next());
					}
					ZrdLog.Log(msg);
				}
				Collection<String> values = m_data.get(i).values();
				Iterator<String> it = values.iterator();
				msg = "";
				while (it.hasNext())
				{
					msg += String.format("%10s", it.next());
				}
				ZrdLog.Log(msg);
			}
		}
	}
	public static class clsTbl
	{
		/**
		 * Shared by all tables; holds the last id NewId issued.
		 */
		private static long s_newid = 0;
        /**
         * Returns the current millisecond, or the last id plus one if the clock hasn't passed it.
         * Calls at ms 1000, 1000, 1000 and 1001 yield 1000, 1001, 1002 and 1003.
         */
        public static long NewId()
        {
            long v = System.currentTimeMillis();
            if (s_newid >= v)
                s_newid ++;
            else
                s_newid = v;
            return s_newid;
        }
		SQLiteOpenHelper	m_dbhelp;
		String				m_strTbl;
		/**
		 * Column definitions from AddPKFld and AddFld, in call order, pasted verbatim inside
		 * CREATE TABLE.
		 */
		String				m_strCreateItemList = "";
		public void SetSQLiteOpenHelper(SQLiteOpenHelper dbhelp)
		{
			// Called by clsHelper's constructor; every method that reads m_dbhelp depends on it.
			m_dbhelp = dbhelp;
			ZrdLog.Log(m_strTbl + ":" + m_dbhelp.toString());
		}
		protected void SetTblName(String strTbl)
		{
			m_strTbl = strTbl;
		}
		public String GetTblName()
		{
			return m_strTbl;
		}
		public boolean SQL_Execute(String strSql)
		{
			boolean bRet = false;
			ZrdLog.Log("SQL_Execute:" + strSql);
			SQLiteDatabase db;
			try
			{
				db = m_dbhelp.getReadableDatabase();
			}
			catch (SQLiteException e)
			{
				ZrdLog.Log("Error=" + e.getMessage() + "   SQL IS:" + strSql);
				return bRet;
			}
			try
			{
				ZrdLog.Log("SQL IS: " + strSql);
				db.execSQL(strSql);
				ZrdLog.Log("SQL OK: " + strSql);
				bRet = true;
			}
			catch (SQLException e)
			{
				ZrdLog.Log("Error=" + e.getMessage() + "   SQL IS:" + strSql);
			}
			return bRet;
		}
		public void AddPKFld(String fld, String type)
		{
			// For example AddPKFld("id", "INTEGER") adds "id INTEGER PRIMARY KEY ", and
			// AddFld("name", "TEXT", false) adds "name TEXT not null", each appended through
			// AddListItem with "," as separator.
			String item = fld + " " + type + " PRIMARY KEY ";
			m_strCreateItemList = ZrdCommon.StrEx.AddListItem(m_strCreateItemList, item, ",");
		}
		public void AddFld(String strFld, String strType, boolean bCanNull)
		{
			String strItem;
			if (bCanNull)
				strItem = strFld + " " + strType;
			else
				strItem = strFld + " " + strType + " not null";
			m_strCreateItemList = ZrdCommon.StrEx.AddListItem(m_strCreateItemList, strItem, ",");
		}
		public String GetCreateItemList()
		{
			return m_strCreateItemList;
		}
		public boolean Create()
		{
			// Opens through the helper, which may itself trigger onCreate; plain CREATE TABLE
			// fails if the table already exists.
			String strSql = String.format("CREATE TABLE %s (%s);", m_strTbl, GetCreateItemList());
			return SQL_Execute(strSql);
		}
		public boolean Create(SQLiteDatabase db)
		{
			// Used from onCreate, where the database being created must be passed in.
			String strSql = String.format("CREATE TABLE %s (%s);", m_strTbl, GetCreateItemList());
			boolean bRet = true;
			try
			{
				ZrdLog.Log("SQL IS: " + strSql);
				db.execSQL(strSql);
				ZrdLog.Log("SQL OK: " + strSql);
			}
			catch (SQLException e)
			{
				ZrdLog.Log("Error=" + e.getMessage() + "   SQL IS:" + strSql);
				bRet = false;
			}
			return bRet;
		}
		public String GetVal(String fld, String where, String defaultVal)
		{
			String ret = defaultVal;
			try
			{
				SQLiteDatabase db = m_dbhelp.getReadableDatabase();
				// fld and where are inserted as given, so where must be a full SQLite condition:
				// fld "name", where "id=5" on table t gives SELECT name FROM t WHERE id=5. The
				// first column of the first row is returned, defaultVal when there are no rows or
				// on error, and null for a NULL cell.
				String strSql = String.format("SELECT %s FROM %s WHERE %s", fld, m_strTbl, where);
				Cursor rs = db.rawQuery(strSql, null);
				if (rs.getCount() > 0)
				{
					rs.moveToFirst();
					ret = rs.getString(0);
				}
				rs.close();
			}
			catch (SQLException e)
			{
				ZrdLog.Log("Error=" + e.getMessage());
			}
			return ret;
		}
		public ArrayList<Map<String, String>> GetAllRec()
		{
			// A new list on each call; empty when the table has no rows or the query fails.
			ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
			try
			{
				String strSql = String.format("SELECT * FROM %s", m_strTbl);
				SQLiteDatabase db = m_dbhelp.getReadableDatabase();
				ZrdLog.Log("Sql=" + strSql);
				Cursor rs = db.rawQuery(strSql, null);
				if (rs.getCount() > 0)
				{
					rs.moveToFirst();
					do
					{
						Map<String, String> item = new HashMap<String, String>();
						for (int i = 0; i < rs.getColumnCount(); i++)
						{
							item.put(rs.getColumnName(i), rs.getString(i));
						}
						data.add(item);
					} while (rs.moveToNext());
				}
				rs.close();
			}
			catch (SQLException e)
			{
				ZrdLog.Log("Error=" + e.getMessage());
			}
			return data;
		}
		public Cursor GetTblRS(String tblName)
		{
			Cursor RS = null;
			try
			{
				SQLiteDatabase db = m_dbhelp.getReadableDatabase();
				// Reads the table named by the argument, not m_strTbl. The cursor is returned open
				// for the caller to close, or null after an error.
				RS = db.rawQuery("SELECT * FROM " + tblName, null);
			}
			catch (SQLException e)
			{
				ZrdLog.Log("Error=" + e.getMessage());
			}
			return RS;
		}
		public void ShowAllRec()
		{
			try
			{
				String strMsg = "";
				SQLiteDatabase db = m_dbhelp.getReadableDatabase();
				// Column names are logged even when the table has no rows.
				Cursor rs = db.rawQuery("SELECT * FROM " + m_strTbl, null);
				ZrdLog.Log("********* " + m_strTbl + " **********");
				for (int i = 0; i < rs.getColumnCount(); i++)
				{
					strMsg += String.format("%10s", rs.getColumnName(i));
				}
				ZrdLog.Log(strMsg);
	
				if (rs.getCount() > 0)
				{
					rs.moveToFirst();
					do
					{
						strMsg = "";
						for (int i = 0; i < rs.getColumnCount(); i++)
						{
							strMsg += String.format("%10s", rs.getString(i));
						}
						ZrdLog.Log(strMsg);
					} while (rs.moveToNext());
				}
				rs.close();
			}
			catch (SQLException e)
			{
				ZrdLog.Log("Error=" + e.getMessage());
			}
		}
	}
}
