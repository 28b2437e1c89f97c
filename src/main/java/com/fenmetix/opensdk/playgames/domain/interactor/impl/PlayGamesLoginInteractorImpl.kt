package com.fenmetix.opensdk.playgames.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.opensdk.domain.interactor.impl.OAuthLoginInteractor

/**
 * The token is the Play Games server auth code.
 */
class PlayGamesLoginInteractorImpl(executor: Executor, mainThread: MainThread, responseRepository: ResponseRepository) :
    OAuthLoginInteractor(executor, mainThread, responseRepository, UIPageType.PLAY_GAMES)
