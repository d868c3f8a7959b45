/*
 * Callback the refresh scheduler invokes once activity has gone quiet.
 */
package com.g.refresh;

public interface RefreshListener {
    void onIdle();
}
