// Stand-in for the legacy Firebase client, which speaks only to Firebase's hosted database: an
// in-memory database, one tree per database URL, values converted with Gson (nulls not stored).
// Every write calls the listeners whose data it changed.
package com.firebase.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Firebase {
    private static final Map<String, JsonElement> DATABASES = new HashMap<>();
    private static final List<Firebase> LISTENING = new ArrayList<>();

    private final String mUrl;
    private final List<String> mPath;
    private Object mListener;

    public Firebase(String url) {
        this(url, new ArrayList<String>());
    }

    private Firebase(String url, List<String> path) {
        mUrl = url;
        mPath = path;
    }

    public Firebase child(String key) {
        List<String> path = new ArrayList<>(mPath);
        path.add(key);
        return new Firebase(mUrl, path);
    }

    public void setValue(Object value) {
        JsonElement before = DATABASES.get(mUrl);
        // Gson reads the value's fields; the legacy client converts through Jackson and bean
        // getters.
        JsonElement after = put(before, 0, new Gson().toJsonTree(value));
        DATABASES.put(mUrl, after);
        for (Firebase registered : new ArrayList<>(LISTENING)) {
            if (registered.mUrl.equals(mUrl)) {
                registered.changed(registered.at(before), registered.at(after));
            }
        }
    }

    public void addValueEventListener(ValueEventListener listener) {
        LISTENING.add(with(listener));
        addListenerForSingleValueEvent(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot(at(DATABASES.get(mUrl))));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Firebase registered = with(listener);
        LISTENING.add(registered);
        registered.changed(null, at(DATABASES.get(mUrl)));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    // Stops the listener given at this same path.
    private void remove(Object listener) {
        LISTENING.removeIf(registered -> registered.mListener == listener && registered.mUrl.equals(mUrl)
                && registered.mPath.equals(mPath));
    }

    private Firebase with(Object listener) {
        Firebase registered = new Firebase(mUrl, mPath);
        registered.mListener = listener;
        return registered;
    }

    // A copy of the tree with this path's value replaced; the tree before the write stays whole.
    private JsonElement put(JsonElement node, int depth, JsonElement value) {
        if (depth == mPath.size()) {
            return value.isJsonNull() ? null : value;
        }
        JsonObject copy = new JsonObject();
        if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        String key = mPath.get(depth);
        JsonElement child = put(copy.get(key), depth + 1, value);
        copy.remove(key);
        if (child != null) {
            copy.add(key, child);
        }
        return copy.size() == 0 ? null : copy;
    }

    private JsonElement at(JsonElement node) {
        for (String key : mPath) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node;
    }

    private DataSnapshot snapshot(JsonElement value) {
        return new DataSnapshot(mPath.isEmpty() ? null : mPath.get(mPath.size() - 1), value);
    }

    private void changed(JsonElement before, JsonElement after) {
        if (mListener instanceof ValueEventListener) {
            if (!Objects.equals(before, after)) {
                ((ValueEventListener) mListener).onDataChange(snapshot(after));
            }
            return;
        }
        ChildEventListener listener = (ChildEventListener) mListener;
        String previous = null;
        // Only added and changed children are reported: a removed child gets no onChildRemoved
        // call and onChildMoved never fires, unlike the legacy client.
        for (DataSnapshot child : snapshot(after).getChildren()) {
            JsonElement old = new DataSnapshot(null, before).child(child.getKey());
            if (old == null) {
                listener.onChildAdded(child, previous);
            } else if (!old.equals(child.mValue)) {
                listener.onChildChanged(child, previous);
            }
            previous = child.getKey();
        }
    }
}
