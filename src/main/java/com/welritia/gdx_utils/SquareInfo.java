/*
 * Plain holder for one brick's save data, which Enemy.getDataToSave fills with its power code,
 * count and position, and which toString writes out as a JSON object.
 */
package com.welritia.gdx_utils;

import org.json.JSONObject;

public class SquareInfo {
	
	public int number = 0;
	public int identity = -300;
	public float x = 0f;
	public float y = 0f;

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			
			jsonObject.put("x", x);
			jsonObject.put("y", y);
			jsonObject.put("number", number);
			jsonObject.put("identity", identity);	
			
		} catch (Exception e) {
			logger.e("SquareInfo", "toString", e);
		}
		
		return jsonObject.toString();
	}
}
