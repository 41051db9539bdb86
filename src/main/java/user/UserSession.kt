/*
 * Stores the signed-in user as Gson JSON under one MMKV key and decodes it again on every call, so
 * each read sees the latest write. refresh replaces the stored user with the backend's copy.
 */
package user

import com.flower.playlet.Api
import com.flower.playlet.MyApplication
import com.flower.playlet.UserInfo
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/** The signed-in user, kept in the key-value store so that it survives a restart; a signed-out user when nobody signed in. */
object UserSession {
    private const val KEY = "user_info"

    /**
     * A missing key yields a default UserInfo, which CoreTest expects to be signed out with id 0.
     */
    fun currentUser(): UserInfo =
        MMKV.defaultMMKV().decodeString(KEY)?.let { Gson().fromJson(it, UserInfo::class.java) } ?: UserInfo()

    fun isLoggedIn() = currentUser().isLogin

    /** What per-user keys start with: the user's id. */
    fun keyPrefix() = currentUser().id.toString()

    fun setUserInfo(userInfo: UserInfo) {
        MMKV.defaultMMKV().encode(KEY, Gson().toJson(userInfo))
    }

    /** Reloads the user from the backend, e.g. the coin balance after a payment. */
    fun refresh() = Api(this).loadUserInfo { _, userInfo ->
        setUserInfo(userInfo)
        // The store is written before the repository's value is set, so currentUser() already
        // returns the new user when observers react.
        MyApplication.instance.repository.userInfo.value = userInfo
    }
}
