package com.fenmetix.libopensdk.viewModel

import androidx.lifecycle.ViewModel
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * Stored accounts. Every read and write runs in order on one database thread, so a read sees the writes
 * asked for before it; writes are not tied to the view model's scope and finish after the page closes.
 */
class UserViewModel : ViewModel() {

    suspend fun queryFirstUser(): User? = withContext(db) { UserDao.get().queryFirstUser() }

    suspend fun queryAll(): List<User> = withContext(db) { UserDao.get().queryAll() }

    suspend fun queryById(openId: String): User? = withContext(db) { UserDao.get().queryById(openId) }

    fun insert(user: User) {
        GlobalScope.launch(db) { UserDao.get().insert(user) }
    }

    fun delete(openId: String) {
        GlobalScope.launch(db) { UserDao.get().delete(openId) }
    }

    companion object {
        private val db = Executors.newSingleThreadExecutor { Thread(it, "opensdk-db").apply { isDaemon = true } }.asCoroutineDispatcher()
    }
}
