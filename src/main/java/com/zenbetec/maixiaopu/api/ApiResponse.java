/*
 * Carries one API call from sending to result. It builds a Volley request (form POST, GET with a
 * query string, or JSON POST) and registers itself as the tag. Its inner listeners record the
 * status code, body or error message and then signal the ApiListener with this object. The
 * receiver reads the code, des and obj fields through getters that parse the JSON body lazily. The
 * body can also be cached in PreferenceStore under the type number.
 */
package com.zenbetec.maixiaopu.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.util.FormatUtils;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.PreferenceStore;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse
{
	private ApiListener callback;
	private RequestQueue requestQueue;
	private String errorMessage = null;
	private String url;
	private int responseCode;
	private String responseBody = null;
	private Object tag;
	private Map<String, String> params;
	private JSONObject json;
	private int type;
	private boolean cacheResponse = false; //是否缓存结果
	private boolean showProgress = true;
	private boolean fromCache = false; //是否是从缓存返回
	/**
	 * Defaults to true, so every success also triggers onProgress unless it is switched off.
	 */
	public boolean notifyProgress = true;

	//是否触发onProgress消息

	public void setNotifyProgress(boolean notifyProgress) {
		this.notifyProgress = notifyProgress;
	}

	private static final String KEY_DES = "des";
	private static final String KEY_CODE = "code";

	public ApiResponse(){

	}

	public ApiResponse(int type){
		this();
		this.type = type;
	}

	//post form和jsonobject两种方式
	public void sendFormRequest(final ApiListener listener, RequestQueue requestQueue,String url,Map<String, String> params,boolean addToken,boolean addSource,int method){
		try
		{
			this.callback=listener;
			this.requestQueue = requestQueue;
			this.url=url;
			if (addToken){
				// The token read from preferences defaults to an empty string, so the key is
				// always present when addToken is true.
				params.put("token", (String)PreferenceStore.getValue("token", ""));
			}
			if(addSource){
				params.put("sourceType", String.valueOf(3));
				params.put("source", String.valueOf(3));
			}
			this.params=params;
			tag = this;
			Log.e("volley","volley request url:"+this.url);
			Log.e("volley","volley requst:"+this.params.keySet().toString());
			LogUtil.logMap(this.params);
			// Any method other than POST is sent as a GET, with the parameters moved into the URL.
			if (method == Request.Method.POST){
				FormRequest request = new FormRequest(this.url, this.params,new SuccessListener(),new ErrorListener());
				requestQueue.add(request).setRetryPolicy(request.getRetryPolicy());
			}
			else {
				String getParam = FormatUtils.toQueryString(params);
				// The query is appended after '?' only when FormatUtils produces one. The stored
				// url is updated so getUrl returns the full address, while the log line below
				// prints the original argument.
				if (!TextUtils.isEmpty(getParam)){
					this.url += "?" + getParam;
				}
				Log.e("volley","volley request url:"+url);
				Log.e("volley","volley requst:"+params.keySet().toString());
				JsonObjectRequest request = new JsonObjectRequest(this.url,new SuccessListener(),new ErrorListener());
				requestQueue.add(request).setRetryPolicy(request.getRetryPolicy());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();;
		}
	}

	public void sendJsonRequest(final ApiListener listener,RequestQueue requestQueue, String url, JSONObject body,int method){
		this.callback=listener;
		this.requestQueue = requestQueue;
		this.url=url;
		// The token is added only for a logged-in user. With org.json, putting a null value
		// removes the key, so a missing token leaves no token field. body must be non-null,
		// because its names are logged below.
		if (AppApplication.getInstance().isLogIn()) {
			try {
				Object token = PreferenceStore.getValue("token", null);
				body.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		tag = this;
		Log.d("ApiTrace","volley request url:"+url);
		Log.d("ApiTrace","volley requst:"+body.names());
		JsonPostRequest request = new JsonPostRequest(Request.Method.POST, this.url, body,
				new SuccessListener(), new ErrorListener());
		requestQueue.add(request).setRetryPolicy(request.getRetryPolicy());
	}

	/**
	 * Volley calls this only for a reply that parsed, so the code is set to 200 whatever the
	 * actual status was. onResponse always runs before onProgress. The cache write happens after
	 * both, keyed by the type as text; for example, type 5 is stored under "5".
	 */
	private class SuccessListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject jsonObject) {
			Log.i("ApiTrace", "volley url:" + url);
			Log.i("ApiTrace", "volley response:" + jsonObject.toString());
			responseCode=200;
			responseBody = jsonObject.toString();
			callback.onResponse(tag);

			if (notifyProgress) {
				callback.onProgress(tag);
			}

			if (cacheResponse){
				PreferenceStore.putValue(""+getType(), responseBody);
			}
		}
	}

	/**
	 * The status code is updated only when Volley has a network response. After a timeout it keeps
	 * its earlier value, 0 for a new object, which CallbackHandler treats as a network error.
	 */
	private class ErrorListener implements Response.ErrorListener{
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			Log.d("ApiTrace", "volley error String:" + volleyError.toString());
			Log.d("ApiTrace", "volley error:" + volleyError.getMessage());
			errorMessage=volleyError.getMessage();
			if(volleyError.networkResponse!=null){
				responseCode=volleyError.networkResponse.statusCode;
			}
			callback.onError(tag);
		}
	}

	public String getDesc(){
		// Returns "" when the body is empty or not a JSON object, and also when the des field is
		// absent.
		String des = parseJson()==null?"":parseJson().optString(KEY_DES);
		if("".equals(des))
			des=parseJson()==null?"":parseJson().optString(KEY_DES);
		return des;
	}
	public String getCodeText(){
		String code = parseJson()==null?"":parseJson().optString(KEY_CODE);
		if("".equals(code))
			code=parseJson()==null?"":parseJson().optString(KEY_CODE);
		return code;
	}
	/**
	 * Returns -1 when there is no parsable body. optInt gives 0 when the code field is missing or
	 * not numeric.
	 */
	public int getCode(){
		return parseJson()==null?-1:parseJson().optInt(KEY_CODE);
	}
	public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The body is parsed once and the result cached. An empty or invalid body leaves json null, so
	 * parsing is tried again on every call.
	 */
	private JSONObject parseJson(){
		if(json==null){
			String jsonStr = getResponseBody();
			try
			{
				if(!TextUtils.isEmpty(jsonStr)){
					LogUtil.i(jsonStr);
					json=new JSONObject(jsonStr);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return json;
	}

	public JSONObject getDataObject(){
		return parseJson()==null?null:parseJson().optJSONObject("obj");
	}

	public JSONArray getDataArray(){
		return parseJson()==null?null:parseJson().optJSONArray("obj");
	}

	public String getDataString(){
		JSONObject obj = getDataObject();
		return obj==null?null:obj.toString();
	}
	/**
	 * An empty array gives null rather than "[]".
	 */
	public String getDataArrayString(){
		JSONArray array = parseJson()==null?null:parseJson().optJSONArray("obj");
		return array==null||array.length()==0?null:array.toString();
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	/**
	 * Never returns null: a missing body reads as an empty string.
	 */
	public String getResponseBody()
	{
		return responseBody == null ? "" : responseBody;
	}

	public boolean isCacheResponse() {
		return cacheResponse;
	}

	public void setCacheResponse(boolean cacheResponse) {
		this.cacheResponse = cacheResponse;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

}
