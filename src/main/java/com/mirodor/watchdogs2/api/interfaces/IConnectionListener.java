/*
 * Two callbacks signalling that the socket connection opened or closed.
 */
package com.mirodor.watchdogs2.api.interfaces;

public interface IConnectionListener
{
    /* connection sockets */
    public void onSocketConnected();
    public void onSocketDisconnected();
}
