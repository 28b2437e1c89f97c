package com.weldevel.example;

import com.weldevel.plugin.WeldevelPluginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * Plays the game's part under Robolectric: starts the launcher activity and calls each entry point the way the
 * game's scripts would. Every message Unity receives is printed ("Unity <- ..."). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private StandInServer server;
    private ActivityController<WeldevelPluginActivity> game;

    @Before
    public void start() throws Exception {
        File cdn = Files.createTempDirectory("cdn").toFile();
        server = new StandInServer(cdn);
        game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup();
        step("the game activity started");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void play() throws Exception {
    }

    static void step(String what) {
        System.out.println("== " + what);
    }
}
