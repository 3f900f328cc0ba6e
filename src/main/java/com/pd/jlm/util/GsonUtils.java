/*
 * Keeps one Gson instance behind a lazily created singleton, used to serialize objects and parse
 * server responses. The status checks and list extraction first read the response with org.json.
 * json2List then parses the "data" array and converts it to objects with Gson one element at a
 * time.
 */
package com.pd.jlm.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pd.jlm.protocol.Protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson工具类
 * 
 */
public class GsonUtils
{
	private Gson				mGson;
	private static GsonUtils	instance;

	private GsonUtils()
	{
		mGson = new Gson();
	}

	public static GsonUtils getInstance()
	{
		// Created on first call; no lock is taken.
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

	public boolean hasStatus(String object) {
		try {
			JSONObject ob = new JSONObject(object);
			if(ob.has("status"))
				return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean judgeProtocolOk(String object)
	{
		try
		{
			JSONObject ob = new JSONObject(object);
			if (ob.has("status"))
			{
				// True only when "status" equals Protocol.PROTOCOL_OK; a missing status or
				// malformed JSON gives false.
				if (ob.getString("status").equals(Protocol.PROTOCOL_OK))
				{
					return true;
				}
				else
					return false;
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			
		}
		return false;
	}

	public <T> T json2Entity(String object, Class<T> type)
	{
		return mGson.fromJson(object, type);
	}

	public <T> List<T> json2List(String object, Class<T> type)
	{
		try
		{
			JSONObject ob = new JSONObject(object);
			if(ob.has("data")){
			// "data" is read as text and parsed again by JsonParser; a non-array value makes
			// getAsJsonArray throw an exception that is not caught here.
			String s = ob.getString("data");
			List<T> lst = new ArrayList<T>();
			JsonArray array = new JsonParser().parse(s).getAsJsonArray();
			for (final JsonElement elem : array)
			{
				lst.add(mGson.fromJson(elem, type));
			}
				return lst;
			}
				
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			
		}
		// Returns null, not an empty list, when "data" is missing or the JSON cannot be parsed.
		return null;
	}

}
