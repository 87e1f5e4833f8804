/*
 * Declares the asynchronous server calls for account tokens, sessions, binding, listing, login,
 * logout, switching, renewal and user info. Every method except listAccounts and refreshAccounts
 * takes a request object. Results come back through a Callback, which under its contract gets
 * either onSuccess with the typed response or onError with a code and message. Response types
 * differ from call to call, so an implementer must deliver exactly the generic type named in each
 * signature.
 */
package com.obrilor.sdk.internal;

import com.obrilor.sdk.internal.http.request.AccountRequest;
import com.obrilor.sdk.internal.http.request.LoginRequest;
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.request.PayRequest;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.internal.http.response.FunStateResponse;
import com.obrilor.sdk.internal.http.response.LoginListResponse;
import com.obrilor.sdk.internal.http.response.LoginResponse;
import com.obrilor.sdk.internal.http.response.PayQrResponse;

public interface RemoteApi {

    void getAccountToken(LoginRequest2 req, Callback<Common2Response> callback);

    void getAccountSession(LoginRequest req, Callback<Common2Response> callback);

    void getAccountInfo(PayRequest req, Callback<PayQrResponse> callback);

    void listAccounts(Callback<LoginResponse> callback);

    void bindAccount(AccountRequest req, Callback<LoginResponse> callback);

    void unbindAccount(LoginRequest2 req, Callback<Common2Response> callback);

    void updateAccountInfo(PayRequest req, Callback<PayQrResponse> callback);

    void refreshAccounts(Callback<LoginResponse> callback);

    void loginAccount(LoginRequest2 req, Callback<LoginListResponse> callback);

    void logoutAccount(AccountRequest req, Callback<LoginResponse> callback);

    void switchAccount(LoginRequest2 req, Callback<Common2Response> callback);

    void renewSession(LoginRequest2 req, Callback<LoginListResponse> callback);

    void getUserInfo(AccountRequest req, Callback<FunStateResponse> callback);

}
