/*
 * Stand-in for the pay gateway server, run inside the JVM on this machine: https on 127.0.0.1:443
 * (cfg.paygate.example) and on 127.0.0.1:8998 (zf.paygate.example), with the key in javax.net.ssl.trustStore.
 * It decodes the Base64 "value" of a request and builds the answer from its fields: a signed order for
 * payType ali, a cashier URL for aliwap, a prepay order for wx, and an empty answer for a request it
 * cannot read or a price that is not above 0.
 */
package paygate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayGateway implements HttpHandler {

    public static synchronized void start() throws Exception {
        if (System.getProperty("paygate.started") != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // the JDK's TLS sets up its tables with the first engine, and fails to once Robolectric has put Conscrypt first
        ssl.createSSLEngine();
        for (int port : new int[] {443, 8998}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", new PayGateway());
            server.start();
        }
        System.setProperty("paygate.started", "true");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    static String answer(String query) {
        try {
            Map<String, String> fields = new HashMap<>();
            String body = new String(Base64.getDecoder().decode(
                    URLDecoder.decode(query.substring("value=".length()), "UTF-8")), StandardCharsets.UTF_8);
            for (String field : body.split("&")) {
                int eq = field.indexOf('=');
                fields.put(field.substring(0, eq), field.substring(eq + 1));
            }
            int price = Integer.parseInt(fields.get("payPrice"));
            String order = "app_id=" + fields.get("appid") + "&out_trade_no=" + fields.get("userdata")
                    + "&total_fee=" + price + "&subject=" + fields.get("paySubject");
            String sign = "&sign=" + Integer.toHexString(order.hashCode());
            if (price <= 0) {
                return "";
            } else if ("ali".equals(fields.get("payType"))) {
                return order + sign;
            } else if ("wx".equals(fields.get("payType"))) {
                return order + "&prepayid=wx" + fields.get("tradeId") + sign;
            } else if ("aliwap".equals(fields.get("payType"))) {
                return "https://zf.paygate.example:8998/cashier?total_fee=" + price
                        + "&out_trade_no=" + URLEncoder.encode(fields.get("userdata"), "UTF-8")
                        + "&return_url=" + URLEncoder.encode(fields.get("return_url"), "UTF-8")
                        + "&show_url=" + URLEncoder.encode(fields.get("show_url"), "UTF-8");
            }
        } catch (Exception e) {
        }
        return "";
    }
}
