/*
 * Android service that keeps the IM session logged in while the app wants push messages. The
 * static start() and stop() set the process-wide mIsStoped flag and send connect or disconnect
 * intents. onStartCommand turns these intents into commands 1 (login) and 2 (logout). Commands go
 * through a queue and run one at a time: login() and logout() set mIsCommanding while their async
 * work runs, and each of their completion paths calls onCommandComplete(), which clears the flag
 * and drains the queue. Network changes and IM connection closes queue a logout followed by a
 * login, but only when the service has not been stopped, IM is logged out and the network is up.
 * If the service is destroyed without stop(), onDestroy() restarts it.
 */
package com.ixrorex.shouxiner.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.IErrorListener;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.ConfigInfo;
import com.ixrorex.shouxiner.im.ImClient;
import com.ixrorex.shouxiner.im.NotificationManager;
import com.ixrorex.shouxiner.model.LoginUser;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;
import java.util.Queue;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * xmpp推送服务
 */
public class XmppPushService extends Service {

    private static final String COMMAND_CONNECT = "com.ixrorex.shouxiner.service.PushService.connect";
    private static final String COMMAND_DISCONNECT = "com.ixrorex.shouxiner.service.PushService.disconnect";

    public static final String TAG = XmppPushService.class.getSimpleName();
    /**
     * Static and volatile, so it is shared by every instance and by the static helpers. It stays
     * true until start() is first called.
     */
    private static volatile boolean mIsStoped = true;
    AppService mAppService;
    ImClient mImService;

    public XmppPushService() {
        Log.i(TAG, ".cor");
    }

    // 开始服务
    public static synchronized void start(Context context) {
        // Cleared before the intent is sent, so a later resume() from onDestroy() knows a restart
        // is wanted.
        mIsStoped = false;

        Intent iXmpp = new Intent(context, XmppPushService.class);
        iXmpp.setAction(COMMAND_CONNECT);
        context.startService(iXmpp);
    }

    // 停止服务
    public static synchronized void stop(Context context) {
        mIsStoped = true;

        Intent iXmpp = new Intent(context, XmppPushService.class);
        iXmpp.setAction(COMMAND_DISCONNECT);
        // stopService() does not deliver the intent to onStartCommand, so the disconnect actually
        // happens through execCommand(2) in onDestroy().
        context.stopService(iXmpp);
    }

    // 恢复服务
    public static synchronized void resume(Context context) {
        // The service is restarted only when stop() did not ask for its end. A failure to start is
        // reported to crash reporting instead of being thrown.
        if (!mIsStoped) {
            Log.i(TAG, "服务可能意外终止，正在恢复...");
            try {
                start(context);
            } catch (Throwable t) {
                t.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException(t));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "PushService onCreate");
        mAppService = AppService.getInstance();
        mImService = new ImClient();
        // On IM connection closes, this listener queues a re-login when the conditions hold.
        mImService.addConnectionListener(mReConnectionListener); // 添加自动重新登陆IM监听
        mImService.setErrorListener(new IErrorListener() {
            @Override
            public void onError(Throwable ex) {
                Log.e(TAG, "IM error", ex);
            }
        });

        // 监听网络状态变化
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must be paired with the unregisterReceiver() call in onDestroy().
        registerReceiver(mNetworkStateReceiver, iFilter);

        NotificationManager.initialize(this); /*初始化通知助手*/
    }

    @Override
    public void onDestroy() {
        // Called first: it restarts the service only when mIsStoped is false, that is, when the
        // system ended the service without stop().
        XmppPushService.resume(this); // 保证服务不会意外终止
        Log.d(TAG, "PushService onDestroy");

        unregisterReceiver(mNetworkStateReceiver);

        // Queues a logout. If a command is still in progress, the logout waits behind it in the
        // queue.
        execCommand(2);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may recreate the service and pass a null intent, so a null
        // intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "PushService onStartCommand: action=" + action);

            if (COMMAND_CONNECT.equals(action)) {
                execCommand(1);
            } else if (COMMAND_DISCONNECT.equals(action)) {
                execCommand(2);
            }
        }

