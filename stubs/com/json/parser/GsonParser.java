// Stand-in for the GsonParser JSON helper: hands the parsing on to Gson.
package com.json.parser;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonParser {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
