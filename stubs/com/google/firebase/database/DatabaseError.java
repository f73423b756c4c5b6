// Stand-in for the Realtime Database's error (not served here); the in-memory database raises none.
package com.google.firebase.database;

public class DatabaseError {
}
