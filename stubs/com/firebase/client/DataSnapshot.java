// Stand-in for the legacy Firebase client's DataSnapshot: a node's key and value in the in-memory
// database (see Firebase), children in key order.
package com.firebase.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {
    private final String mKey;
    final JsonElement mValue;

    DataSnapshot(String key, JsonElement value) {
        mKey = key;
        mValue = value;
    }

    JsonElement child(String key) {
        return mValue != null && mValue.isJsonObject() ? mValue.getAsJsonObject().get(key) : null;
    }

    public boolean exists() {
        return mValue != null;
    }

    public String getKey() {
        return mKey;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue != null && mValue.isJsonObject()) {
            // Keys sort as plain strings here, so "10" comes before "2"; Firebase sorts
            // integer-like keys numerically, ahead of the rest.
            for (String key : new TreeSet<>(mValue.getAsJsonObject().keySet())) {
                children.add(new DataSnapshot(key, child(key)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return new Gson().fromJson(mValue, type);
    }
}
