package com.MinoMex;

import android.content.Context;

import com.MinoMex.http2.RequestTokenInterceptor2;
import com.tornelio.plugin.questionSuper.util.HawkUtil;

/**
 * Httpbuild's interceptor: the same headers as RequestTokenInterceptor2, with the first server's
 * token.
 */
public class RequestTokenInterceptor extends RequestTokenInterceptor2 {

    public RequestTokenInterceptor(Context context) {
        super(context);
    }

    /**
     * Only the token source differs. The headers come from RequestTokenInterceptor2.
     */
    @Override
    protected String getToken() {
        return HawkUtil.getToken();
    }
}
