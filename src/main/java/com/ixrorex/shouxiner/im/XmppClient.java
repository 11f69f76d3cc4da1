/*
 * Wraps a Smack XMPP TCP connection for the IM layer. The constructor sets process-wide Smack
 * defaults, namely the reply timeout and a callback for unparsable stanzas. connect() builds a new
 * connection with automatic reconnection off, attaches the listeners and a ping manager, and then
 * opens the socket. login() uses that connection, so it must come after connect(). An internal
 * connection listener keeps mIsLogined in step with connection events for isLogined(), and errors
 * are passed to the registered error listener on the main thread.
 */
package com.ixrorex.shouxiner.im;

import android.util.Log;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.IErrorListener;

import java.io.IOException;

import javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * xmpp客户端封装
 */
public class XmppClient {
    protected boolean mIsLogined = false;
    XMPPTCPConnection mConn = null;
    IErrorListener mErrorListener;

    public XmppClient() {
        try {
            // The timeout is in milliseconds, so replies wait 10 seconds. Both settings are static
            // Smack defaults and so apply to every connection in the process.
            SmackConfiguration.setDefaultPacketReplyTimeout(10000);
            SmackConfiguration.setDefaultParsingExceptionCallback(new NotifyParsingExceptionCallback());
        }catch (ExceptionInInitializerError err) {
        }
    }

    public void setErrorListener(IErrorListener error) {
        this.mErrorListener = error;
    }

    protected void connect(String host, int port, String domain) throws SmackException, IOException, XMPPException {
        ConnectionConfiguration connCfg = new ConnectionConfiguration(host, port, domain);
        // Smack will not reconnect on its own, so recovery after a drop is left to whoever listens
        // for the close events.
        connCfg.setReconnectionAllowed(false);
        connCfg.setSendPresence(true);
        connCfg.setRosterLoadedAtLogin(false);
        // Stream compression is enabled for the connection, and the roster is not fetched during
        // login.
        connCfg.setCompressionEnabled(true);

        mConn = new XMPPTCPConnection(connCfg);

        // Only the listener held at connect time is attached. Setting one later does not reach an
        // existing connection.
        // The state listener goes first, so the re-login listener sees the connection as logged out.
        mConn.addConnectionListener(mConnectionStateListener); // 连接状态监听器
        if (mConnectionListener != null) {
            mConn.addConnectionListener(mConnectionListener); // 连接状态监听器
        }
        mConn.addPacketListener(new ShouxinerPacketListener(), null);

        // The interval is in seconds. As a default it applies to PingManagers created afterwards,
        // which is why it is set just before this connection's manager is obtained.
        PingManager.setDefaultPingInterval(25);
        // Obtaining the instance creates and registers the ping manager for mConn; the returned
        // reference is not needed.
        PingManager.getInstanceFor(mConn);

        mConn.connect();
    }

    protected void login(String userName, String password) throws SaslException, XMPPException, SmackException, IOException {
        // The device id is used as the XMPP resource, so each device logs in under its own
        // resource.
        mConn.login(userName, password, DeviceHelper.getDeviceId());
    }

    /**
     * The callback is posted to the main thread rather than run on the Smack thread. Nothing
     * happens when no listener is set.
     */
    protected void raiseErrorListener(final Throwable ex) {
        if (this.mErrorListener != null) {
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mErrorListener.onError(ex);
                }
            });
        }
    }

    ConnectionListener mConnectionListener;
    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        mConnectionListener = connectionListener;
    }

    ConnectionListener mConnectionStateListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            // Reads the real authentication state instead of assuming one, since a bare connect
            // happens before login.
            mIsLogined = connection.isAuthenticated();

            Log.i("Xmpp", "connected");
        }
        @Override
        public void authenticated(XMPPConnection connection) {
        }
        @Override
        public void connectionClosed() {
            mIsLogined = false;

            Log.i("Xmpp", "connectionClosed");
        }
        @Override
        public void connectionClosedOnError(Exception e) {
            mIsLogined = false;

            Log.i("Xmpp", "connectionClosedOnError: " + e.getMessage());
        }
        @Override
        public void reconnectingIn(int seconds) {
        }
        @Override
        public void reconnectionSuccessful() {
            mIsLogined = true;
        }
        @Override
        public void reconnectionFailed(Exception e) {
            mIsLogined = false;
        }
    };

    public boolean isConnected() {
        // Returns false before the first connect() because mConn is still null.
        return mConn != null && mConn.isConnected();
    }

    public boolean isLogined() {
        return this.mIsLogined;
    }

    class NotifyParsingExceptionCallback extends ParsingExceptionCallback {
        @Override

        public void handleUnparsablePacket(
                UnparsablePacket stanzaData) throws Exception {
            // Wraps the raw stanza text together with the parser's exception so the listener sees
            // both.
            ParsingException pe = new ParsingException(stanzaData.getContent(), stanzaData.getParsingException());
            raiseErrorListener(pe);
        }

    }
}
