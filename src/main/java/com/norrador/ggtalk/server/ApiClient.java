/*
 * Keeps one lazily built Retrofit client for each of the three hosts, each reading its base URL
 * from BuildConfig and converting bodies with Gson. Each getter builds its own client on the first
 * call and returns that same instance on every later call.
 */
package com.norrador.ggtalk.server;

import com.norrador.ggtalk.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the three API hosts: main, contacts (address book) and lottery. Each is
 * built once; callers create their ApiCall from it.
 */
public class ApiClient {

    private static Retrofit client;
    private static Retrofit clientForContact;
    private static Retrofit clientForLottery;

    /**
     * Static synchronized methods lock the class, so two threads arriving first at once still
     * build only one client. All three getters share that one lock.
     */
    public static synchronized Retrofit getClient() {
        if (client == null) {
            client = build(BuildConfig.BaseUrl);
        }
        return client;
    }

    public static synchronized Retrofit getClientForContact() {
        if (clientForContact == null) {
            clientForContact = build(BuildConfig.BaseUrlContact);
        }
        return clientForContact;
    }

    public static synchronized Retrofit getClientForLottery() {
        if (clientForLottery == null) {
            clientForLottery = build(BuildConfig.BaseUrlLottery);
        }
        return clientForLottery;
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
