/*
 * Supplies TLS sockets to Apache HttpClient's scheme registry from an SSLContext whose only trust
 * manager is EMMA509TrustManager. The context is built lazily on first use and cached per
 * instance. connectSocket binds, connects with the timeouts taken from HttpParams and checks the
 * host name. The layered createSocket wraps an existing socket and checks the host name the same
 * way.
 */
package io.emma.android.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EMMASSLSocketsFactory implements SocketFactory, LayeredSocketFactory {

    private SSLContext sslcontext = null;

    /**
     * Any failure from getInstance or init is rethrown as an IOException that carries only the
     * message.
     */
    private static SSLContext createSSLContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // makes JSSE pick its default.
            context.init(null, new TrustManager[]{new EMMA509TrustManager()}, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The lazy check is unsynchronized, so concurrent first calls may each build a context; the
     * last one assigned is kept.
     */
    private SSLContext getSSLContext() throws IOException {
        if (this.sslcontext == null) {
            this.sslcontext = createSSLContext();
        }
        return this.sslcontext;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        // Both values come from the connection params, and a value of 0 means no timeout for Java
        // sockets.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket, or the cast throws ClassCastException.
        SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());
        // The socket is bound only when a local address or port is given. For example, an address
        // with port -1 binds to port 0, so the system picks a free port.
        if((localAddress != null) || (localPort > 0)) {
            if(localPort < 0) localPort = 0;
            sslsock.bind(new InetSocketAddress(localAddress, localPort));
        }
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        try {
            // Checking the host name forces the handshake if needed. On a mismatch the socket is
            // closed before the exception is rethrown, so no open connection is returned.
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
        } catch (IOException e) {
            try { sslsock.close(); } catch (Exception ignored) { }
            throw e;
        }
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        // A host name mismatch throws here, and the exception goes to the caller.
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        return sslSocket;
    }

    /**
     * The exact class is compared, so all instances of this class are equal to each other and none
     * equals a subclass instance; hashCode stays consistent with this.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean makeComparision = (obj != null) && (obj.getClass().equals(EMMASSLSocketsFactory.class));

        return makeComparision;
    }

    @Override
    public int hashCode() {
        return EMMASSLSocketsFactory.class.hashCode();
    }
}
