/*
 * Empty marker interface with no methods, so implementing it adds no behavior.
 */
package com.brimefen.portal.lty.iflytek;

public interface ProxyVoiceWrapper {
}
