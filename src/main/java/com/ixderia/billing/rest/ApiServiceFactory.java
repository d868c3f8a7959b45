/*
 * Builds Retrofit clients for the billing REST service interfaces. Each public factory method
 * calls createRetrofit, which calls buildRetrofit with debug set to false. buildRetrofit sets the
 * base URL, a Moshi JSON converter, an RxJava call adapter and an HTTP client from
 * HttpClientFactory. No state is kept between calls, so every factory call builds a new Retrofit
 * instance.
 */
package com.ixderia.billing.rest;

import android.support.annotation.NonNull;

import com.ixderia.billing.HttpClientFactory;
import com.ixderia.billing.rest.service.BillingService;
import com.ixderia.billing.rest.service.ClientEmailService;
import com.ixderia.billing.rest.service.EdalibService;
import com.ixderia.billing.rest.service.ExchangeService;
import com.ixderia.billing.rest.service.LoginService;
import com.ixderia.billing.rest.service.PasswordService;
import com.ixderia.billing.rest.service.SignupService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ApiServiceFactory
{

    /**
     * Every factory method follows the same pattern: build a Retrofit for baseUrl, then let
     * Retrofit create a proxy for the service interface.
     */
    @NonNull
    public static SignupService createSignupService(@NonNull final String baseUrl) {
        return createRetrofit(baseUrl).create(SignupService.class);
    }

    @NonNull
    public static LoginService createLoginService(@NonNull final String baseUrl) {
        return createRetrofit(baseUrl).create(LoginService.class);
    }

    @NonNull
    public static BillingService createBillingService(@NonNull final String baseUrl) {
        return createRetrofit(baseUrl).create(BillingService.class);
    }

    @NonNull
    public static ClientEmailService createClientEmailService(@NonNull final String baseUrl) {
        return createRetrofit(baseUrl).create(ClientEmailService.class);
    }

    @NonNull
    public static PasswordService createPasswordService(@NonNull final String baseUrl) {
        return createRetrofit(baseUrl).create(PasswordService.class);
    }

    @NonNull
    public static ExchangeService createExchangeService(@NonNull final String baseUrl) {
        return createRetrofit(baseUrl).create(ExchangeService.class);
    }

    /**
     * Always passes debug false, so every service made here gets the client that HttpClientFactory
     * returns for the non-debug case.
     */
    @NonNull
    private static Retrofit createRetrofit(final @NonNull String baseUrl)
    {
        return buildRetrofit(baseUrl, false);
    }

    @NonNull
    public static EdalibService createEdalibService(final @NonNull String baseUrl)
    {
        return createRetrofit(baseUrl).create(EdalibService.class);
    }


    /**
     * Retrofit's builder throws IllegalArgumentException when base_url is not a valid HTTP URL or
     * its path does not end in "/". This means a bad URL fails here, when the service is created,
     * and not on the first request.
     */
    @NonNull
    private static Retrofit buildRetrofit(@NonNull final String base_url, boolean debug)
    {
        return new Retrofit.Builder()
            .baseUrl(base_url)
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(HttpClientFactory.createClient(debug))
            .build();
    }

}
