package start.satisfaction.localcar.retrofit;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import start.satisfaction.localcar.Constants;

/**
 * Builds one Retrofit service over OkHttp, and each instance owns its own client. The base URL is
 * Constants.SERVER_URL unless the system property server_url points elsewhere.
 */
public class RetrofitHelper {

    private RestAdapter restAdapter;
    private API restService;
    private OkHttpClient okHttpClient = new OkHttpClient();

    public RetrofitHelper() {

        // Allows 15 s to connect and 30 s per read. Logging stays off, so URLs carrying phone and
        // token are not logged.
        okHttpClient.setConnectTimeout(Constants.API_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(Constants.API_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);

        restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("server_url", Constants.SERVER_URL))
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        restService = restAdapter.create(API.class);
    }

    public API getService() {
        return restService;
    }
}
