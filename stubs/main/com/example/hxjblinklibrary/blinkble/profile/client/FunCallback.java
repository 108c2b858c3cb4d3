// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.profile.client;

import com.example.hxjblinklibrary.blinkble.entity.Response;

public interface FunCallback<T> {
    void onResponse(Response<T> response);

    void onFailure(Throwable t);
}
