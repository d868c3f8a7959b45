/*
 * Calls the exchange photo and status REST endpoints for one user. Each call first builds an OAuth
 * authorization header for the exact URL and HTTP method, then passes it to a service created for
 * the discovered base URL. The server address comes from an SRV lookup on the user's domain and is
 * cached. The Observables are deferred, so discovery and authorization run only at subscription,
 * and their exceptions arrive as onError.
 */
package com.ixderia.billing.exchange;

import android.util.Pair;

import com.ixderia.billing.AbstractBillingEntry;
import com.ixderia.billing.BillingDetails;
import com.ixderia.billing.endpoint.ServerAddress;
import com.ixderia.billing.discovery.Discovery;
import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.request.ExchangePhoto;
import com.ixderia.billing.rest.dto.request.ExchangeUpn;
import com.ixderia.billing.rest.dto.response.ExchangeResponse;
import com.ixderia.billing.rest.dto.response.ExchangeStatus;
import com.auth.oauth.OAuthClient;
import com.auth.oauth.OAuthException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

import rx.Observable;

public class ExchangeClient extends AbstractBillingEntry {
    private final BillingDetails config;
    final String upn;
    private final String password;
    private ServerAddress server;

    /**
     * Resolves the secure API address from the suffix extracted from upn on first use and keeps
     * it. Later calls reuse the stored value without another DNS query.
     */
    final ServerAddress getServer() {
        if (server == null) {
            server = Discovery.secureApiAddress(extractSuffix(upn));
        }
        return server;
    }

    /**
     * Builds a new OAuthClient on every call from the discovered protocol, host and port plus the
     * config's sku and token. It authorizes with the user's upn and password, then returns the
     * header computed for this method and URL.
     */
    final String request(String url, final String method) throws OAuthException, GeneralSecurityException, IOException, URISyntaxException {
        final ServerAddress address = getServer();
        final OAuthClient oauth = new OAuthClient(address.getProtocol(), address.getAddress(), String.valueOf(address.getPort()), config.getSku(), config.getToken());
        oauth.authorize(upn, password);
        return oauth.getAuthorizationHeader(method, url, null);
    }

    public ExchangeClient(final BillingDetails config, final String upn, final String password) {
        this.config = config;
        this.upn = upn;
        this.password = password;
    }

    /**
     * The header callable emits once, so zip pairs it with the first photo only and publishes that
     * one. An empty dto completes without publishing, although the header is still requested.
     */
    public Observable<ExchangeResponse> publishPhoto2(Observable<ExchangePhoto> dto) {
        return Observable
                .zip(
                        Observable.fromCallable(() -> request(getServer().getUrl() + "exchange/photo", "PUT")), dto,
                        (v1, v2) -> new Pair<>(v1, v2))
                .flatMap(v -> ApiServiceFactory
                        .createExchangeService(getServer().getUrl())
                        .publishPhoto(v.first, v.second));
    }

    /**
     * Posts a body listing only this upn and flattens the returned collection. Emits the first
     * entry whose upn matches, and completes empty if none does.
     */
    public Observable<ExchangeStatus> fetchStatus() {
        final ExchangeUpn dto = new ExchangeUpn().add(upn);
        return Observable
                .fromCallable(() -> request(getServer().getUrl() + "exchange/status", "POST"))
                .flatMap(v -> ApiServiceFactory
                        .createExchangeService(getServer().getUrl())
                        .status(v, dto))
                .flatMap(Observable::from)
                .filter(el -> upn.equals(el.upn))
                .take(1);
    }

    /**
     * Signs a DELETE for the photo URL ending in the upn, then passes the same upn to the service
     * call.
     */
    public Observable<ExchangeResponse> deletePhoto2() {
        return Observable
                .fromCallable(() -> request(getServer().getUrl() + "exchange/photo/" + upn, "DELETE"))
                .flatMap(v -> ApiServiceFactory.createExchangeService(getServer().getUrl()).deletePhoto(v, upn));
    }
}
