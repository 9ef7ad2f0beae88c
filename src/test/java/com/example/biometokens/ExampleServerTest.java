package com.example.biometokens;

import example.ExampleServer;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A fresh example world for each test, with no config file, and the chat its player got. */
abstract class ExampleServerTest {

    @TempDir
    Path configFolder;
    ExampleServer server;

    @BeforeEach
    void start() {
        server = new ExampleServer(configFolder);
    }

    List<String> chat() {
        return server.player.receivedMessages.stream().map(Component::getString).collect(Collectors.toList());
    }

    String lastChat() {
        List<String> chat = chat();
        return chat.get(chat.size() - 1);
    }
}
