/*
 * Declares callbacks for an okay or cancel choice, each passed an object.
 */
package com.pritario.app.helper;

/**
 * <h1>OkayCancelCallback</h1>
 */

public interface OkayCancelCallback {

    void onOkayClicked(Object obj);

    void onCancelClicked(Object obj);

}