        return START_STICKY;
    }

    /**
     * True while an async login or logout has not reported back. While it is set, execCommand()
     * only queues new commands.
     */
    volatile boolean mIsCommanding = false;
    // 待执行的命令：1 登陆IM，2 注销IM
    Queue<Integer> mCommandQueue = new LinkedList<Integer>();

    /**
     * Does nothing when IM is already logged in, and then mIsCommanding stays false so the queue
     * moves on. Otherwise it first makes sure the HTTP session exists through auto-login, then
     * reads the server config and current user and logs in to IM. Every path, success or failure,
     * ends in onCommandComplete().
     */
    private synchronized void login() {
        if (!mImService.isLogined()) {
            mIsCommanding = true;
            Log.i(TAG, "正在登陆IM...");

            final Runnable loginRunnable = new Runnable() {
                @Override
                public void run() {
                    final ConfigInfo cfgInfo = mAppService.getInterfaceConfig();
                    final LoginUser currUser = mAppService.getCurrentUser();
                    // Without config or a current user there is nothing to log in with, so the
                    // command ends without any attempt.
                    if (cfgInfo == null || currUser == null) {
                        onCommandComplete();

                        return;
                    }
                    mImService.loginToServerAsync(cfgInfo.imServerIp, cfgInfo.imServerPort, cfgInfo.imServerDomain,currUser.jid, currUser.suid, new IAsyncCallback<Void>() {
                        @Override
                        public void onComplete(Void result) {

                            onCommandComplete();
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            onCommandComplete();
                        }
                    });
                }
            };

            if (!mAppService.isLogined()) {
                mAppService.autoLoginByLastUserAsync(true, new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        // A resultCode of 0 counts as a successful HTTP login, and any other code
                        // ends the command.
                        if (result.resultCode == 0) {
                            loginRunnable.run();
                        } else {
                            onCommandComplete();
                            Log.e(TAG, "登陆IM失败，原因：自动登陆到HTTP服务器失败，resultCode=" + result.resultCode);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        onCommandComplete();
                        super.onError(error);
                    }

                });
            } else {
                loginRunnable.run();
            }
        }
    }

    /**
     * Does nothing when IM is not logged in. The queue then moves straight on.
     */
    private synchronized void logout() {
        if (mImService.isLogined()) {
            mIsCommanding = true;
            Log.i(TAG, "正在注销IM...");
            mImService.logoutAsync(new IAsyncCallback<Void>() {
                @Override
                public void onComplete(Void result) {
                    onCommandComplete();
                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo error) {
                    onCommandComplete();
                }
            });
        }
    }

    /**
     * Example: with an empty queue and IM logged out, logout() does nothing and ends at once.
     * login() then starts and sets mIsCommanding, so any later commands queue behind it.
     */
    private void reLogin() {
        Log.i(TAG, "正在重新登陆IM...");
        execCommand(2);
        execCommand(1);
    }

    // 网络连接改变时会收到通知
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isConn = DeviceHelper.networkConnected();
                Log.i(TAG, "网络链接已改变：networkConnected=" + isConn);

                // A reconnect happens only when the service was not stopped, IM is logged out and
                // the network is back.
                if (!mIsStoped &&
                        !mImService.isLogined() && // 断开后才进行重连操作
                        isConn) {
                    reLogin();
                }
            }
        }
    };

    // 自动重新登陆
    ConnectionListener mReConnectionListener = new ConnectionListener() {
        @Override
        public void connected(final XMPPConnection connection) {
        }

        @Override
        public void authenticated(XMPPConnection connection) {
        }

        @Override
        public void connectionClosed() {
            // Same conditions as the network receiver. Because automatic reconnection is off in
            // the XMPP client, this is the path that recovers a dropped connection.
            if (!mIsStoped &&
                    !mImService.isLogined() && // 断开后才进行重连操作
                    DeviceHelper.networkConnected()) {
                reLogin();
            }
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            if (!mIsStoped &&
                    !mImService.isLogined() && // 断开后才进行重连操作
                    DeviceHelper.networkConnected()) {
                reLogin();
            }

        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    /**
     * A null argument only drains the queue. Values other than 1 or 2 are removed from the queue
     * and ignored.
     */
    private void execCommand(Integer commmand) {
        synchronized (mCommandQueue) {
            if (commmand != null) mCommandQueue.offer(commmand);
            Integer execCommand = null;

            // Queued commands run in order until one is in progress (one with nothing to do ends at once).
            while (!mIsCommanding && (execCommand = mCommandQueue.poll()) != null) {
                if (execCommand == 1) {
                    login();
                } else if (execCommand == 2) {
                    logout();
                }

            }
        }
    }

    /**
     * Can run on a callback thread. Clearing the flag under the queue lock and then draining lets
     * the next waiting command start; the nested lock is re-entrant.
     */
    private void onCommandComplete() {
        synchronized (mCommandQueue) {
            mIsCommanding = false;
            execCommand(null);
        }
    }
}
