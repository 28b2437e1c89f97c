/*
 * Presenter for the user center page: set up with a callback method name, the user and the role,
 * it binds further sign-in types and handles each bind result.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.BindEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.dao.User

interface UserCenterPresenter {
    fun init(method: String, user: User?, roleInfo: GameRoleInfo?)

    fun bindAccount(callBackMethod: String, type: UIPageType, bindList: List<SignInInfo>)

    fun bindAccountResult(event: BindEvent)
}
