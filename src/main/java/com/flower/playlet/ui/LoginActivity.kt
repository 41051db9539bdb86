/*
 * Signs in on a tap through the backend's login call, stores the answer in UserSession and the app
 * repository, then closes.
 */
package com.flower.playlet.ui

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.flower.playlet.Api
import com.flower.playlet.MyApplication
import user.UserSession

/**
 * Stand-in for the sign-in service, which is not rebuilt: one button signs the backend's account in through
 * the app's client, keeps it in UserSession and closes.
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            text = "登录"
            setOnClickListener {
                // The activity is the client's owner, so done receives it as activity; each tap
                // sends another request.
                Api(this@LoginActivity).login { activity, userInfo ->
                    UserSession.setUserInfo(userInfo)
                    // Set here on the main thread, where Api runs done; LiveData.value may only be
                    // set there.
                    MyApplication.instance.repository.userInfo.value = userInfo
                    activity.finish()
                }
            }
        })
    }
}
