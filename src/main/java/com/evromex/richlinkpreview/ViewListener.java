package com.evromex.richlinkpreview;

/**
 * Told how a link preview ended: onSuccess(true) once the preview shows, onSuccess(false) when
 * there is nothing to show. A failed read calls onError with the cause, then onSuccess(false).
 */
public interface ViewListener {
    void onSuccess(boolean status);
    void onError(Exception e);
}
