/*
 * Wraps the socket factory of a newly built TLS SSLContext and limits every SSL socket it creates
 * to TLSv1.2. The constructor builds the delegate once; each createSocket overload forwards its
 * arguments to that delegate and passes the result through enableTls12, while the two cipher suite
 * queries forward unchanged. A returned socket that is not an SSLSocket comes back as it is.
 */
package pelravik;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory {

  public final SSLSocketFactory delegate;

  public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    super();
    final SSLContext sslContext = SSLContext.getInstance("TLS");
    // Null key managers, trust managers and random source make init fall back to the platform
    // defaults; the context must be initialized before getSocketFactory, which otherwise throws
    // IllegalStateException.
    sslContext.init(null, null, null);
    this.delegate = sslContext.getSocketFactory();
  }

  /**
   * Replaces the enabled protocol list with TLSv1.2 alone, so both older and newer versions are
   * turned off on that socket.
   */
  public static Socket enableTls12(final Socket sock) {
    if (sock instanceof SSLSocket) {
      ((SSLSocket) sock).setEnabledProtocols(new String[]{"TLSv1.2"});
    }
    return sock;
  }

  @Override
  public final String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public final String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public final Socket createSocket() throws IOException {
    return enableTls12(delegate.createSocket());
  }

  @Override
  public final Socket createSocket(final Socket s, final String host, final int port, final boolean sockAutoClose) throws IOException {
    return enableTls12(delegate.createSocket(s, host, port, sockAutoClose));
  }

  @Override
  public final Socket createSocket(final InetAddress host, final int port, final InetAddress localHost, final int localPort) throws IOException {
    return enableTls12(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public final Socket createSocket(final InetAddress host, final int port) throws IOException {
    return enableTls12(delegate.createSocket(host, port));
  }

  @Override
  public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
    return enableTls12(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public final Socket createSocket(final String host, final int port) throws IOException {
    return enableTls12(delegate.createSocket(host, port));
  }

}
