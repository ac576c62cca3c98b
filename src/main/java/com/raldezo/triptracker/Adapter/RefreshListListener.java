/*
 * Callback that lets adapters ask their host to reload its trip list.
 */
package com.raldezo.triptracker.Adapter;

public interface RefreshListListener {
    void refreshList();
}
