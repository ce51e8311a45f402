// Stand-in for Firebase Authentication (not served here): the signed-in user, of whom LogIn reads nothing.
package com.google.firebase.auth;

public class FirebaseUser {
}
