// Starts the stand-in servers of stubs/ once and points the app's address settings at them.
package com.obralia.exchangeofficial.stubs;

public final class Servers {
    public static Backend backend;
    public static ChatServer chat;

    private Servers() {}

    public static synchronized void start() throws Exception {
        if (backend != null) return;
        backend = new Backend();
        chat = new ChatServer(backend);
        System.setProperty("apps.api.base", backend.base);
        System.setProperty("chat.help.url", chat.url);
        System.setProperty("chat.group.url", chat.url);
    }
}
