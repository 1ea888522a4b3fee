/*
 * Builds the future request body by hand: getFutureJSONString emits a JSON object with only uid
 * and baobaouid, so the URL_FUTURE constant never appears in the body.
 */
package com.bellarix.UI.server.bean.operation;

import com.google.gson.JsonObject;

//{"uid":809,"baobaouid":1}
public class SimpleJsonObject
{
	public long uid;
	public static final String URL_FUTURE = "mod=bbq&ac=future&cmdcode=107";
	public long baobaouid;
	public String getFutureJSONString(){
		JsonObject obj = new JsonObject();
		obj.addProperty("uid", uid);
		obj.addProperty("baobaouid", baobaouid);
		return obj.toString();
	}
}
