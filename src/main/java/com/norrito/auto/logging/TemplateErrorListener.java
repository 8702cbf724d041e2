/*
 * Gets the failure text; TemplateFetcher passes errorListener::onError to its request.
 */
package com.norrito.auto.logging;

public interface TemplateErrorListener {
    void onError(String err);
}
