/*
 * Receives each state and message passed to EcgInstance.notifyEcgState.
 */
package com.solmeza.healthe100.imp;

/**
 * 测量状态的观察者。
 */
public interface EcgObserver {
	void onEcgStateChange(int state, String msg);
}
