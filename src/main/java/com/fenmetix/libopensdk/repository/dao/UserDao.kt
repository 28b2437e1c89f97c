/*
 * Stores logged-in accounts in one SQLite table through a single process-wide helper. init
 * replaces the helper only when the application context changes, and get throws until init has
 * run. insert upserts by openId, so a repeat login with the same account overwrites its row and
 * refreshes time. Every read returns users newest first and maps each row back to a User by column
 * position.
 */
package com.fenmetix.libopensdk.repository.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fenmetix.libopensdk.constant.UIPageType

/**
 * The stored accounts: one SQLite table. init() is called with the app context by every OpenSDK activity
 * (FullscreenActivity) before a UserViewModel is used.
 */
class UserDao private constructor(private val context: Context) : SQLiteOpenHelper(context, "opensdk_user.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // query reads columns by index in this order, 0 openId through 5 time, so reordering these
        // columns breaks that mapping.
        db.execSQL("CREATE TABLE user (openId TEXT PRIMARY KEY, userId TEXT, token TEXT, name TEXT, pageId TEXT, time INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insert(user: User) {
        val values = ContentValues()
        values.put("openId", user.openId)
        values.put("userId", user.userId)
        values.put("token", user.token)
        values.put("name", user.name)
        // The page is stored as the enum constant's name, so renaming a UIPageType constant makes
        // valueOf throw for rows saved earlier.
        values.put("pageId", user.pageId?.name)
        values.put("time", user.time)
        writableDatabase.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun delete(openId: String) {
        writableDatabase.delete("user", "openId = ?", arrayOf(openId))
    }

    fun queryFirstUser(): User? = query("SELECT * FROM user ORDER BY time DESC LIMIT 1").firstOrNull()

    fun queryAll(): List<User> = query("SELECT * FROM user ORDER BY time DESC")

    fun queryById(openId: String): User? = query("SELECT * FROM user WHERE openId = ?", openId).firstOrNull()

    private fun query(sql: String, vararg args: String): List<User> {
        val users = ArrayList<User>()
        readableDatabase.rawQuery(sql, args).use { c: Cursor ->
            while (c.moveToNext()) {
                // A null pageId column gives a null pageId, and use closes the cursor even if
                // valueOf throws.
                users.add(User(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4)?.let { UIPageType.valueOf(it) }, c.getLong(5)))
            }
        }
        return users
    }

    companion object {
        @Volatile
        private var instance: UserDao? = null

        @JvmStatic
        fun init(context: Context) {
            // A second activity calling init finds the same application context and keeps the
            // existing helper and its open database.
            if (instance?.context != context.applicationContext) {
                instance = UserDao(context.applicationContext)
            }
        }

        fun get(): UserDao = instance ?: throw IllegalStateException("UserDao.init was not called")
    }
}
