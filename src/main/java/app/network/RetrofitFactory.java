/*
 * Builds a fresh Retrofit instance on each call, with its own OkHttpClient, timeouts, request
 * logging and Gson conversion. It points at the server URL saved in the app's preferences.
 */
package app.network;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class RetrofitFactory {

    public static Retrofit createRetrofit(Context context) {
        // Configure the logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only request and response lines with status and timing, no headers or bodies,
        // so the Cookie header is not written to the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Configure OkHttpClient
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Timeouts in seconds
        httpClient.connectTimeout(45, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.addInterceptor(loggingInterceptor);
        OkHttpClient client = httpClient.build();

        // Retrieve the base URL from SharedPreferences
        String baseUrl = context.getSharedPreferences("shared", Context.MODE_PRIVATE)
                .getString("url", "https://server.example:5110");

        // Build and return the Retrofit instance
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(client);
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }
}
