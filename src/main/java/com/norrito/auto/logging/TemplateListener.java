/*
 * Gets the fetched template text; TemplateFetcher passes listener::onTemplateReceived.
 */
package com.norrito.auto.logging;

public interface TemplateListener {
    void onTemplateReceived(String template);
}
