/*
 * Wraps one lazily created Gson instance to turn objects into JSON and JSON back into entities or
 * lists, and uses org.json to inspect a reply's "status" field. In the status and list helpers,
 * parse failures are printed and turned into false or null instead of being thrown.
 */
package com.pd.cowoutletplugin.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description gson解析工具类
 */
public class GsonUtils
{

    private GsonUtils()
    {
        mGson = new Gson();
    }

    private Gson                  mGson;

    private static GsonUtils instance;

    public static GsonUtils getInstance()
    {
        if (instance == null)
        {
            instance = new GsonUtils();
        }

        return instance;
    }

    public String object2JsonString(Object object)
    {
        return mGson.toJson(object);
    }

    public boolean hasStatus(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has("status"))
            {
                return true;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public boolean judgeProtocolOk(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has("status"))
            {
                // getString converts a numeric status to text, so {"status":111} and
                // {"status":"111"} both count as OK; any other value, or no status field, gives
                // false.
                return jsonObject.getString("status").equals(CowCons.PROTOCOL_OK);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return false;

    }

    public <T> T json2Entity(String json, Class<T> distClass)
    {
        return mGson.fromJson(json, distClass);
    }

    public <T> List<T> json2List(String json, Class<T> distClass)
    {
        JSONObject jsonObject = null;

        try
        {
            jsonObject = new JSONObject(json);
            if (jsonObject.has("data"))
            {
                // The array is read back as JSON text, parsed again with Gson, and each element is
                // mapped to distClass. An empty array gives an empty list; a missing "data" key or
                // unparsable input gives null; a non-array "data" value makes getAsJsonArray throw
                // to the caller.
                final String jsonStr = jsonObject.getString("data");
                final List<T> dataList = new ArrayList<T>();

                JsonParser parser = new JsonParser();
                JsonArray jArray = parser.parse(jsonStr).getAsJsonArray();

                for (JsonElement obj : jArray)
                {
                    final T tmpT =  mGson.fromJson(obj, distClass);
                    dataList.add(tmpT);
                }

                return dataList;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


        return null;
    }

}
