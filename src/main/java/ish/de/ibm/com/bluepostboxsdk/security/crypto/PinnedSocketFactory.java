package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Delegating SSLSocketFactory that limits protocol offers to acceptable choices.
 */
public class PinnedSocketFactory extends SSLSocketFactory
{
    private static String[] ALLOWED_PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};
    private SSLSocketFactory delegate;

    /**
     * Initialize the context for the PinnedSocketFactory with the required trustmanager
     * @param trustedCerts trustmanager required to connect to the server
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    public PinnedSocketFactory(TrustManager[] trustedCerts) throws KeyManagementException, NoSuchAlgorithmException
    {
        //prepare TLS context with the given trust manager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustedCerts, null);

        //use delegation for other functionality
        delegate = context.getSocketFactory();
    }

    //restrict the enabled protocols to the allowed ones
    private Socket restrictProtocols(Socket s)
    {
        //check if it's the right type
        if ((s != null) && (s instanceof SSLSocket))
        {
            //get the allowed protocols for this instance
            String[] aProtocols = ((SSLSocket) s).getSupportedProtocols();
            Set<String> sProtocols;

            //if none, return empty set
            if (aProtocols != null)
            {
                sProtocols = new HashSet<>(Arrays.asList(aProtocols));
            }
            else
            {
                sProtocols = new HashSet<>();
            }

            //only allow ours
            List<String> acceptableProtocols = new ArrayList<>();
            for (String clientProtocol : ALLOWED_PROTOCOLS)
            {
                if (sProtocols.contains(clientProtocol))
                {
                    acceptableProtocols.add(clientProtocol);
                }
            }

            //set it per socket
            ((SSLSocket) s).setEnabledProtocols(acceptableProtocols.toArray(new String[acceptableProtocols.size()]));

        }

        return s;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        return restrictProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return restrictProtocols(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return restrictProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
    {
        return restrictProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return restrictProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return restrictProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
