/*
 * Holds the app-wide LiveData that MyApplication creates once and screens observe, plus a toast
 * helper that needs no Activity.
 */
package com.flower.playlet

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** App-wide state: true in showProgressDialog shows the progress dialog of the screen that observes it, false hides it. */
class AppViewModel : ViewModel() {
    val showProgressDialog = MutableLiveData<Boolean>()
}

/** The signed-in user as last loaded from the backend. */
class Repository {
    val userInfo = MutableLiveData<UserInfo>()
}

object Toaster {
    /**
     * Uses the application context, so no screen needs to be alive.
     */
    fun show(text: String) = Toast.makeText(MyApplication.instance, text, Toast.LENGTH_SHORT).show()
}
