// Stand-in for the Firebase sign-in service (not served here): one signed-in account, whose uid is the
// JVM system property "firebase.uid" (default "local-user"). Only the members the app calls.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        // Never null here; Firebase returns null when no one is signed in.
        return new FirebaseUser(System.getProperty("firebase.uid", "local-user"));
    }
}
