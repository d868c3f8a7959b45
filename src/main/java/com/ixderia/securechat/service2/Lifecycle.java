/*
 * Contract for components that are started and later stopped.
 */
package com.ixderia.securechat.service2;

public interface Lifecycle {
	void start();
	void stop();
}
