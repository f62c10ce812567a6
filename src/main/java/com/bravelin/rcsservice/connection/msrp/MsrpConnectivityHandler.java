/*
 * Opens and manages one MSRP transport connection for a slot over an Android network. An active
 * connection takes two calls: initialiseActiveConnection creates and binds mDataSocket, then
 * makeActiveConnection gets a Network from the APN manager, binds the socket to it, connects and,
 * for TLS, runs the handshake. A passive connection also takes two calls:
 * initialisePassiveConnection binds a listening socket, then makePassiveConnection accepts a
 * single peer into mDataSocket. After either path, the stream getters, isClosed and
 * closeConnection all work on that shared socket. Local MSRP path URIs are built from an address
 * chosen by retrieveIPAddress, which also records in mIsIpV6 whether that address is IPv6.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.interfaces.connectivity.IApnEventCallback;
import com.bravelin.rcsservice.interfaces.connectivity.IApnManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Iterator;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Handles the interaction with Connectivity Manager to initiate messaging via
 * mobile networks. The network is requested and the path to send the MSRP
 * messages is also identified here.
 */
public class MsrpConnectivityHandler {
    /**
     * Tag used for debugging/tracing
     */
    private static final String TAG = "[CONN][MSRP]";

    private final Context mContext;
    /**
     * Written by retrieveIPAddress whenever it picks an address, and by setIsIpV6; retrievePathUri
     * reads it straight after its lookup to decide whether to bracket the host. It keeps its
     * previous value when no address is found.
     */
    private boolean mIsIpV6;

    /**
     * The socket used for connection
     */
    private Socket mDataSocket = null;

    /**
     * The server socket used for listening connection
     */
    private ServerSocket mMsrpConnectivityListenSocket = null;

    /**
     * Per-slot source of the APN type and the virtual IPv4/IPv6 addresses, which decide which
     * network is searched and which local address wins.
     */
    private final IRcsRegistration mRcsRegistration;

    final int mSlotId;

    MsrpConnectivityHandler(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        mRcsRegistration = IRcsRegistration.getInstance(context, slotId);
    }

    /**
     * Requests for an {@link Network} through the {@link IApnManager}
     * @return the network object retrieved, or {@code null}
     */
    synchronized Network retrieveNetwork() {
        // Runs on the caller's thread and can block for up to the APN manager's network request
        // timeout. Returns null when registering the callback fails, the wait is interrupted or no
        // network is reported.
        return registerRequest(mRcsRegistration.getApnType());
    }

    synchronized void releaseNetwork() {
        // Passes the same callback instance that registerRequest registered and getNetwork
        // queried, so the release refers to that request.
        IApnManager.getInstance(mContext, mSlotId).releaseRequest(mApnEventCallback);
    }

    /**
     * Each event only wakes the thread waiting in registerRequest and never hands the Network
     * over; the waiter reads it from getNetwork afterwards. Locking the outer instance is required
     * because notify may only be called by the owner of that monitor.
     */
    private final IApnEventCallback mApnEventCallback = new IApnEventCallback() {
        @Override
        public void onAvailable(Network network) {
            synchronized (MsrpConnectivityHandler.this) {
                SLogger.dbg(TAG, mSlotId, "Network available " + network);
                MsrpConnectivityHandler.this.notify();
            }
        }

        @Override
        public void onLost(Network network) {
            synchronized (MsrpConnectivityHandler.this) {
                SLogger.dbg(TAG, mSlotId, "Network lost " + network);
                MsrpConnectivityHandler.this.notify();
            }
        }

        @Override
        public void onUnavailable() {
            synchronized (MsrpConnectivityHandler.this) {
                SLogger.dbg(TAG, mSlotId, "Network unavailable");
                MsrpConnectivityHandler.this.notify();
            }
        }
    };

