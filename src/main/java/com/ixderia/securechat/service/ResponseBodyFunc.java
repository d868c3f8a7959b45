/*
 * Stateless shared Func1 that casts its argument to an OkHttp ResponseBody and returns
 * UsersPhotoService.photoUrlFrom of it, mapping each body to one new value.
 */
package com.ixderia.securechat.service;

import okhttp3.ResponseBody;

import rx.functions.Func1;

final class ResponseBodyFunc implements Func1 {
    private static final ResponseBodyFunc INSTANCE = new ResponseBodyFunc();

    private ResponseBodyFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return UsersPhotoService.photoUrlFrom((ResponseBody) o);
    }
}
