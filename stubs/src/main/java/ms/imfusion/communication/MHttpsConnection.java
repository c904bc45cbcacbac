// Stand-in for ms.imfusion.communication.MHttpsConnection (the maker's library): HTTPS connections with the platform's checks.
package ms.imfusion.communication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MHttpsConnection {

    /** An HTTPS connection with the default trust manager and host name check, following redirects. */
    public static HttpURLConnection getConnection(String url) throws IOException {
        return getConnection(url, true);
    }

    public static HttpURLConnection getConnection(String url, boolean followRedirects) throws IOException {
        URL target = new URL(url);
        if (!"https".equalsIgnoreCase(target.getProtocol()))
            throw new IOException("Not an https URL: " + target.getProtocol());
        HttpsURLConnection connection = (HttpsURLConnection) target.openConnection();
        connection.setInstanceFollowRedirects(followRedirects);
        return connection;
    }

    /** The platform's default X509 trust manager under another name: it checks every chain. */
    public static class MyTrustManager implements X509TrustManager {
        private final X509TrustManager platform;

        public MyTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                X509TrustManager found = null;
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
                if (found == null)
                    throw new IllegalStateException("No X509 trust manager");
                platform = found;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
}