    /**
     * The monitor is held from registering the callback until wait releases it. A callback that
     * fires at once therefore blocks on its own synchronized block until this thread is waiting,
     * so its notify cannot be missed.
     */
    private Network registerRequest(final Integer networkApnId) {
        Network network;

        synchronized (this) {
            IApnManager apnManager = IApnManager.getInstance(mContext, mSlotId);
            try {
                apnManager.registerNetworkCallback(networkApnId, mApnEventCallback);
            } catch (IllegalStateException e) {
                SLogger.dbg(TAG, mSlotId, "register network callback failed", e);
                return null;
            }
            try {
                // Returns on any callback's notify or on timeout, and nothing tells these apart; a
                // timeout of 0 waits until some callback arrives. Either way the result is decided
                // by getNetwork below.
                wait(apnManager.getNetworkRequestTimeoutMillis());
            } catch (InterruptedException e) {
                SLogger.dbg(TAG, mSlotId, "Waiting for network request interrupted", e);
                return null;
            }

            // A null here covers a timeout, a lost network and an unavailable network alike.
            network = apnManager.getNetwork(mApnEventCallback);

            if (network != null) {
                printNetwork(network);
                return network;
            }

            SLogger.dbg(TAG, mSlotId, "Network is null");
        }

        return null;
    }

    /**
     * Diagnostic only: logs the network and each capability constant. A missing
     * ConnectivityManager or missing capabilities just ends the logging early.
     */
    private void printNetwork(Network network) {
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager == null) {
            SLogger.dbg(TAG, mSlotId, "connectivityManager is not ready");

            return;
        }

        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (networkCapabilities == null) {
            SLogger.dbg(TAG, mSlotId, "network = " + network + ", capabilities not available");
            return;
        }
        int capabilities[] = networkCapabilities.getCapabilities();

