package com.mirodor.watchdogs2.api;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.api.interfaces.IConnectionListener;

import java.net.URISyntaxException;

/**
 * Opens the two socket.io connections to the server, the "profile" and "engine" namespaces, and
 * keeps them in App.sockets under those names; later calls reuse them.
 */
public class Connection
{
    private static String TAG = "WD2 / Connection";

    public static void initProfileSocket(final IConnectionListener _listener)
    {
        initSocket("profile", _listener);
    }

    public static void initEngineSocket(final IConnectionListener _listener)
    {
        initSocket("engine", _listener);
    }

    /**
     * The listener hears every later connect and disconnect of the socket, and hears at once that
     * it is connected when it already is. Callbacks run on the socket client's event thread.
     */
    private static synchronized void initSocket(final String name, final IConnectionListener _listener)
    {
        Socket socket = App.sockets.get(name);
        boolean isNew = socket == null;
        if (isNew)
        {
            String url = App.getAppContext().getString(R.string.server_url) + "/" + name;
            try {
                socket = IO.socket(url);
            } catch (URISyntaxException e) {
                throw new IllegalStateException("Bad server url " + url, e);
            }
            App.sockets.put(name, socket);
        }

        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), name + " connected");
                _listener.onSocketConnected();
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), name + " disconnected");
                _listener.onSocketDisconnected();
            }
        });

        if (isNew)
            socket.connect();
        else if (socket.connected())
            _listener.onSocketConnected();
    }
}
