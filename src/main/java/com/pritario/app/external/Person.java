/*
 * Holds one token's name and address, and toString gives the name alone, so the email never
 * appears in its string form.
 */
package com.pritario.app.external;

/* One invitee token of ContactsCompletionView */
public class Person {

    private String name;
    private String email;

    public Person(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return name;
    }
}