        SLogger.dbg(TAG, mSlotId, "network = " + network);
        for (int capability : capabilities) {
            SLogger.dbg(TAG, mSlotId, "capability = " + capability);
        }
    }

    private ConnectivityManager getConnectivityManager() {
        if (mContext == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready");
            return null;
        }
        return (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Determines the local IP address, preferring the virtual addresses of the
     * registration and otherwise using the network matching the APN type
     *
     * @return the local IP address, or {@code null}
     */

    String retrieveIPAddress() {
        ConnectivityManager connectivityManager  = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] allnetwork;
        Network network=null;
        LinkProperties linkProperties = null;
        String ipAddress = null;
        if (connectivityManager != null) {
            int apnType = mRcsRegistration.getApnType();
            allnetwork = connectivityManager.getAllNetworks();
            // IMS-type APNs (well-known IMS or EPC Wi-Fi) take the first network with the IMS
            // capability; every other APN type takes the first with INTERNET. Only that first
            // match's link properties are kept, and they are used only when no virtual address
            // exists.
            if (apnType == ApnInfo.TYPE_IMS_WELL_KNOWN || apnType == ApnInfo.TYPE_EPC_INTEGRATED_WIFI) {
                SLogger.dbg(TAG, mSlotId, "IMS APN is activated");
                for (int index = 0; index < allnetwork.length; index++) {
                    SLogger.dbg(TAG, mSlotId, "[retrieveIPAddress] Info : " + allnetwork[index].toString());
                    NetworkCapabilities netCap = connectivityManager.getNetworkCapabilities(allnetwork[index]);
                    if (netCap != null && netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_IMS)) {
                        network = allnetwork[index];
                        linkProperties = connectivityManager.getLinkProperties(network);
                        SLogger.dbg(TAG, mSlotId, "Network : " + network.toString() + " has IMS capability");
                        break;
                    }
                }
            } else {
                SLogger.dbg(TAG, mSlotId, "INTERNET APN is activated");
                for (int index = 0; index < allnetwork.length; index++) {
                    SLogger.dbg(TAG, mSlotId, "[retrieveIPAddress] Info : " + allnetwork[index].toString());
                    NetworkCapabilities netCap = connectivityManager.getNetworkCapabilities(allnetwork[index]);
                    if (netCap != null && netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        network = allnetwork[index];
                        linkProperties = connectivityManager.getLinkProperties(network);
                        SLogger.dbg(TAG, mSlotId, "Network : " + network.toString() + " has INTERNET capability");
                        break;
                    }
                }
            }

            String virtualIpv4Address = mRcsRegistration.getVirtualIpv4();
            String virtualIpv6Address = mRcsRegistration.getVirtualIpv6();

            SLogger.dbg(TAG, mSlotId, "Virtual addresses retrieved, ipv4: " + virtualIpv4Address + ", ipv6: " + virtualIpv6Address);
            // A virtual IPv4 address wins over a virtual IPv6 one, and both win over interface
            // addresses. These branches return before the final log line, even though the network
            // search above has already run.
            if (virtualIpv4Address != null) {
                ipAddress = virtualIpv4Address;
                mIsIpV6 = false;
                return ipAddress;
            } else if (virtualIpv6Address != null) {
                ipAddress = virtualIpv6Address;
                mIsIpV6 = true;
                return ipAddress;
            } else {
                if (linkProperties == null) {
                    return null;
                }

                // Addresses are checked in the link's own order, and the first IPv4 or IPv6 one
                // decides both the result and mIsIpV6. For example, the list [IPv6 A, IPv4 B]
                // yields A with mIsIpV6 true.
                Iterator<InetAddress> inetAddresses = linkProperties.getAddresses().iterator();

                while (inetAddresses.hasNext()) {
                    InetAddress address = inetAddresses.next();
                    // One address without a host string aborts the whole lookup with null, even if
                    // later addresses would be usable; mIsIpV6 then keeps its previous value.
                    if (address.getHostAddress() == null) {
                        SLogger.err(TAG, mSlotId, "HostAddress is null !!");

                        return null;
                    }

                    if (address instanceof Inet6Address) {
                        ipAddress = address.getHostAddress();
                        // Keeps only the part before the slash, so "2001:db8::1/64" becomes
                        // "2001:db8::1".
                        if (ipAddress.contains("/")) { // ipv6 address might have this symbol
                            ipAddress = ipAddress.substring(0, ipAddress.indexOf('/'));
                        }
                        mIsIpV6 = true;
                        break;
                    }
                    if (address instanceof Inet4Address) {
                        ipAddress = address.getHostAddress();
                        if (ipAddress.contains("/")) {
                            ipAddress = ipAddress.substring(ipAddress.indexOf('/'));
                        }
                        mIsIpV6 = false;
                        break;
                    }
                }
            }
        }

        // Reached only when no virtual address exists. ipAddress is null if ConnectivityManager
        // is missing or no address matched.
        SLogger.dbg(TAG, mSlotId, "getLocalIpAddress, IP address: " + ipAddress + ", APN type: " + mRcsRegistration.getApnType() + ", isIpV6: " + mIsIpV6);
        return ipAddress;
    }

    /**
     * Affects retrieveIpType until the next retrieveIPAddress finds an address and overwrites the
     * flag. retrievePathUri does not rely on it, because it recomputes the flag through its own
     * lookup.
     */
    void setIsIpV6(final boolean isIpV6) {
        mIsIpV6 = isIpV6;
    }


    /**
     * Retrieves whether the IP address is IPV6
     *
     * @return {@link #mIsIpV6}
     */
    boolean retrieveIpType() {
        return mIsIpV6;
    }

    String retrievePathUri(int port, String transport, String sessionId) {
        String pathUri = null;
        String retrievedIPAddress =  null;

        retrievedIPAddress = retrieveIPAddress();
        if (retrievedIPAddress != null) {
            if (mIsIpV6) {
                pathUri = "msrp://[" + retrievedIPAddress + "]:" + port + "/" + sessionId + ";" + transport;
            } else {
                pathUri = "msrp://" + retrievedIPAddress + ":" + port + "/" + sessionId + ";" + transport;
            }
        } else {
            SLogger.err(TAG, mSlotId, "Please check retrieveIPAddress");
        }
        return pathUri;
    }

    /**
     * Returns 0 once the listening socket is created and bound, and 3 on any failure. The socket
     * is stored in mMsrpConnectivityListenSocket for makePassiveConnection to accept on. On a bind
     * failure the unbound socket is still stored, so closeConnection can still close it.
     */
    int initialisePassiveConnection(final InetSocketAddress selfAddress, final boolean isSecure) {

        int result;
        try {
            if (isSecure) {
                final SSLServerSocketFactory sslServerSocketFactory = getDefaultSSLServerSocketFactory();
                mMsrpConnectivityListenSocket = sslServerSocketFactory.createServerSocket();
                // 2097152 bytes is 2 MiB. Both options are set before bind, where they can still
                // apply to the listener and the sockets it accepts. Reuse-address lets the port be
                // bound again while an earlier connection on it is still closing.
                mMsrpConnectivityListenSocket.setReceiveBufferSize(2097152);
                mMsrpConnectivityListenSocket.setReuseAddress(true);
                try {
                    mMsrpConnectivityListenSocket.bind(selfAddress);
                } catch (final IOException e) {
                    SLogger.err(TAG, mSlotId, "Error in binding selfAddress listener with IOException", e);
                    return 3;
                } catch (final IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, "Error in binding selfAddress listener with IllegalArgumentException", e);
                    return 3;
                }
                SLogger.dbg(TAG, mSlotId, "open, binding done for mSelfAddress for listener");
            } else {
                mMsrpConnectivityListenSocket = newServerSocket();
                mMsrpConnectivityListenSocket.setReceiveBufferSize(2097152);
                mMsrpConnectivityListenSocket.setReuseAddress(true);
                try {
                    mMsrpConnectivityListenSocket.bind(selfAddress);
                } catch (final IOException e) {
                    SLogger.err(TAG, mSlotId, "initialisePassiveConnection, Error in binding selfAddress listener with IOException", e);
                    return 3;
                } catch (final IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId,"initialisePassiveConnection, Error in binding selfAddress listener with IllegalArgumentException", e);
                    return 3;
                }
                SLogger.dbg(TAG, mSlotId, "open, binding done for selfAddress for listener");
            }
            // Bind errors are logged in the inner catches and yield 3, as do errors creating the
            // socket or setting its options.
            result = 0;
        } catch (final IOException e1) {
            e1.printStackTrace();
            result = 3;
        }

        return result;
    }

    /**
     * Package-private and non-final, so a subclass in this package can supply its own instance;
     * the same holds for newServerSocket, getDefaultSSLSocketFactory and newSocket.
     */
    SSLServerSocketFactory getDefaultSSLServerSocketFactory() throws IOException {
        return (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
    }

    ServerSocket newServerSocket() throws IOException {
        return new ServerSocket();
    }

    /**
     * Only creates the data socket and binds it to the local address; the connect happens later in
     * makeActiveConnection, which must receive the same isSecure value. Bind failures are logged
     * but leave the result at 0; only errors creating the socket or setting its options give 3.
     */
    int initialiseActiveConnection(final InetSocketAddress selfAddress, final boolean isSecure) {
        int result;
        try {
            if (isSecure) {
                mDataSocket = getDefaultSSLSocketFactory().createSocket();
                // The receive buffer and reuse-address are set before bind and connect, while they
                // can still take effect on the connection.
                mDataSocket.setReceiveBufferSize(2097152);
                mDataSocket.setReuseAddress(true);

                try {
                    mDataSocket.bind(selfAddress);
                } catch (IOException e) {
                    SLogger.err(TAG, mSlotId, "Error in binding selfAddress with IOException");
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, "Error in binding selfAddress with IllegalArgumentException");
                    e.printStackTrace();
                }
            } else {
                mDataSocket = newSocket();
                mDataSocket.setReceiveBufferSize(2097152);
                mDataSocket.setReuseAddress(true);

                try {
                    mDataSocket.bind(selfAddress);
                } catch (final IOException e) {
                    SLogger.err(TAG, mSlotId, "Error in binding selfAddress with IOException", e);
                } catch (final IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, "Error in binding selfAddress with IllegalArgumentException", e);
                }
            }
            SLogger.dbg(TAG, mSlotId, "open, binding done for mSelfAddress");
            result = 0;
        }
        catch (IOException e) {
            e.printStackTrace();
            result = 3;
        }

        return result;
    }

    SSLSocketFactory getDefaultSSLSocketFactory() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    Socket newSocket() {
        return new Socket();
    }

    /**
     * Replaces the socket used by the stream getters, isClosed, closeConnection and
     * makeActiveConnection, without closing the previous one.
     */
    void setDataSocket(Socket socket) {
        mDataSocket = socket;
    }

    /**
     * Closes the contain socket {@link #mDataSocket}
     */
    public void closeConnection() {
        // Closes the listener first and then the data socket. closeListenSocket skips a null
        // listener, but a data socket must already be set here.
        try {
            closeListenSocket();
            mDataSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeListenSocket() {
        if (mMsrpConnectivityListenSocket == null) {
            return;
        }
        try {
            mMsrpConnectivityListenSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a connection through {@link #mMsrpConnectivityListenSocket}
     *
     * @return {@code true} if a connection was accepted, otherwise {@code false}
     */
    boolean makePassiveConnection()
    {
        // accept blocks until one peer connects, and the listener is then closed, so each
        // initialisePassiveConnection yields at most one data connection. If accept fails, the
        // listener is closed and mDataSocket keeps its earlier value.
        SLogger.dbg(TAG, mSlotId, "establishConnection, Passive connection");
        try {
            mDataSocket = mMsrpConnectivityListenSocket.accept();
            mMsrpConnectivityListenSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            closeListenSocket();
            return false;
        }
        return true;
    }

    /**
     * Gets the {@link InputStream} associated with the socket
     *
     * @return the {@link InputStream} associated with the socket
     */

    InputStream getInputStream() {
        InputStream response = null;

        try {
            // Requires a data socket from initialiseActiveConnection, makePassiveConnection or
            // setDataSocket. An IOException, for instance on a closed or unconnected socket, is
            // logged and yields null.
            response = mDataSocket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Gets the {@link OutputStream} associated with the socket
     *
     * @return the {@link OutputStream} associated with the socket
     */

    public OutputStream getOutputStream() {
        OutputStream response = null;

        try {
            // Same precondition and null-on-IOException behaviour as getInputStream.
            response = mDataSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    public boolean isClosed() {
        // Requires a data socket to have been set, as the stream getters do.
        return mDataSocket.isClosed();
    }

    boolean makeActiveConnection(final InetAddress localAddress, final SocketAddress remoteAddress, boolean isSecure) {
        SLogger.dbg(TAG, mSlotId, "establishConnection, Active connection");
        // The network is requested only here, after initialiseActiveConnection has created and
        // bound mDataSocket. If no network is obtained, that socket stays unconnected.
        Network network = retrieveNetwork();

        if (network == null) {
            SLogger.dbg(TAG, mSlotId, "establishConnection, network not retrieved");
            return false;
        } else {

            try {
                // bindSocket makes the socket's traffic use this network and has to run before
                // connect, because an already connected socket cannot be bound to a network. A
                // timeout of 0 makes connect wait with no time limit.
                network.bindSocket(mDataSocket);
                mDataSocket.connect(remoteAddress, 0);
            } catch (IOException e) {
                SLogger.err(TAG, mSlotId, "Error occurred in socket connection", e);
                return false;
            } catch (IllegalArgumentException e) {
                SLogger.err(TAG, mSlotId, "Illegal argument passed in socket connection", e);
                return false;
            }

        }

        SLogger.dbg(TAG, mSlotId, "establishConnection, Socket connection established successfully");

        if (isSecure) {
            // We are dealing with TLS connections
            SLogger.dbg(TAG, mSlotId, "establishConnection, secure socket");
            // The cast holds only if initialiseActiveConnection was called with isSecure true, so
            // both calls need the same flag. An explicit handshake reports TLS failure here
            // instead of on the first write; it fails too when the peer's certificate does not
            // name the host connected to.
            final SSLSocket sslSocket = (SSLSocket) mDataSocket;
            final SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
            try {
                sslSocket.startHandshake();
            } catch (final IOException e) {
                SLogger.dbg(TAG, mSlotId, "establishConnection, secure socket handshake failure", e);
                return false;
            }
        }
        return true;
    }
}
