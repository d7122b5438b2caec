/*
 * Runs a query through a given SQLiteOpenHelper and keeps the result as a list of rows, each a map
 * from column name to string value. The getters read it by column and row index, converting to int
 * or double with a caller-supplied fallback. SetSQLiteOpenHelper must be called before Query.
 */
package com.cynolix.common;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DB_Query
{
    int                                 m_nRowCnt;
    List<Map<String, String>>           m_data;
    SQLiteOpenHelper                    m_dbhelp;

    public DB_Query()
    {
        m_nRowCnt = 0;
        m_data = new ArrayList<Map<String, String>>();
    }

    public void SetSQLiteOpenHelper(SQLiteOpenHelper dbhelp)
    {
        m_dbhelp = dbhelp;
    }

    public int Query(String strSql)
    {
        m_nRowCnt = 0;
        try
        {
            // If opening fails, the earlier rows are kept and their count is returned.
            SQLiteDatabase db = m_dbhelp.getReadableDatabase();
            m_data.clear();
            ZrdCommon.ZrdLog.Log("Sql=" + strSql);
            Cursor rs = db.rawQuery(strSql, null);
            if( rs.getCount() > 0 )
            {
                rs.moveToFirst();
                do
                {
                    Map<String, String> item = new HashMap<String, String>();
                    for(int i=0;i<rs.getColumnCount();i++)
                    {
                        item.put(rs.getColumnName(i), rs.getString(i));
                    }
                    m_data.add(item);
                } while( rs.moveToNext() );
            }
            rs.close();
        }
        catch (SQLException e)
        {
            ZrdCommon.ZrdLog.Log("Error=" + e.getMessage());
        }
        return m_data.size();
    }

    public int GetCount()
    {
        return m_data.size();
    }
    public String GetStr(String strCol, int nRowIdx)
    {
        // No bounds check: a bad row index throws IndexOutOfBoundsException; an unknown column or
        // NULL cell gives null.
        return m_data.get(nRowIdx).get(strCol);
    }

    public int GetInt(String strCol, int nRowIdx, int nDefault)
    {
        try
        {
            // A missing column, NULL, a bad row or non-integer text all land in the catch: "12"
            // gives 12, "1.5" gives nDefault.
            nDefault = Integer.parseInt(m_data.get(nRowIdx).get(strCol));
        }
        catch (Exception e)
        {
        }
        return nDefault;
    }

    public double GetDouble(String strCol, int nRowIdx, double nDefault)
    {
        try
        {
            // Accepts decimals, so "1.5" gives 1.5; anything unparsable returns nDefault.
            nDefault = Double.parseDouble(m_data.get(nRowIdx).get(strCol));
        }
        catch (Exception e)
        {
        }
        return nDefault;
    }
}
