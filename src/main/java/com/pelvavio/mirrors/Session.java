/*
 * Lazily created single holder of a dismissed flag and a last-shown time, reached through
 * getInstance.
 */
package com.pelvavio.mirrors;

public class Session
{
    boolean dismissed;
    long lastShown;

    protected Session()
    {
    }

    private static Session instance = null;

    // Lazy
    public static Session getInstance()
    {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }
}
