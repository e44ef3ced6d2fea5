package tool;

import com.json.parser.GsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON数据转换Json工具类
 * 
 */
public class JsonHelper {
	public final static <T> ArrayList<T> getList(Object obj,Type type,String objectName){
		return parseList(obj, type, objectName);
	}
	
	/**
	 * Returns null when the input is null, is neither a JSONObject nor a String, cannot be parsed,
	 * or lacks the key. Returns an empty list when the key's value is the text "null" or the
	 * parser yields null.
	 */
	public final static <T> ArrayList<T> parseList(Object object,Type type,String objectName){
		ArrayList<T> list = null;
		if(object == null)
			return null;
		JSONObject data=null;
		if(object instanceof JSONObject)
			data = (JSONObject) object;
		else if(object instanceof String)
		{
			try {
				data = new JSONObject(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
				
		try {
			if(data==null)
			{}
			else if(data.equals("")){}
			else{
			// getString throws JSONException when the key is missing. That exception is caught
			// below and leaves the list null.
			String strTypes = data.getString(objectName);
			GsonParser gsonParser=new GsonParser();
			if(!"null".equals(strTypes))
				list=gsonParser.fromJson(strTypes,type);
			if(list==null)
				list = new ArrayList<T>();				
		}} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public final static  <T> T getObject(Object object,Type type,String objectName){
		if(object == null)
			return null;
		JSONObject data=null;
		if(object instanceof JSONObject)
			data = (JSONObject) object;
		else if(object instanceof String)
		{
			try {
				data = new JSONObject(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

			try {
				if(data==null)
				{}
				else if(data.equals("")){}
				else{
				// getJSONObject throws when the key is missing or its value is not an object. In
				// that case null is returned.
				String child=String.valueOf(data.getJSONObject(objectName));
				GsonParser gsonParser=new GsonParser();
				if(!"null".equals(child))
					return gsonParser.fromJson(child,type);
			        }
					} catch (JSONException e) {
				e.printStackTrace();
				}
		return null;
	}
}
