/*
 * Checks that UserSession reports a signed-out user with key prefix 0 before sign-in, and user
 * 10001 signed in after the store is initialized again as on a restart.
 */
package com.flower.playlet

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import user.UserSession

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @Test
    fun nobodyIsSignedOutAndASignedInUserSurvivesARestart() {
        startBackend()
        assertEquals(false to "0", UserSession.isLoggedIn() to UserSession.keyPrefix())
        signIn()
        MMKV.initialize(RuntimeEnvironment.getApplication()) // a restart reloads the store from its file
        assertEquals(true to "10001", UserSession.isLoggedIn() to UserSession.keyPrefix())
    }
}
