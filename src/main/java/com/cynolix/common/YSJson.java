/*
 * Keeps one org.json object and reads or writes string values at nested paths, where the trailing
 * varargs name the chain of parent objects from the root down and key names the leaf. GetVal walks
 * that chain and turns any missing key or wrong type into an empty string. SetVal creates absent
 * parents as it descends, then links the values back up into the root. InitWithJSONString replaces
 * the whole object; Show and ShowVal log it.
 */
package com.cynolix.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynolix.common.ZrdCommon.ZrdLog;

public class YSJson
{
    private JSONObject m_json=null;

    public JSONObject GetJSONObject()
    {
        return m_json;
    }
    public void Show()
    {
        try
        {
            // With no object set yet, the null dereference is caught and its text logged instead.
            String msg = m_json.toString();
            ZrdLog.Log(msg);
        }
        catch (Exception e)
        {
            ZrdLog.Log(e.toString());
        }
    }
    public void ShowVal(String key, String... keys)
    {
        String ret = GetVal(key, keys);
        String keyStr = "";
        // Parents are joined by dots: keys ("a", "b") and key "c" log "a.b.c=value".
        for( int i=0;i<keys.length; i++)
        {
            keyStr += (keys[i] + ".");
        }
        ZrdLog.Log(keyStr + key + "=" + ret);
    }
    public boolean InitWithJSONString(String strJson)
    {
        try
        {
            // On invalid text the previous object is kept and false returned.
            m_json = new JSONObject(strJson);
            return true;
        }
        catch (JSONException e)
        {
            ZrdLog.Log(e.getMessage());
        }
        return false;
    }
    public String GetVal(String key, String... keys)
    {
        String s = "";
        try
        {
            JSONObject json = null;
            if( m_json == null )
                return "";
            JSONObject jsonPre = m_json;
            for ( int i =0; i< keys.length; i++ )
            {
                // JSONObject.get throws for an absent key, and the cast throws for a non-object
                // value; both reach the catch and yield "".
                json = (JSONObject)jsonPre.get(keys[i]);
                if( json == null )
                    return "";
                jsonPre = json;
            }
            // Only string leaves come back; a number or nested object fails the cast and gives "".
            s = (String)jsonPre.get(key);
            if( s == null )
                return "";
        }
        catch (Exception e)
        {
            s = "";
        }
        return s;
    }
    private JSONObject GetSubObjWithKey(JSONObject json, String key)
    {
        JSONObject tmp = null;
        try
        {
            // Returns null both for an absent key (logged) and for a value that isn't an object,
            // so SetVal replaces such a value with a new object.
            tmp = (JSONObject)json.get(key);
        }
        catch (Exception e)
        {
            ZrdLog.Log(e.getMessage());
        }
        return tmp;
    }
    public boolean SetVal(String key, String val, String... keys)
    {
        ZrdLog.Log("SetVal 1");
        List<JSONObject>   list = new ArrayList<JSONObject>();
        List<String>   listKey = new ArrayList<String>();
        ZrdLog.Log("SetVal 2");
        try
        {
            if( m_json == null )
                m_json = new JSONObject();
            // 无子路径时直接写入根对象
            if( keys.length == 0 )
            {
                m_json.put(key, val);
                return true;
            }
            JSONObject jsonPre = m_json;
            // Builds list and listKey in reverse order, each entry a one-key wrapper {keys[i]:
            // object}. An existing parent is wrapped by reference, so later puts change it in
            // place; a missing one becomes a fresh empty object, which deeper lookups also miss.
            for ( int i =0; i< keys.length; i++ )
            {
                JSONObject json = GetSubObjWithKey(jsonPre, keys[i]);
                if( json == null )
                {
                    json = new JSONObject();
                    jsonPre = new JSONObject();
                    json.put(keys[i], jsonPre);
                }
                else
                {
                    jsonPre = json;
                    JSONObject tmp = new JSONObject();
                    tmp.put(keys[i], json);
                    json = tmp;
                }
                list.add(0, json);
                listKey.add(0, keys[i]);
            }
            JSONObject json = new JSONObject();
            json.put(key, val);
            list.add(0, json);
            listKey.add(0, key);

            // Links each level into its parent, bottom up. For keys ("a", "b"), key "c", val "1"
            // on an empty root: list is [{c:"1"}, {b:{}}, {a:{}}]; i=1 puts c:"1" into b's object,
            // i=2 puts that into a's, and the root then gets a = {b:{c:"1"}}.
            for (int i = 1; i < list.size(); i++)
            {
                JSONObject jsonNow = list.get(i).getJSONObject(listKey.get(i));
                if (i == 1)
                {
                    // The level below is the leaf wrapper, whose value is the string val rather
                    // than an object.
                    jsonNow.put(listKey.get(i - 1), (String)list.get(i-1).get(listKey.get(i - 1)));
                }
                else
                {
                    jsonNow.put(listKey.get(i - 1), list.get(i-1).getJSONObject(listKey.get(i - 1)));
                }
                list.get(i).put(listKey.get(i), jsonNow);
            }
            String strKey0 = listKey.get(list.size() - 1);
            json = list.get(list.size() - 1).getJSONObject(strKey0);
            // Puts the top key back into the root; when it already existed this is the same
            // object, so its other entries survive.
            m_json.put(strKey0, json);
            return true;
        }
        catch (Exception e)
        {
            ZrdLog.Log("SetVal 3");
            ZrdLog.Log(e.getMessage());
        }
        return false;
    }
}
