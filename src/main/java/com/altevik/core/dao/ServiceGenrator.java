package com.altevik.core.dao;

import com.altevik.R;
import com.altevik.application.FBApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenrator {

    /**
     * Read when the class loads, so FBApplication's instance must already exist before first use.
     */
    public static final String BASE_URL = FBApplication.getInstance().getApplicationContext().getString(R.string.api_host);

    public static Retrofit.Builder builder = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create());

    /**
     * Built without the custom client. createService replaces it the first time it runs.
     */
    public static Retrofit retrofit = builder.build();

    public static HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

    public static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();


    /**
     * Retrofit is rebuilt only while logging is absent from the client, which is the first call.
     * Later calls reuse that Retrofit and add no interceptor.
     */
    public static <S> S createService(Class<S> serviceClass) {
        // 로깅 인터셉터가 없을 때만 추가하고 Retrofit 재생성
        if (!httpClient.interceptors().contains(logging)) {
            //http client interceptor 생성
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {

                    Request original = chain.request();
                    // Adds osType=a to each request, replacing any same-named header, and keeps the
                    // original method and body.
                    Request request = original.newBuilder()
                            .header("osType", "a") //필요시 헤더추가
                            .method(original.method(), original.body())
                            .build();

                    return chain.proceed(request);

                }
            });
            httpClient.addInterceptor(logging);
            builder.client(httpClient.build());
            retrofit = builder.build();
        }

        return retrofit.create(serviceClass);
    }
}
