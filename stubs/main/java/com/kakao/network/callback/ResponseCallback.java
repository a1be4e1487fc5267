// Stand-in for the Kakao SDK's response callback (not served by any registry): the answer to a request.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public interface ResponseCallback<T> {
    void onFailure(ErrorResult errorResult);

    void onSuccess(T result);
}
