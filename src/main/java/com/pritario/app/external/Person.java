package com.pritario.app.external;

/* One invitee token of ContactsCompletionView */
public class Person {

    private String name;
    /* static: InviteFriends reads Person.getEmail() of the token just made */
    private static String email;

    public Person(String name, String email) {
        this.name = name;
        Person.email = email;
    }

    public String getName() {
        return name;
    }

    public static String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return name;
    }
}
