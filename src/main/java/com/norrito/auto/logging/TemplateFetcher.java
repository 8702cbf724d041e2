package com.norrito.auto.logging;

import android.content.Context;
import android.os.Bundle;

import com.dorlera.cashfreesdk.api.request.tasks.CreateOrderTask;

/** Fetches the web checkout's action template of the app id from the stage's gateway. */
public class TemplateFetcher extends CreateOrderTask {
    public TemplateFetcher() {
        super("template");
    }

    public void fetch(Context context, String stage, String appId, TemplateListener listener, TemplateErrorListener errorListener) {
        Bundle params = new Bundle();
        params.putString("appId", appId);
        execute(context, stage, null, params, listener::onTemplateReceived, errorListener::onError);
    }
}
