// Stand-in for the legacy Firebase client's FirebaseError; the in-memory database (see Firebase)
// cancels no listener, so none is made.
package com.firebase.client;

public class FirebaseError {
}
