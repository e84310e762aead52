package com.lanritec.mobileclient.web.layout.providers;

/**
 * Single-method interface for anything that exposes one Flag.
 */
public interface FlagProvider {
    Flag getFlag();
}
