/*
 * Holds string name-value pairs, filled by parse from the top-level entries of a JSON object. The
 * whole map is carried through a Parcel or an Externalizable stream. getValueByName also turns
 * "null" into empty text and unwraps JSON-shaped values that carry "t" or "v"/"u" fields.
 */
package com.fenmetec.corelibrary.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Externalizable,IParseable,Parcelable{
    /**
     * getNameValues hands out this same map, so changes made by callers show up here.
     */
    protected HashMap<String,String> mNameValues = new HashMap<String, String>();

    public final void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // Replaces the whole map with the one writeExternal wrote, so entries held before the read
        // are dropped.
        mNameValues = (HashMap<String, String>) in.readObject();
    }

    public final void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mNameValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mNameValues);
    }
    
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @SuppressWarnings("unchecked")
        @Override
        public Post createFromParcel(Parcel source) {
            Post post = new Post();
            post.mNameValues = source.readHashMap(HashMap.class.getClassLoader());
            return post;
        }

        @Override
        public Post[] newArray(int size) {
            return null;
        }
    };
    
    public HashMap<String,String> getNameValues(){
        return mNameValues;
    }
    
    public String getRawValueByName(String name) {
        String value = mNameValues.get(name);
        // A missing key yields "" rather than null.
        if (value == null) value = "";
        
        return value;
    }
    
    /**
     * Unlike getRawValueByName, returns "" for a missing, empty or literal "null" value, and
     * unwraps JSON-shaped text.
     */
    public String getValueByName(String name) {
        String value = mNameValues.get(name);
        if (TextUtils.isEmpty(value)) 
            return "";
        
        if (value.equals("null")) 
            value = "";
        
        //判断是否json形式，若是，解析
        if (value.length() >0 && value.charAt(0) == '{') {
            try {
                JSONObject json = new JSONObject(value);
                // Without a "u" key only "t" is used, and a missing, empty or "null" (any case)
                // "t" gives "".
                if (!json.has("u")) {
                    String strValue = json.optString("t");
                    value = "";
                    if (!TextUtils.isEmpty(strValue)) {
                        value = strValue;
                        if (value.toLowerCase().equals("null")) {
                            value = "";
                        }
                    }
                } else {
                    String v = json.optString("v");
                    value = "";
                    if (!TextUtils.isEmpty(v) && !v.toLowerCase().equals("null")) {
                        String u = json.optString("u");
                        if (!TextUtils.isEmpty(u) && !u.toLowerCase().equals("null")) {
                            value += u;
                        }
                        value = v + value;
                    } 
                }
            } catch (Exception e) {
                
            }
        }
        
        return value;
    }

    @Override
    public void parse(String jDataSource) {
        try {
            JSONObject jobj = new JSONObject(jDataSource);
            
            Iterator<String> it = jobj.keys();
            while(it.hasNext()){
                
                String sKey = it.next();
                // Non-string values are stored as their JSON text, which is how nested objects
                // reach getValueByName as text starting with '{'.
                String sValue = jobj.optString(sKey,null);
                
               if ((sKey != null)&&(sValue != null)){
                    // Entries merge into the existing map, and a key seen again overwrites its old
                    // value.
                    mNameValues.put(sKey, sValue);
                }

            }

        } catch (JSONException e) {
            // Malformed input fails in the JSONObject constructor before any put, so the map is
            // left as it was.
            e.printStackTrace();
        }
        
    }
}
