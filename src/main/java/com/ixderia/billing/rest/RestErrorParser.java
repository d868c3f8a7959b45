/*
 * Turns a failure from an RxJava Retrofit call into an ApiError by reading the HTTP error body as
 * JSON with Gson. getErrorMessage builds on toApiError to pick either the server's message or a
 * fallback.
 */
package com.ixderia.billing.rest;

import com.ixderia.billing.rest.dto.response.ApiError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import java8.util.Optional;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

public class RestErrorParser {

    /**
     * Malformed JSON gives null instead of an exception; Gson also returns null for null or empty
     * input.
     */
    static ApiError parseApiError(String jsonError) {
        try {
            return new Gson().fromJson(jsonError, ApiError.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Example: an HttpException with status 404 and body {"message":"x"} gives message "x" and
     * responseCode 404. A null or non-HTTP throwable gives an empty ApiError with responseCode
     * 400.
     */
    public static ApiError toApiError(Throwable t) {

        final Optional<Response> respOpt = Optional.ofNullable(t)
                .filter(o -> o instanceof HttpException)
                .map(o -> (HttpException) o)
                .map(HttpException::response);
        final int errorCode = respOpt.map(Response::code).orElse(400);          // default to 400
        // If the body cannot be read or parsed, the null result empties the Optional, and the
        // fresh ApiError is used.
        final ApiError error = respOpt.map(RestErrorParser::readErrorBody)
                .map(RestErrorParser::parseApiError)
                .orElse(new ApiError());
        // The HTTP status always overrides any responseCode field in the body.
        error.responseCode = errorCode;

        return error;
    }

    public static String getErrorMessage(Throwable t, String defaultErrorMessage) {
        final ApiError error = toApiError(t);
        return error.hasErrorMessage() ? error.message : defaultErrorMessage;
    }

    /**
     * Returns null when reading fails, which toApiError treats as "no body".
     */
    private static String readErrorBody(Response response) {
        String textError = null;
        try {
            byte[] bytes = response.errorBody().bytes();
            textError = new String(bytes, "UTF-8");
        } catch (IOException ignore) { }
        return textError;
    }

}
