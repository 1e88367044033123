/*
 * Gson adapter for String fields. A JSON null reads as an empty string, a boolean as "true" or
 * "false", and a number as its literal text; writing passes the value through unchanged.
 */
package cn.com.dorvotro.logistics.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 字符串字段：null 读作 ""，数字和布尔值读作其文本
 */
public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            // The null token must be consumed before returning, or the reader stays on it.
            in.nextNull();
            return "";
        }
        if (token == JsonToken.BOOLEAN) {
            return Boolean.toString(in.nextBoolean());
        }
        // nextString also accepts numbers and returns their text as written, e.g. 12.50 gives
        // "12.50"; an object or array throws.
        return in.nextString();
    }
}
