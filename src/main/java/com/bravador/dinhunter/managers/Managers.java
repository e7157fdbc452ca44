/*
 * What the managers reach through mManagers: the main activity, the UI and render threads, and the
 * other managers.
 */
package com.bravador.dinhunter.managers;

import com.bravador.dinhunter.DinHunterAndroid;

public interface Managers {

    DinHunterAndroid getMainActivity();

    void runOnUiThread(Runnable runnable);

    void queueOnRenderThread(Runnable runnable);

    <T extends ManagerBase> T getManager(Class<T> managerClass);
}
