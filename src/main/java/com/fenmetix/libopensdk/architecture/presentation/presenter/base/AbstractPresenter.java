/*
 * Base of the presenters; the constructor takes an executor and a main thread but keeps neither.
 */
package com.fenmetix.libopensdk.architecture.presentation.presenter.base;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;

public abstract class AbstractPresenter {
    public AbstractPresenter(Executor executor, MainThread mainThread) {
    }
}
