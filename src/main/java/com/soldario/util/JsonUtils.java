/*
 * Wraps Gson to turn JSON text into an object, a typed list or an untyped list. It also reads the
 * customer-service phone number from the data file written by FileUtil. The key constants name the
 * fields of that data file's top-level JSON object.
 */
package com.soldario.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json相关工具类
 */
public class JsonUtils {

    public static final String CASE_TYPES_KEY = "caseTypes";
    public static final String TRIAL_LEVEL_KEY = "trialLevel";
    public static final String SPE_PRO_TYPES_KEY = "speProTypes";
    public static final String DOMAINS_KEY = "domains";
    public static final String EDUCATION_DICT_KEY = "educationDict";
    public static final String YES_NO_DICT_KEY = "yesNoDict";
    public static final String TASK_TYPE_DICT_KEY = "taskTypeDict";
    public static final String PROVINCES_KEY = "provices";
    public static final String LAWYER_POST_DICT_KEY = "lawyerPostDict";
    public static final String TRADES_KEY = "trades";
    public static final String TASK_STATE_DICT_KEY = "taskStateDict";
    public static final String BANKS_KEY = "banks";
    public static final String MAJORS_KEY = "majors";
    public static final String CUS_SERVICE_PHONE_KEY = "cusServicePhone";

    public static <T> T parseObject(String json, Class<T> clz) {
        Gson gson = new Gson();
        // A new Gson instance is made on every call; a malformed string makes Gson throw
        // JsonSyntaxException.
        return gson.fromJson(json, clz);
    }

    public static final <T> ArrayList<T> parseList(String json, Class<T> clz){
        ArrayList<T> list = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        // The top-level value must be a JSON array. Otherwise getAsJsonArray throws
        // IllegalStateException.
        JsonArray jsonArray = parser.parse(json).getAsJsonArray();
        Gson gson = new Gson();
        for(JsonElement e : jsonArray){
            list.add(gson.fromJson(e, clz));
        }
        return list;
    }

    public static final <T> ArrayList<T> parseListAuto(String json) {
        ArrayList<T> list = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(json).getAsJsonArray();
        Gson gson = new Gson();
        new TypeToken<T>(){}.getType();
        // T is erased at run time and a plain Object has no type argument to read, so each element
        // is read as its own JSON kind: a map, a list, a string, a number (double) or a boolean.
        Class<?> elementClass = Object.class;

        for(JsonElement e : jsonArray){
            list.add((T) gson.fromJson(e, elementClass));
        }
        return list;
    }

    /**
     *  获取客服电话
     *
     * @return  客服电话
     */
    public static final String getCustomerServicePhone() {
        // readFile returns null when the file is missing. The JSONObject constructor then throws,
        // and the Exception branch turns that into "".
        String json = FileUtil.readFile(FileUtil.DATA_FILE_NAME);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString gives the field as text, and parseObject then runs that text through Gson
            // as a String.
            return parseObject(jsonObject.getString(CUS_SERVICE_PHONE_KEY), String.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
