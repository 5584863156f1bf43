/*
 * Gson factory that strips a "data" envelope when reading any type. It first reads the JSON into a
 * tree; if the tree is an object whose "data" member is itself an object, only that member is
 * deserialized. For example, {"data":{"x":1}} is read as {"x":1}, while {"data":[...]} is read
 * whole. Writing is passed to the delegate unchanged.
 */
package pl.renrezo.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the adapter built here cannot call itself
        // again.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {

            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {

                JsonElement tree = elementAdapter.read(in);
                if (tree.isJsonObject()) {
                    JsonObject object = tree.getAsJsonObject();
                    if (object.has("data") && object.get("data").isJsonObject()) {
                        tree = object.get("data");
                    }
                }

                return delegate.fromJsonTree(tree);
            }
        }.nullSafe();
    }
}
