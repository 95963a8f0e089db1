/*
 * Declares an empty class with no fields or methods.
 */
package com.pritario.app.anytable;

public class MyGcmListenerService {
}
