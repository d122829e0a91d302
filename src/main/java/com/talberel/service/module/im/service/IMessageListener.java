/*
 * Callback contract reporting progress with a text, then success or error.
 */
package com.talberel.service.module.im.service;

public interface IMessageListener {
    public void onProgress(int progress, String message);

    public void onSuccess();

    public void onError();
}
