package storage

import com.tencent.mmkv.MMKV

/** The app's key-value store, MMKV's default instance, under each name its callers use. */
object KvStore {
    fun defaultMmkv(): MMKV = MMKV.defaultMMKV()

    fun defaultStore() = defaultMmkv()

    fun mmkv() = defaultMmkv()
}
