/*
 * Wraps one private SharedPreferences file, named after the app's package, for typed reads and
 * writes plus JSON storage of lists and objects. init must run before any other call, because the
 * sp getter reads the lateinit application and creates the preferences on first use. Lists are
 * stored as plain JSON and objects as Base64 of their JSON, so getList must read keys written by
 * saveList and getObject keys written by saveObject. All writes use apply, so they return before
 * the data reaches disk.
 */
package com.bralevex.library.util.storage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import com.squareup.moshi.Types
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.json.MoshiFactory

object SPUtil {
    private var sharedPreferences: SharedPreferences? = null

    private lateinit var application: Application

    /**
     * Created on first access and cached afterwards; before init this throws
     * UninitializedPropertyAccessException.
     */
    private val sp: SharedPreferences
        get() {// 懒汉式单例模式
            if (sharedPreferences == null) {
                sharedPreferences = application.getSharedPreferences(
                    application.packageName,
                    Context.MODE_PRIVATE
                )
            }
            return sharedPreferences!!
        }

    fun init(application: Application) {
        this.application = application
    }

    /**
     * Delete all data in SharePreference.
     */
    fun clear() {
        sp.edit().clear().apply()
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return sp.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int = 0): Int {
        return sp.getInt(key, defValue)
    }

    /**
     * Returns null both for a missing key and for JSON that fails to parse; the element type comes
     * from clazz because the stored JSON carries none.
     */
    fun <T> getList(key: String, clazz: Class<T>): List<T>? {
        val json = sp.getString(key, "")
        return if (json.isNullOrEmpty()) {
            null
        } else try {
            val adapterType = Types.newParameterizedType(
                List::class.java,
                clazz
            )
            val adapter = MoshiFactory.build().adapter<List<T>>(adapterType)
            adapter.fromJson(json)
        } catch (e: Exception) {
            LogUtil.e(e)
            null
        }
    }

    fun getLong(key: String, defValue: Long = 0L): Long {
        return sp.getLong(key, defValue)
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? {
        val json = sp.getString(key, "")
        // A missing key yields the default empty string and so null; otherwise the stored text is
        // Base64-decoded before parsing.
        return if (json == "") null else try {
            val decode = Base64.decode(json!!.toByteArray(), Base64.DEFAULT)
            val adapter = MoshiFactory.build().adapter<T>(clazz)
            adapter.fromJson(String(decode))
        } catch (e: Exception) {
            LogUtil.e(e)
            null
        }
    }

    fun getString(key: String): String? {
        return sp.getString(key, null)
    }

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * Always returns true, since apply queues the write without reporting failure.
     */
    fun putInt(key: String, value: Int): Boolean {
        sp.edit().putInt(key, value).apply()
        return true
    }

    fun putLong(key: String, value: Long): Boolean {
        sp.edit().putLong(key, value).apply()
        return true
    }

    fun putString(key: String, value: String): Boolean {
        sp.edit().putString(key, value).apply()
        return true
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    fun <T> saveList(key: String, list: List<T>?): Boolean {// 保存List，一般是把保存为String字符串
        return try {
            // A null or empty list removes the key, so getList afterwards returns null rather than
            // an empty list.
            if (list.isNullOrEmpty()) {
                sp.edit().remove(key).apply()
            } else {
                val json: String? = MoshiFactory.build().adapter(List::class.java).toJson(list)
                sp.edit().putString(key, json).apply()
            }
            true
        } catch (e: Exception) {
            LogUtil.e(e)
            false
        }
    }

    fun saveObject(key: String, `object`: Any): Boolean { // 保存一个object，一般要把它序列化成可读字符串保存
        return try {
            val string = MoshiFactory.build().adapter(`object`.javaClass).toJson(`object`)
            val base64 = Base64.encode(string.toByteArray(), Base64.DEFAULT)
            sp.edit().putString(key, String(base64)).apply()
            true
        } catch (e: Exception) {
            LogUtil.e(e)
            false
        }
    }
}
