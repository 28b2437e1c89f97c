/*
 * Supplies the VK login interactor: all behaviour comes from OAuthLoginInteractor, which receives
 * this class's executor, main thread and response repository plus the VK page type.
 */
package com.fenmetix.opensdk.vk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.opensdk.domain.interactor.impl.OAuthLoginInteractor

class VKLoginInteractorImpl(executor: Executor, mainThread: MainThread, responseRepository: ResponseRepository) :
    OAuthLoginInteractor(executor, mainThread, responseRepository, UIPageType.VK)
