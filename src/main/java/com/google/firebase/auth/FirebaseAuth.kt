// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served by the
// registry), with only the members the app calls. Nothing leaves the machine: a Google ID token signs
// in a user whose uid is made from it; a credential without one is refused.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.idToken
        // A null or empty token fails the task with IllegalArgumentException, and no user is made.
        if (token.isNullOrEmpty()) {
            return Tasks.forException(IllegalArgumentException("The credential holds no ID token"))
        }
        // The uid comes from the token's hashCode, so the same token always gives the same uid,
        // for example "google:" followed by hex digits; two tokens may share one uid.
        return Tasks.forResult(AuthResult(FirebaseUser("google:" + Integer.toHexString(token.hashCode()))))
    }

    /** No listener can be added to the stand-in, so there is none to remove. */
    fun removeAuthStateListener(listener: AuthStateListener) {
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthCredential internal constructor(val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}

class AuthResult(val user: FirebaseUser?)

class FirebaseUser(val uid: String)
