/*
 * Turns a service's JSON reply into a code, a description and an optional value built by a
 * ValueParser. Two reply shapes are read. One has a numeric "code" and an optional "data" object.
 * The other has a status "S", where "Ok" means code 0 with an optional "R" object, and any other
 * status means "R" holds the error code as a string.
 */
package com.xiaomi.xmsf.common;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceResult {
    public int mCode;
    public String mDescription;
    public Object mValue;

    public boolean isOk() {
        return this.mCode == 0;
    }

    /**
     * Shared parsers that keep no state.
     */
    public static final NullParser mNullParser = new NullParser();
    public static final JSONObjectParser mJSONObjectParser = new JSONObjectParser();

    public static WebServiceResult parseResult(JSONObject json, ValueParser valueParser)
            throws JSONException {
        WebServiceResult result = new WebServiceResult();
        if (json.has("code")) {
            result.mCode = json.getInt("code");
            result.mDescription = json.optString("description");
            // The parser gets the "data" object when it exists. Otherwise it runs with null data
            // only if it set needParseResultJson.
            if ((valueParser != null) && (json.has("data"))) {
                result.mValue = valueParser.parseValue(json, result.mCode,
                        json.getJSONObject("data"));
            } else if (valueParser != null && valueParser.needParseResultJson()) {
                result.mValue = valueParser.parseValue(json, result.mCode, null);
            }
        } else if (json.getString("S").equals("Ok")) {
            result.mCode = 0;
            result.mDescription = "";
            // In the "S" form the parser always runs, with null when "R" is absent, whatever its
            // needParseResultJson flag says.
            if ((valueParser != null) && (json.has("R"))) {
                result.mValue = valueParser.parseValue(json, result.mCode, json.getJSONObject("R"));
            } else if (valueParser != null) {
                result.mValue = valueParser.parseValue(json, result.mCode, null);
            }
        } else {
            // "R" must be a numeric string: {"S":"Err","R":"401"} gives code 401. A missing "S"
            // throws JSONException from getString.
            result.mCode = Integer.parseInt(json.getString("R"));
            result.mDescription = json.optString("Desc");
            result.mValue = null;
        }
        return result;
    }

    /**
     * needParseResultJson controls only the "code" form: whether the parser still runs when "data"
     * is missing.
     */
    public static abstract class ValueParser {
        private final boolean mNeedParseResultJson;

        public ValueParser(boolean needParseResultJson) {
            mNeedParseResultJson = needParseResultJson;
        }

        public final boolean needParseResultJson() {
            return mNeedParseResultJson;
        }

        public abstract Object parseValue(JSONObject resultJson, int code, JSONObject dataJson)
                throws JSONException;
    }

    public static class NullParser extends ValueParser {
        public NullParser() {
            super(false);
        }

        @Override
        public Void parseValue(JSONObject resultJson, int code, JSONObject dataJson)
                throws JSONException {
            return null;
        }
    }

    public static class JSONObjectParser extends ValueParser {
        public JSONObjectParser() {
            super(false);
        }

        @Override
        public JSONObject parseValue(JSONObject resultJson, int code, JSONObject dataJson)
                throws JSONException {
            // Returns the data object only for code 0. Any other code, or missing data, yields
            // null.
            return code == 0 ? dataJson : null;
        }
    }
}
