/*
 * Builds one Retrofit instance on the first buildApiServers call and shares it with every service
 * interface created after that. getRetrofit is synchronized, so two threads asking at the same
 * time cannot build two clients. The OkHttp client adds the token through an interceptor.
 * Responses go through the fastjson converter and the RxJava 2 call adapter, so service methods
 * can return RxJava types.
 */
package com.taldelor.component.net;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.util.AppContext;
import com.taldelor.util.NumberFormatUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 构建 Retrofit 接口：基础地址取自 manifest 的 meta-data "API_BASE_URL"（以 "/" 结尾），
 * 每个请求在有 token 时带上 "x-access-token" 头（与长连接一致）
 */
public abstract class AbsBuildAPI {

    public static final String META_API_BASE_URL = "API_BASE_URL";
    public static final String HEADER_TOKEN = "x-access-token";

    private static Retrofit retrofit;

    public static <T> T buildApiServers(Class<T> service) {
        return getRetrofit().create(service);
    }

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // The token is read per request, so a token saved after login is used at once.
                        String token = UserModule.INSTANCE.getToken();
                        // A null, empty or blank token leaves the request unchanged. header()
                        // replaces any token header the request already had instead of adding a
                        // second one.
                        if (token != null && !token.trim().isEmpty()) {
                            request = request.newBuilder().header(HEADER_TOKEN, token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(NumberFormatUtils.getMetaData(AppContext.getAppContext(), META_API_BASE_URL))
                    .client(client)
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
