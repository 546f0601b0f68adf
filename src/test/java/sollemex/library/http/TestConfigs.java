package sollemex.library.http;

import org.robolectric.RuntimeEnvironment;

import sollemex.library.utils.AppContext;

import java.net.HttpURLConnection;
import java.util.Map;

/** The ServerConfig the library tests talk through: the app's when it registered one, else one for the stand-in server. */
public final class TestConfigs {
    public static final String BASE_URL = "http://www.server.example";
    /** The first lawyer of the stand-in server's seed. */
    public static final String SEED_LAWYER_ID = "10001";

    private TestConfigs() {
    }

    public static ServerConfig defaultConfig() {
        AppContext.init(RuntimeEnvironment.getApplication());
        if (ServerConfig.getDefault() == null) {
            ServerConfig.register("default", newConfig(BASE_URL));
        }
        return ServerConfig.getDefault();
    }

    /** A config of its own, not registered, so its handlers don't reach other tests. */
    public static ServerConfig newConfig(String baseUrl) {
        AppContext.init(RuntimeEnvironment.getApplication());
        return new ServerConfig(baseUrl) {
            @Override
            public void configure(HttpURLConnection connection) {
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
            }

            @Override
            public void addHeaders(Map<String, String> headers) {
            }
        };
    }
}
