/*
 * Keeps a list of JSON person records mirrored into a private SharedPreferences string set, so the
 * records survive restarts. init must run first, because it opens the preferences and the editor
 * that every add and edit writes through. On first run it seeds five placeholder slots with ids -1
 * to -5; later runs rebuild the list from the stored strings. An add or edit with positive id n
 * fills the slot whose id is n or -n. getList returns the records sorted by absolute id, and
 * getJSONObjectById looks one up by exact id.
 */
package com.cynoria.myoface;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordHelper {
	
	/**
	 * Used only by init to open the "records" preferences.
	 */
	private Context mContext = null;
	private String LOG_TAG = "myoface";
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Stored JSON text of every record, kept in step with listJSON; each add or edit replaces it
	 * with a new HashSet copy before committing it.
	 */
	public Set<String> setString = new HashSet<String>();
	/**
	 * Parsed records in memory; getList sorts this list in place, so its order changes after that
	 * call.
	 */
	public List<JSONObject> listJSON = new ArrayList<JSONObject>();
	
	RecordHelper(Context cxt)
	{
		mContext = cxt;
	}
	
	public void init()
	{
		// Clears the list so that calling init again does not duplicate records.
		listJSON.clear();
		preferences = mContext.getSharedPreferences("records", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// A missing version key reads as 0, which marks the first run and triggers seeding.
		int rec_version = preferences.getInt("version", 0);
		if(rec_version==0)
		{
			for(int i=1;i<=5;i++)
			{
				try {
					JSONObject newjson = new JSONObject();
					// Seeds ids -1 to -5. A negative id marks an empty slot that a later edit with
					// the matching positive id fills.
					int recordid = 0 - i;
					newjson.put("id", recordid);
					listJSON.add(newjson);
					setString.add(newjson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			editor.putStringSet("stringset", setString);
			// Version 1 makes later runs take the load branch instead of seeding again.
			editor.putInt("version", 1);
			editor.commit();
		}
		else if(rec_version==1)
		{
			// A stored string that fails to parse is skipped, so the list can hold fewer records
			// than the stored set.
			setString = preferences.getStringSet("stringset", setString);
			Iterator<String> iter = setString.iterator();
			while(iter.hasNext())
			{
				try {
					String str = iter.next();
					JSONObject json = new JSONObject(str);
					listJSON.add(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Looks for the first record whose id is recordid or its negation and replaces it with a
	 * one-person record (count 1) stored under recordid. The matching stored string is then
	 * swapped and committed. Returns 1 when nothing matched and nothing changed, and 0 after a
	 * replacement. Example: recordid 3 matches placeholder -3, which becomes a record with id 3.
	 */
	int editRecord1(int recordid, int type, JSONObject person) {
		int i;
		for(i = 0; i < listJSON.size(); i++)
		{
			try {
				JSONObject json = listJSON.get(i);
				if(json.getInt("id") == recordid || json.getInt("id") == (0 - recordid))
				{
					JSONObject newjson = new JSONObject();
					newjson.put("id", recordid);
					newjson.put("type", type);
					newjson.put("personTagA", person);
					newjson.put("count", 1);
					
					listJSON.set(i, newjson);
					
					Iterator<String> iter = setString.iterator();
					while(iter.hasNext())
					{
						try {
							String str = iter.next();
							JSONObject jsonremove = new JSONObject(str);
							if(jsonremove.getInt("id") == recordid || jsonremove.getInt("id") == (0 - recordid))
							{
								iter.remove();
								// The iterator still walks the old set, so the break right after
								// this block is what stops it; only the first matching string is
								// replaced.
								setString = new HashSet<String>(setString);
								setString.add(newjson.toString());
								editor.putStringSet("stringset", setString);
								editor.commit();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// i equals the size only when the loop ran to its end without a match.
		if(i==listJSON.size())
			return 1;
		else
			return 0;
	}

	/**
	 * With recordid 0, appends a new one-person record. Otherwise it calls editRecord1 and appends
	 * only when no slot matched. ret is never changed, so the method always returns -1.
	 */
	int addRecord1(int recordid, int type, JSONObject person) {
		int ret = -1;
		if(recordid == 0)
		{
			try {
				JSONObject json = new JSONObject();
				// A new record takes type as its id, not recordid. Example: addRecord1(7, 2, p)
				// with no id 7 or -7 present appends a record with id 2 and type 2.
				json.put("id", type);
				json.put("type", type);
				json.put("personTagA", person);
				json.put("count", 1);
				listJSON.add(json);
				setString = new HashSet<String>(setString);
				setString.add(json.toString());
				editor.putStringSet("stringset", setString);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			int editret = editRecord1(recordid, type, person);
			if(editret == 1)
			{
				try {
					JSONObject json = new JSONObject();
					json.put("id", type);
					json.put("type", type);
					json.put("personTagA", person);
					json.put("count", 1);
					listJSON.add(json);
					setString = new HashSet<String>(setString);
					setString.add(json.toString());
					editor.putStringSet("stringset", setString);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same matching and return value as editRecord1, but the replacement holds two persons, under
	 * personTagA and personTagB, with count 2.
	 */
	int editRecord2(int recordid, int type, JSONObject person1, JSONObject person2) {
		int i;
		for(i = 0; i < listJSON.size(); i++)
		{
			try {
				JSONObject json = listJSON.get(i);
				if(json.getInt("id") == recordid || json.getInt("id") == (0 - recordid))
				{
					JSONObject newjson = new JSONObject();
					newjson.put("id", recordid);
					newjson.put("type", type);
					newjson.put("personTagA", person1);
					newjson.put("personTagB", person2);
					newjson.put("count", 2);
					
					listJSON.set(i, newjson);
					
					Iterator<String> iter = setString.iterator();
					while(iter.hasNext())
					{
						try {
							String str = iter.next();
							JSONObject jsonremove = new JSONObject(str);
							if(jsonremove.getInt("id") == recordid || jsonremove.getInt("id") == (0 - recordid))
							{
								iter.remove();
								setString = new HashSet<String>(setString);
								setString.add(newjson.toString());
								editor.putStringSet("stringset", setString);
								editor.commit();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(i==listJSON.size())
			return 1;
		else
			return 0;
	}

	/**
	 * Two-person form of addRecord1, with the same id rule and the same constant -1 result.
	 */
	int addRecord2(int recordid, int type, JSONObject person1, JSONObject person2) {
		int ret = -1;
		if(recordid == 0)
		{
			try {
				JSONObject json = new JSONObject();
				json.put("id", type);
				json.put("type", type);
				json.put("personTagA", person1);
				json.put("personTagB", person2);
				json.put("count", 2);
				listJSON.add(json);
				setString = new HashSet<String>(setString);
				setString.add(json.toString());
				editor.putStringSet("stringset", setString);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			int editret = editRecord2(recordid, type, person1, person2);
			if(editret == 1)
			{
				try {
					JSONObject json = new JSONObject();
					json.put("id", type);
					json.put("type", type);
					json.put("personTagA", person1);
					json.put("personTagB", person2);
					json.put("count", 2);
					listJSON.add(json);
					setString = new HashSet<String>(setString);
					setString.add(json.toString());
					editor.putStringSet("stringset", setString);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Orders records by absolute id, so placeholder -3 sorts at the position of 3. Equal absolute
	 * ids yield 0. An id that fails to read counts as 0.
	 */
	public class ComparatorUser implements Comparator{

	    @Override
	    public int compare(Object arg0, Object arg1) {
	    	JSONObject person0=(JSONObject)arg0;
	    	JSONObject person1=(JSONObject)arg1;
	    	int recordid0 = 0;
			int recordid1 = 0;
			try {
				recordid0 = person0.getInt("id");
				recordid1 = person1.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	// Negation removes the placeholder sign before comparing. For example, ids -2 and 5
	    	// compare as 2 and 5, so the result is -1.
	    	if(recordid0 < 0)
	    		recordid0 = 0 - recordid0;
	    	if(recordid1 < 0)
	    		recordid1 = 0 - recordid1;
	    	{
	    		if(recordid0<recordid1)
	    			return -1;
	    		else if(recordid0>recordid1)
	    			return 1;
	    		else
	    			return 0;
	    	}		
	    }
	    
	}

	/**
	 * Sorts the shared list in place and returns that same list object, so changes a caller makes
	 * to it alter this helper's state.
	 */
	public List<JSONObject> getList() 
	{
 		ComparatorUser comparator = new ComparatorUser();
		Collections.sort(listJSON, comparator);
		return listJSON;
	}
	
	/**
	 * Matches the id exactly, so placeholder -3 is not found by 3. When the loop finds no match,
	 * the empty object created below is discarded and null is returned.
	 */
	JSONObject getJSONObjectById(int id)
	{
		int i;
		JSONObject person = new JSONObject();
		for(i=0;i<listJSON.size();i++)
		{
			try {
				JSONObject json = listJSON.get(i);
				int recordid = json.getInt("id");
				if(recordid==id)
				{
					person = json;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(i==listJSON.size())
			person = null;
		return person;
	}
}
